// Stand-in for Minecraft's TooltipComponent (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.inventory.tooltip;

/** Data for a picture in an item tooltip; the client maps each class to a drawing component. */
public interface TooltipComponent {
}
