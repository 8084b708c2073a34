// Stand-in for Minecraft's MapColor (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level.material;

/** The colour a block shows on maps. */
public final class MapColor {
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor PODZOL = new MapColor(34, 0x815631);
    public static final MapColor FIRE = new MapColor(4, 0xFF0000);

    private MapColor(int id, int col) {
    }
}
