// Stand-in for Minecraft's ArmorItem (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/**
 * A piece of armour of one material for one slot. Worn, it gives the material's armour,
 * toughness and knockback resistance; right-click swaps it with what is worn there.
 */
public class ArmorItem extends Item {
    protected final Type type;
    protected final Holder<ArmorMaterial> material;
    private ItemAttributeModifiers defaultModifiers;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public Holder<ArmorMaterial> getMaterial() {
        return material;
    }

    public EquipmentSlot getEquipmentSlot() {
        return type.getSlot();
    }

    @Override
    public EquipmentSlot getEquipmentSlot(ItemStack stack) {
        return type.getSlot();
    }

    public int getDefense() {
        return material.value().getDefense(type);
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
        return material.value().repairIngredient().get().test(repair);
    }

    /** The material's stats for this slot (built on first use, as the material may be data-driven). */
    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        if (defaultModifiers == null) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace("armor." + type.getName());
            ArmorMaterial m = material.value();
            ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
            EquipmentSlot slot = type.getSlot();
            builder.add(Attributes.ARMOR, new AttributeModifier(id, getDefense(), AttributeModifier.Operation.ADD_VALUE), slot);
            builder.add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, m.toughness(), AttributeModifier.Operation.ADD_VALUE), slot);
            if (m.knockbackResistance() > 0) {
                builder.add(Attributes.KNOCKBACK_RESISTANCE,
                        new AttributeModifier(id, m.knockbackResistance(), AttributeModifier.Operation.ADD_VALUE), slot);
            }
            defaultModifiers = builder.build();
        }
        return defaultModifiers;
    }

    /** Puts the held piece on and hands back what was worn there. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        EquipmentSlot slot = getEquipmentSlot(held);
        ItemStack worn = player.getItemBySlot(slot);
        // Only an identical worn stack makes the use fail; Minecraft also fails when the worn
        // piece has Curse of Binding and awards the item-used statistic on a swap, both of which
        // this stub leaves out.
        if (ItemStack.matches(held, worn)) return InteractionResultHolder.fail(held);
        ItemStack back = worn.isEmpty() ? ItemStack.EMPTY : worn.copy();
        player.setItemSlot(slot, player.getAbilities().instabuild ? held.copy() : held.copyAndClear());
        level.playSound(null, player.getX(), player.getY(), player.getZ(), material.value().equipSound().value(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
        return InteractionResultHolder.sidedSuccess(back.isEmpty() ? held : back, level.isClientSide());
    }

    /** The four armour pieces. */
    public enum Type {
        HELMET(EquipmentSlot.HEAD, "helmet"),
        CHESTPLATE(EquipmentSlot.CHEST, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, "leggings"),
        BOOTS(EquipmentSlot.FEET, "boots");

        private final EquipmentSlot slot;
        private final String name;

        Type(EquipmentSlot slot, String name) {
            this.slot = slot;
            this.name = name;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }

        public String getName() {
            return name;
        }
    }
}
