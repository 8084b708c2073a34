// Stand-in for Minecraft's Tier (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.item;

import net.minecraft.world.item.crafting.Ingredient;

/** A tool material: durability, speed, damage bonus and repair ingredient. */
public interface Tier {
    int getUses();

    float getAttackDamageBonus();

    Ingredient getRepairIngredient();
}
