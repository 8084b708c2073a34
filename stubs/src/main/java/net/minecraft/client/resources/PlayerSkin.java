// Stand-in for Minecraft's PlayerSkin (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/** A player's skin texture and arm model. */
public record PlayerSkin(ResourceLocation texture, Model model) {
    /** The two player models: wide ("default") and slim arms. */
    public enum Model {
        SLIM("slim"),
        WIDE("default");

        Model(String id) {
        }
    }
}
