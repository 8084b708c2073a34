// Stand-in for Minecraft's ItemStack (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An amount of one item with its own data: a count, a damage value and data components set on
 * top of the item's defaults. Stacks are mutable; copies carry everything.
 */
public final class ItemStack {
    private static final Logger LOGGER = LoggerFactory.getLogger(ItemStack.class);
    public static final ItemStack EMPTY = new ItemStack(null, 0, 0, new LinkedHashMap<>());

    /** Full stacks with item id, count (1-99), damage and component patch; rejects empty stacks. */
    public static final Codec<ItemStack> CODEC;
    /** Like CODEC, but an empty stack is written as (and read from) an empty map. */
    public static final Codec<ItemStack> OPTIONAL_CODEC;
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC;
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC;

    static {
        // This stub's codec stores damage as its own "damage" field beside id, count and
        // components. Minecraft has no such field: it keeps damage inside the components as the
        // damage data component.
        MapCodec<ItemStack> fields = RecordCodecBuilder.mapCodec(i -> i.group(
                ResourceLocation.CODEC.optionalFieldOf("id").forGetter(s -> s.isEmpty() ? Optional.empty()
                        : Optional.of(BuiltInRegistries.ITEM.getKey(s.getItem()))),
                Codec.INT.optionalFieldOf("count", 1).forGetter(s -> s.isEmpty() ? 1 : s.count),
                Codec.INT.optionalFieldOf("damage", 0).forGetter(ItemStack::getDamageValue),
                DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY)
                        .forGetter(ItemStack::getComponentsPatch)
        ).apply(i, ItemStack::fromParts));
        OPTIONAL_CODEC = fields.codec();
        CODEC = OPTIONAL_CODEC.flatXmap(ItemStack::validate, ItemStack::validate);

        OPTIONAL_STREAM_CODEC = new StreamCodec<RegistryFriendlyByteBuf, ItemStack>() {
            @Override
            public ItemStack decode(RegistryFriendlyByteBuf buf) {
                // This wire format is the stub's own: a count, the item as a ResourceLocation, the
                // damage as a separate varint, then the patch. Minecraft writes the item as a
                // numeric registry id and sends damage only inside the component patch, so the
                // bytes do not match the game's.
                int count = buf.readVarInt();
                if (count <= 0) return EMPTY;
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(buf.readResourceLocation()), count);
                stack.damage = buf.readVarInt();
                stack.applyComponents(DataComponentPatch.STREAM_CODEC.decode(buf));
                return stack;
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
                if (stack.isEmpty()) {
                    buf.writeVarInt(0);
                    return;
                }
                buf.writeVarInt(stack.count);
                buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.item));
                buf.writeVarInt(stack.damage);
                DataComponentPatch.STREAM_CODEC.encode(buf, stack.getComponentsPatch());
            }
        };
        STREAM_CODEC = new StreamCodec<RegistryFriendlyByteBuf, ItemStack>() {
            @Override
            public ItemStack decode(RegistryFriendlyByteBuf buf) {
                ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                return stack;
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                OPTIONAL_STREAM_CODEC.encode(buf, stack);
            }
        };
    }

    @Nullable
    private final Item item;
    private int count;
    private int damage;
    /** Components set (present value) or removed (empty) relative to the item's defaults. */
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, 0, new LinkedHashMap<>());
    }

    private ItemStack(@Nullable Item item, int count, int damage, Map<DataComponentType<?>, Optional<?>> patch) {
        this.item = item;
        this.count = count;
        this.damage = damage;
        this.patch = patch;
    }

    private static ItemStack fromParts(Optional<ResourceLocation> id, int count, int damage, DataComponentPatch components) {
        if (id.isEmpty()) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id.get()), count);
        stack.damage = damage;
        stack.applyComponents(components);
        return stack;
    }

    private static DataResult<ItemStack> validate(ItemStack stack) {
        if (stack.isEmpty()) return DataResult.error(() -> "Item must not be minecraft:air");
        if (stack.count > 99) return DataResult.error(() -> "Count must be between 1 and 99: " + stack.count);
        return DataResult.success(stack);
    }

    // ---- item and count ----

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) setCount(max);
    }

    /** Takes up to {@code amount} off this stack into a new one. */
    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack taken = copyWithCount(n);
        shrink(n);
        return taken;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, damage, new LinkedHashMap<>(patch));
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    /** Copies this stack and empties it. */
    public ItemStack copyAndClear() {
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public int getMaxStackSize() {
        return getItem().getMaxStackSize(this);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && !isDamaged();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItemHolder().is(tag);
    }

    // ---- data components ----

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) return null;
        Optional<?> own = patch.get(type);
        return own != null ? (T) own.orElse(null) : (T) item.components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    /** Sets (or with null removes) a component; returns the previous value. */
    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (this == EMPTY) return null;
        @SuppressWarnings("unchecked") T previous = (T) get(type);
        if (value == null) {
            remove(type);
        } else if (item != null && value.equals(item.components.get(type))) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.of(value));
        }
        return previous;
    }

    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) {
        if (this == EMPTY) return null;
        T previous = get(type);
        if (item != null && item.components.containsKey(type)) patch.put(type, Optional.empty());
        else patch.remove(type);
        return previous;
    }

    /** This stack's own component changes relative to its item. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataComponentPatch getComponentsPatch() {
        if (patch.isEmpty()) return DataComponentPatch.EMPTY;
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        patch.forEach((type, value) -> {
            if (value.isPresent()) builder.set((DataComponentType) type, value.get());
            else builder.remove(type);
        });
        return builder.build();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void applyComponents(DataComponentPatch components) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : components.entrySet()) {
            if (e.getValue().isPresent()) set((DataComponentType) e.getKey(), e.getValue().get());
            else remove(e.getKey());
        }
    }

    public <T> @Nullable T getCapability(ItemCapability<T, Void> capability) {
        return capability.getCapability(this, null);
    }

    // ---- damage ----

    public int getMaxDamage() {
        return getItem().getMaxDamage(this);
    }

    public boolean isDamageableItem() {
        return !isEmpty() && getMaxDamage() > 0;
    }

    public boolean isDamaged() {
        return isDamageableItem() && damage > 0;
    }

    public int getDamageValue() {
        return Math.max(0, Math.min(damage, getMaxDamage()));
    }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, Math.min(damage, getMaxDamage()));
    }

    /**
     * Wears the item by {@code amount} on the server (not for creative players); at full damage
     * it breaks: one item is used up and the break sound plays.
     */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        Level level = entity.level();
        // Unlike Minecraft, this stub does not let enchantments such as Unbreaking reduce the
        // amount. It also does not tell the entity that its equipped item broke; it only plays the
        // break sound itself.
        if (!isDamageableItem() || level.isClientSide() || entity instanceof Player p && p.getAbilities().instabuild) return;
        int next = getDamageValue() + amount;
        setDamageValue(next);
        if (next < getMaxDamage()) return;
        shrink(1);
        damage = 0;
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.ITEM_BREAK,
                entity.getSoundSource(), 0.8F, 0.8F + level.getRandom().nextFloat() * 0.4F);
    }

    // ---- behaviour, through the item ----

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public UseAnim getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    public boolean hurtEnemy(LivingEntity target, LivingEntity attacker) {
        return getItem().hurtEnemy(this, target, attacker);
    }

    public void postHurtEnemy(LivingEntity target, LivingEntity attacker) {
        getItem().postHurtEnemy(this, target, attacker);
    }

    public boolean overrideStackedOnOther(Slot slot, ClickAction action, Player player) {
        return getItem().overrideStackedOnOther(this, slot, action, player);
    }

    public boolean overrideOtherStackedOnMe(ItemStack other, Slot slot, ClickAction action, Player player, SlotAccess access) {
        return getItem().overrideOtherStackedOnMe(this, other, slot, action, player, access);
    }

    @Nullable
    public EquipmentSlot getEquipmentSlot() {
        return getItem().getEquipmentSlot(this);
    }

    public ItemAttributeModifiers getAttributeModifiers() {
        // Always the item's defaults in this stub, whatever the stack's own components say. In
        // Minecraft, an attribute modifiers component set on the stack takes the place of the
        // item's defaults.
        return getItem().getDefaultAttributeModifiers();
    }

    /** Each attribute modifier this stack gives while in {@code slot}. */
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        if (!isEmpty()) getAttributeModifiers().forEach(slot, action);
    }

    /** Whether the stack draws with the enchantment glint; nothing here is enchanted. */
    public boolean hasFoil() {
        // Always false in this stub. In Minecraft, enchantments, the glint override component or
        // the item's own foil check make it true.
        return false;
    }

    /** NeoForge: ticks this stack burns as fuel (0: not a fuel). */
    public int getBurnTime(@Nullable RecipeType<?> type) {
        return isEmpty() ? 0 : getItem().getBurnTime(this, type);
    }

    /** NeoForge: whether using this stack up leaves an item behind, as a lava bucket leaves a bucket. */
    public boolean hasCraftingRemainingItem() {
        return !getCraftingRemainingItem().isEmpty();
    }

    /** NeoForge: the item left behind; none of the items registered here leaves one. */
    public ItemStack getCraftingRemainingItem() {
        // Fixed empty in this stub, ignoring the item. In NeoForge this asks the item, so a lava
        // bucket gives back a bucket.
        return EMPTY;
    }

    public Rarity getRarity() {
        return getItem().rarity;
    }

    public Component getHoverName() {
        return getItem().getName(this);
    }

    public Optional<TooltipComponent> getTooltipImage() {
        return getItem().getTooltipImage(this);
    }

    /** Name, the item's own lines, advanced details; then ItemTooltipEvent listeners add theirs. */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // The stub builds only the name, the item's own lines and the advanced durability and id
        // lines. Minecraft also adds enchantment, attribute modifier and other component lines
        // before the event runs.
        lines.add(Component.empty().append(getHoverName()).withStyle(getRarity().color()));
        getItem().appendHoverText(this, context, lines, flag);
        if (flag.isAdvanced()) {
            if (isDamaged()) {
                lines.add(Component.translatable("item.durability", getMaxDamage() - getDamageValue(), getMaxDamage()));
            }
            lines.add(Component.literal(String.valueOf(BuiltInRegistries.ITEM.getKey(getItem()))).withStyle(ChatFormatting.DARK_GRAY));
        }
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, lines));
        return lines;
    }

    // ---- comparing ----

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    /** Same item and the same data (damage and components); counts may differ. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.damage == b.damage && a.patch.equals(b.patch);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b || a.isEmpty() && b.isEmpty()) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static int hashItemAndComponents(@Nullable ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        return (31 * stack.getItem().hashCode() + stack.patch.hashCode()) * 31 + stack.damage;
    }

    // ---- saving ----

    public Tag save(HolderLookup.Provider registries) {
        // The registries argument is ignored here; plain NbtOps are used. Minecraft encodes
        // through a serialization context built from those registries. parse below does the same.
        return CODEC.encodeStart(NbtOps.INSTANCE, this).result()
                .orElseThrow(() -> new IllegalStateException("Cannot save item stack " + this));
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        DataResult<ItemStack> result = CODEC.parse(NbtOps.INSTANCE, tag);
        result.error().ifPresent(e -> LOGGER.error("Tried to load invalid item: {}", e.message()));
        return result.result();
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }
}
