// Stand-in for Minecraft's Rarity (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.item;

import net.minecraft.ChatFormatting;

/** How rare an item is; colours its name in tooltips. */
public enum Rarity {
    COMMON(ChatFormatting.WHITE);

    private final ChatFormatting color;

    Rarity(ChatFormatting color) {
        this.color = color;
    }

    public ChatFormatting color() {
        return color;
    }
}
