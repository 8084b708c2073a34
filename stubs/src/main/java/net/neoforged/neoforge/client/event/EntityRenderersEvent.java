// Stand-in for NeoForge's EntityRenderersEvent (NeoForge isn't available here): entity renderer setup events.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Entity renderer setup. */
public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    /** The time to add render layers to the player renderers (one per skin model) and other living renderers. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skins;

        public AddLayers(Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skins) {
            this.skins = skins;
        }

        /** The skin models, wide ("default") and slim. */
        public Set<PlayerSkin.Model> getSkins() {
            return skins.keySet();
        }

        public EntityRenderer<? extends Player> getSkin(PlayerSkin.Model skin) {
            return skins.get(skin);
        }

        /** The client's renderer of a living entity type (e.g. the armor stand's), or null. */
        @SuppressWarnings("unchecked")
        public <T extends LivingEntity, R extends LivingEntityRenderer<T, ?>> R getRenderer(EntityType<? extends T> type) {
            return Minecraft.getInstance().getEntityRenderDispatcher().renderers.get(type) instanceof LivingEntityRenderer<?, ?> r
                    ? (R) r : null;
        }
    }
}
