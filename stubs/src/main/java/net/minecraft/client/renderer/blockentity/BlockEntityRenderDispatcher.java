// Stand-in for Minecraft's BlockEntityRenderDispatcher (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer.blockentity;

/** Dispatches block entity renderers; no block entity renderers exist here, so it holds nothing. */
public class BlockEntityRenderDispatcher {
}
