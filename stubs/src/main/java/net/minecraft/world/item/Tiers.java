// Stand-in for Minecraft's Tiers (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.item;

import net.minecraft.world.item.crafting.Ingredient;

/** The vanilla tool tiers FracturePoint uses. */
public enum Tiers implements Tier {
    IRON(250, 6.0F, 2.0F, 14);

    private final int uses;
    private final float damage;

    Tiers(int uses, float speed, float damage, int enchantmentValue) {
        this.uses = uses;
        this.damage = damage;
    }

    @Override
    public int getUses() {
        return uses;
    }

    @Override
    public float getAttackDamageBonus() {
        return damage;
    }

    @Override
    public Ingredient getRepairIngredient() {
        // No iron ingot item is registered here, so nothing repairs it.
        return Ingredient.EMPTY;
    }
}
