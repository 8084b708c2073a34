// Stand-in for Minecraft's SpriteContents (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** What a sprite shows: its id and size in pixels. */
public record SpriteContents(ResourceLocation name, int width, int height) {}
