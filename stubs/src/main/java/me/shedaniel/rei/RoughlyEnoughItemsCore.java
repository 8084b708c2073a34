// Stand-in for REI's client core (REI isn't available here): finds the @REIPluginClient plugins and registers them.
package me.shedaniel.rei;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandlerRegistry;
import me.shedaniel.rei.forge.REIPluginClient;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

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

/** REI on the client: reloads when the client joins a world, from the client level's recipes. */
@Mod(value = "roughlyenoughitems", dist = Dist.CLIENT)
public final class RoughlyEnoughItemsCore {
    private static final Logger LOGGER = LoggerFactory.getLogger("REI");
    private static CategoryRegistry categories;
    private static DisplayRegistry displays;
    private static TransferHandlerRegistry transfers;

    public RoughlyEnoughItemsCore() {
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class, RoughlyEnoughItemsCore::onLogin);
    }

    private static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) reload(mc.level.getRecipeManager());
    }

    /** Constructs every @REIPluginClient plugin, then runs categories, displays and transfer handlers for all of them. */
    public static void reload(RecipeManager recipes) {
        List<REIClientPlugin> plugins = new ArrayList<>();
        String marker = Type.getDescriptor(REIPluginClient.class);
        for (ModFileScanData scan : ModList.get().getAllScanData()) {
            for (ModFileScanData.AnnotationData a : scan.getAnnotations()) {
                if (!a.annotationType().getDescriptor().equals(marker)) continue;
                try {
                    plugins.add((REIClientPlugin) Class.forName(a.memberName()).getConstructor().newInstance());
                } catch (Exception | LinkageError e) {
                    LOGGER.error("REI plugin {} failed to load", a.memberName(), e);
                }
            }
        }
        categories = new CategoryRegistry();
        displays = new DisplayRegistry(recipes);
        transfers = new TransferHandlerRegistry();
        // Only these three plugin stages run in this stub, one after another, each across every
        // plugin before the next starts; REI's own reload also calls further REIClientPlugin
        // stages, such as entries and screens.
        run(plugins, p -> p.registerCategories(categories));
        run(plugins, p -> p.registerDisplays(displays));
        run(plugins, p -> p.registerTransferHandlers(transfers));
    }

    /** One step for every plugin; a plugin that fails is logged and the others go on. */
    private static void run(List<REIClientPlugin> plugins, Consumer<REIClientPlugin> step) {
        for (REIClientPlugin plugin : plugins) {
            try {
                step.accept(plugin);
            } catch (RuntimeException | LinkageError e) {
                LOGGER.error("REI plugin {} failed", plugin.getClass().getName(), e);
            }
        }
    }

    public static CategoryRegistry categories() {
        return categories;
    }

    public static DisplayRegistry displays() {
        return displays;
    }

    public static TransferHandlerRegistry transfers() {
        return transfers;
    }
}
