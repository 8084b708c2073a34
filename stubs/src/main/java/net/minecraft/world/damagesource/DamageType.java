// Stand-in for Minecraft's DamageType (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.damagesource;

/** A kind of damage: its message id and the hunger it costs. */
public record DamageType(String msgId, float exhaustion) {
}
