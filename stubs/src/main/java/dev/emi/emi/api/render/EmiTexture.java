// Stand-in for EMI's EmiTexture (EMI isn't available here): only the members FracturePoint uses, plain working behaviour.
package dev.emi.emi.api.render;

import net.minecraft.resources.ResourceLocation;

/** A rectangle of a texture. */
public record EmiTexture(ResourceLocation texture, int u, int v, int width, int height) implements EmiRenderable {
    /** The unlit furnace flame of EMI's widget sheet. */
    public static final EmiTexture EMPTY_FLAME =
            new EmiTexture(ResourceLocation.fromNamespaceAndPath("emi", "textures/gui/widgets.png"), 68, 0, 14, 14);
}
