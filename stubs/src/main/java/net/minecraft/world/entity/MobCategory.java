// Stand-in for Minecraft's MobCategory (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.entity;

/** The spawn category of an entity type. */
public enum MobCategory { MISC }
