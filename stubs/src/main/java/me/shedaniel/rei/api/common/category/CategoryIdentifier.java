// Stand-in for REI's CategoryIdentifier (REI isn't available here): only the members FracturePoint uses, plain working behaviour.
package me.shedaniel.rei.api.common.category;

import net.minecraft.resources.ResourceLocation;

import me.shedaniel.rei.api.common.display.Display;

/** The id of a display category; equal ids name the same category. */
public record CategoryIdentifier<D extends Display>(ResourceLocation getIdentifier) {
    public static <D extends Display> CategoryIdentifier<D> of(String namespace, String path) {
        return new CategoryIdentifier<>(ResourceLocation.fromNamespaceAndPath(namespace, path));
    }
}
