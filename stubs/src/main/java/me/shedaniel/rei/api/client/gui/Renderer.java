// Stand-in for REI's Renderer (REI isn't available here): something REI can show as an icon.
package me.shedaniel.rei.api.client.gui;

/** An icon. Nothing is drawn here, so it has no members. */
public interface Renderer {
}
