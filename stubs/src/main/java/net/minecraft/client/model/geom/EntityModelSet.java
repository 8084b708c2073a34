// Stand-in for Minecraft's EntityModelSet (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.model.geom;

/** The baked entity model layers; the models here build their own parts, so it holds nothing. */
public class EntityModelSet {
}
