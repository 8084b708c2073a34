// Stand-in for Minecraft's DyeColor (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.item;

/** The sixteen dye colours, in their usual order, each with an RGB text colour. */
public enum DyeColor {
    WHITE("white", 0xFFFFFF),
    ORANGE("orange", 0xFF8C00),
    MAGENTA("magenta", 0xFF00FF),
    LIGHT_BLUE("light_blue", 0x87CEEB),
    YELLOW("yellow", 0xFFFF00),
    LIME("lime", 0x7FFF00),
    PINK("pink", 0xFF69B4),
    GRAY("gray", 0x808080),
    LIGHT_GRAY("light_gray", 0xD3D3D3),
    CYAN("cyan", 0x00FFFF),
    PURPLE("purple", 0x8A2BE2),
    BLUE("blue", 0x0000FF),
    BROWN("brown", 0x8B4513),
    GREEN("green", 0x00A000),
    RED("red", 0xFF0000),
    BLACK("black", 0x000000);

    private final int textColor;

    DyeColor(String name, int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
