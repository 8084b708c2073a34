// Stand-in for Minecraft's OverlayTexture (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer.texture;

/** Packs the entity overlay coordinates: u = white flash (0..15), v = 3 when hurt (red tint) else 10. */
public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    public static int u(float whiteness) {
        return (int) (whiteness * 15);
    }

    public static int v(boolean hurt) {
        return hurt ? 3 : 10;
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
