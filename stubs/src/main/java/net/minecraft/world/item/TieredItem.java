// Stand-in for Minecraft's TieredItem (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.item;

/** An item made of a tier; its durability is always the tier's uses, whatever the properties say. */
public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Properties properties) {
        super(properties.durability(tier.getUses()));
        this.tier = tier;
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
        return tier.getRepairIngredient().test(repair);
    }
}
