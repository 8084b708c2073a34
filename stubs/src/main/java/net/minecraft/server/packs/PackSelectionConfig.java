// Stand-in for Minecraft's PackSelectionConfig (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server.packs;

import net.minecraft.server.packs.repository.Pack;

/** Whether a pack is always on, where it goes in the order and whether it may move. */
public record PackSelectionConfig(boolean required, Pack.Position defaultPosition, boolean fixedPosition) {
}
