// Stand-in for Minecraft's Items (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

/** The vanilla items FracturePoint names, registered as minecraft:&lt;id&gt; when this class loads. */
public final class Items {
    /** The "nothing" item; empty stacks report it. */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item IRON_HELMET = register("iron_helmet",
            new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.HELMET, new Item.Properties().durability(165)));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate",
            new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(240)));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    /** The battery charge recipe's catalyst. */
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    /** Furnace fuel: burns 1600 ticks (the industrial press burns furnace fuel). */
    public static final Item COAL = register("coal", new Item(new Item.Properties()) {
        @Override
        public int getBurnTime(ItemStack stack, RecipeType<?> type) {
            return 1600;
        }
    });

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
