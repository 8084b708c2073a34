// Stand-in for Minecraft's EntityRendererProvider (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.world.entity.Entity;

/** Makes an entity renderer from the renderer context. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer is built with. */
    class Context {
        public Context(EntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        }
    }
}
