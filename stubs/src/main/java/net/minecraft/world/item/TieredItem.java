// Stand-in for Minecraft's TieredItem (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.item;

/** An item made of a tier; takes the tier's durability unless the properties set their own. */
public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Properties properties) {
        super(properties.maxDamage > 0 ? properties : properties.durability(tier.getUses()));
        this.tier = tier;
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
        return tier.getRepairIngredient().test(repair);
    }
}
