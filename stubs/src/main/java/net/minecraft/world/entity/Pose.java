// Stand-in for Minecraft's Pose (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.entity;

/** The body pose, which sets an entity's size. */
public enum Pose { STANDING, SLEEPING, SWIMMING, CROUCHING, DYING }
