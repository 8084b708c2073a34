// Stand-in for Minecraft's MobEffectCategory (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.effect;

/** Whether an effect helps, harms or neither. */
public enum MobEffectCategory { BENEFICIAL, HARMFUL }
