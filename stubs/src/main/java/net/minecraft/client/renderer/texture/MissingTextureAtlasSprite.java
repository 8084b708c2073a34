// Stand-in for Minecraft's MissingTextureAtlasSprite (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** The placeholder used for textures and sprites that can't be found. */
public final class MissingTextureAtlasSprite {
    private static final ResourceLocation LOCATION = ResourceLocation.withDefaultNamespace("missingno");

    public static ResourceLocation getLocation() {
        return LOCATION;
    }
}
