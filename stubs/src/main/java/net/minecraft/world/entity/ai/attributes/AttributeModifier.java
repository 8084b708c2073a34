// Stand-in for Minecraft's AttributeModifier (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

/** A change to an attribute, identified by id. */
public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {

    /** How the amount is combined: added to the base, times the base, or times the total. */
    public enum Operation { ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL }
}
