// Stand-in for Curios' client mod class (Curios isn't available here): adds the Curios render layer to players.
package top.theillusivec4.curios.client;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import top.theillusivec4.curios.client.render.CuriosLayer;

/** Adds the layer that draws worn curios to every player renderer. */
@Mod(value = "curios", dist = Dist.CLIENT)
public final class CuriosClient {
    public CuriosClient(IEventBus modBus) {
        modBus.addListener(EntityRenderersEvent.AddLayers.class, CuriosClient::addLayers);
    }

    private static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (var skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) renderer.addLayer(new CuriosLayer<>(renderer));
        }
    }
}
