// Stand-in for Minecraft's NarrationElementOutput (the game isn't available here): the narrator isn't rebuilt, so it takes nothing.
package net.minecraft.client.gui.narration;

/** Where a widget tells the narrator what it says. */
public interface NarrationElementOutput {
}
