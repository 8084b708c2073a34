// Stand-in for Minecraft's EntityRenderDispatcher (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.joml.Quaternionf;

/**
 * Picks the renderer for an entity and runs it at a camera-relative position. Players use the
 * renderer of their skin model ("default" wide or "slim"); armor stands have their own biped
 * renderer; other living entities share a biped renderer textured textures/entity/<type>.png.
 */
public class EntityRenderDispatcher {
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = new LinkedHashMap<>();
    private final EntityRenderer<LivingEntity> living;
    private final EntityRenderer<Entity> plain;

    public EntityRenderDispatcher(EntityModelSet models) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, models);
        playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        // Armor stands get a plain biped model in this stub; the game's armor stand renderer uses
        // its own model.
        renderers.put(EntityType.ARMOR_STAND, biped(context, ResourceLocation.withDefaultNamespace("textures/entity/armorstand/wood.png")));
        living = biped(context, null);
        plain = new EntityRenderer<>(context) {
            @Override
            public ResourceLocation getTextureLocation(Entity entity) {
                return texture(entity);
            }
        };
    }

    private static ResourceLocation texture(Entity entity) {
        ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return ResourceLocation.fromNamespaceAndPath(type.getNamespace(), "textures/entity/" + type.getPath() + ".png");
    }

    private static <T extends LivingEntity> LivingEntityRenderer<T, HumanoidModel<T>> biped(
            EntityRendererProvider.Context context, ResourceLocation texture) {
        return new LivingEntityRenderer<>(context, new HumanoidModel<>(), 0.5f) {
            @Override
            public ResourceLocation getTextureLocation(T entity) {
                return texture != null ? texture : texture(entity);
            }
        };
    }

    /** The player renderers by skin model. */
    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        return playerRenderers;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            return (EntityRenderer<? super T>) playerRenderers.get(player.getSkin().model());
        }
        EntityRenderer<?> renderer = renderers.get(entity.getType());
        if (renderer != null) return (EntityRenderer<? super T>) renderer;
        // Types without a renderer fall back to a shared renderer in this stub; the game's
        // getRenderer gives null.
        return (EntityRenderer<? super T>) (entity instanceof LivingEntity ? living : plain);
    }

    /**
     * Ignored in this stub, unlike the game, which stores the level, camera and orientation for
     * later draws.
     */
    public void prepare(Level level, Camera camera, Entity cameraEntity) {
    }

    public void overrideCameraOrientation(Quaternionf orientation) {
    }

    public void setRenderShadow(boolean renderShadow) {
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        // No render offset, shadow, fire or hitbox is drawn in this stub, unlike the game's
        // render.
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        // EntityRenderDispatcherMixin wraps this call.
        renderer.render(entity, yaw, partialTick, poseStack, buffers, light);
        poseStack.popPose();
    }
}
