// Stand-in for Curios' IDynamicStackHandler (Curios isn't available here): only the members FracturePoint uses, plain working behaviour.
package top.theillusivec4.curios.api.type.inventory;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * The stacks of one slot type on a wearer. Putting a stack in a slot applies its curio's attribute
 * modifiers to the wearer; taking it out removes exactly the modifiers that were applied.
 */
public final class IDynamicStackHandler {
    private final LivingEntity wearer;
    private final String identifier;
    private final ItemStack[] stacks;
    private final Multimap<Holder<Attribute>, AttributeModifier>[] applied;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public IDynamicStackHandler(LivingEntity wearer, String identifier, int size) {
        this.wearer = wearer;
        this.identifier = identifier;
        this.stacks = new ItemStack[size];
        this.applied = new Multimap[size];
        for (int i = 0; i < size; i++) {
            stacks[i] = ItemStack.EMPTY;
            applied[i] = LinkedHashMultimap.create();
        }
    }

    public int getSlots() {
        return stacks.length;
    }

    /** The live stack in the slot. */
    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        applied[slot].forEach((attribute, modifier) -> {
            AttributeInstance instance = wearer.getAttribute(attribute);
            if (instance != null) instance.removeModifier(modifier.id());
        });
        applied[slot] = LinkedHashMultimap.create();
        stacks[slot] = stack;
        ICurioItem curio = stack.isEmpty() ? null : CuriosApi.getCurio(stack.getItem());
        if (curio == null) return;
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("curios", identifier + "/" + slot);
        applied[slot].putAll(curio.getAttributeModifiers(context(slot), id, stack));
        applied[slot].forEach((attribute, modifier) -> {
            AttributeInstance instance = wearer.getAttribute(attribute);
            if (instance != null) instance.addOrUpdateTransientModifier(modifier);
        });
    }

    /** A stack fits when it carries this slot's curios tag or is a registered curio, and its curio allows the slot. */
    public boolean isItemValid(int slot, ItemStack stack) {
        ICurioItem curio = CuriosApi.getCurio(stack.getItem());
        boolean tagged = stack.is(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("curios", identifier)));
        return (tagged || curio != null) && (curio == null || curio.canEquip(context(slot), stack));
    }

    public SlotContext context(int slot) {
        return new SlotContext(identifier, wearer, slot);
    }
}
