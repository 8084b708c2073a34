// Stand-in for EMI's reload (EMI isn't available here): finds the @EmiEntrypoint plugins and registers them.
package dev.emi.emi.runtime;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforgespi.language.ModFileScanData;

import org.objectweb.asm.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;

/** EMI on the client: reloads when the client joins a world, from the client level's recipes. */
@Mod(value = "emi", dist = Dist.CLIENT)
public final class EmiReloadManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("EMI");

    public EmiReloadManager() {
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class, EmiReloadManager::onLogin);
    }

    private static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) reload(mc.level.getRecipeManager());
    }

    /** Constructs every @EmiEntrypoint plugin and lets it register against the recipes; a failing plugin is logged. */
    public static EmiRegistry reload(RecipeManager recipes) {
        EmiRegistry fresh = new EmiRegistry(recipes);
        String entrypoint = Type.getDescriptor(EmiEntrypoint.class);
        for (ModFileScanData scan : ModList.get().getAllScanData()) {
            for (ModFileScanData.AnnotationData a : scan.getAnnotations()) {
                if (!a.annotationType().getDescriptor().equals(entrypoint)) continue;
                try {
                    ((EmiPlugin) Class.forName(a.memberName()).getConstructor().newInstance()).register(fresh);
                } catch (Exception | LinkageError e) {
                    LOGGER.error("EMI plugin {} failed to load", a.memberName(), e);
                }
            }
        }
        return fresh;
    }
}
