// Stand-in for Minecraft's Item (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

/**
 * A kind of item. Holds the fixed properties (stack size, durability, rarity, default data
 * components, attribute modifiers) and the behaviour hooks subclasses override; every hook here
 * does the plain default.
 */
public class Item implements ItemLike {
    /** The block item of each block, filled by BlockItem. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");

    final int maxStackSize;
    final int maxDamage;
    final Rarity rarity;
    private final ItemAttributeModifiers attributes;
    /** Default data components every stack of this item reads unless its own data overrides them. */
    final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
        maxDamage = properties.maxDamage;
        rarity = properties.rarity;
        attributes = properties.attributes;
        components = Collections.unmodifiableMap(new LinkedHashMap<>(properties.components));
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** This item's registry holder; tag checks go through it. */
    public Holder<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    public int getMaxStackSize(ItemStack stack) {
        return maxStackSize;
    }

    public int getMaxDamage(ItemStack stack) {
        return maxDamage;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId(stack));
    }

    // ---- use ----

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        return stack;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 0;
    }

    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    /** Called when this item hits an entity; true means it counts as a weapon hit. */
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
        return false;
    }

    /** The armour slot this item goes in, or null (NeoForge). */
    @Nullable
    public EquipmentSlot getEquipmentSlot(ItemStack stack) {
        return null;
    }

    /** NeoForge: ticks a stack of this item burns as furnace fuel; 0 means it is no fuel. */
    public int getBurnTime(ItemStack stack, @Nullable RecipeType<?> type) {
        return 0;
    }

    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        return attributes;
    }

    // ---- inventory interaction ----

    /** This item is on the cursor and was clicked onto {@code slot}; true consumes the click. */
    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) {
        return false;
    }

    /** {@code other} (the cursor) was clicked onto this item's slot; true consumes the click. */
    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack other, Slot slot, ClickAction action,
                                            Player player, SlotAccess access) {
        return false;
    }

    public boolean canFitInsideContainerItems() {
        return true;
    }

    // ---- looks ----

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return Optional.empty();
    }

    public boolean isBarVisible(ItemStack stack) {
        return stack.isDamaged();
    }

    public int getBarWidth(ItemStack stack) {
        return Math.round(13.0F - stack.getDamageValue() * 13.0F / stack.getMaxDamage());
    }

    /** Green when new, through yellow, to red when nearly broken. */
    public int getBarColor(ItemStack stack) {
        float f = Math.max(0, (stack.getMaxDamage() - stack.getDamageValue()) / (float) stack.getMaxDamage());
        return (int) (255 * Math.min(1, 2 * (1 - f))) << 16 | (int) (255 * Math.min(1, 2 * f)) << 8;
    }

    /** NeoForge: whether swapping {@code oldStack} for {@code newStack} replays the equip animation. */
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || !ItemStack.matches(oldStack, newStack);
    }

    /** NeoForge: hands the client rendering extensions over (collected once by the client). */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    /** What a tooltip may look up. */
    public interface TooltipContext {
        TooltipContext EMPTY = of((HolderLookup.Provider) null);

        @Nullable
        HolderLookup.Provider registries();

        static TooltipContext of(@Nullable HolderLookup.Provider registries) {
            return () -> registries;
        }

        static TooltipContext of(Level level) {
            return of(level.registryAccess());
        }
    }

    /** The settings an item is built from. */
    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        ItemAttributeModifiers attributes = ItemAttributeModifiers.EMPTY;
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        /** Makes the item damageable with this many points; such items don't stack. */
        public Properties durability(int damage) {
            maxDamage = damage;
            maxStackSize = 1;
            return this;
        }

        public Properties fireResistant() {
            return this;
        }

        public Properties attributes(ItemAttributeModifiers attributes) {
            this.attributes = attributes;
            return this;
        }
    }
}
