// Stand-in for EMI's EmiRenderable (EMI isn't available here): something EMI can show as an icon.
package dev.emi.emi.api.render;

/** An icon: a stack or a texture. Nothing is drawn here, so it has no members. */
public interface EmiRenderable {
}
