// Stand-in for packengine's PackEngineArmorItem (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.common.armor;

import com.brarira.packengine.api.PackEngineArmorApi;
import com.brarira.packengine.client.armor.PackEngineArmorRenderer;
import com.brarira.packengine.pack.definition.ArmorDefinition;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** The engine's armor item, built from its definition; every registered ArmorBehavior gets a say. */
public class PackEngineArmorItem extends ArmorItem {
    private final ArmorDefinition definition;
    private ItemAttributeModifiers modifiers;

    public PackEngineArmorItem(ArmorDefinition definition) {
        super(Holder.direct(material(definition)), type(definition.slot()), properties(definition));
        this.definition = definition;
    }

    private static ArmorItem.Type type(ArmorDefinition.Slot slot) {
        return switch (slot) {
            case HEAD -> ArmorItem.Type.HELMET;
            case LEGS -> ArmorItem.Type.LEGGINGS;
            case FEET -> ArmorItem.Type.BOOTS;
            default -> ArmorItem.Type.CHESTPLATE;
        };
    }

    /** One material per piece, carrying its stats. */
    private static ArmorMaterial material(ArmorDefinition def) {
        Map<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(type(def.slot()), def.armor());
        ResourceLocation repair = def.repairIngredient().isBlank() ? null : ResourceLocation.tryParse(def.repairIngredient());
        return new ArmorMaterial(defense, def.enchantability(),
                Holder.direct(SoundEvent.createVariableRangeEvent(def.equipSound())),
                () -> repair == null ? Ingredient.EMPTY : Ingredient.of(BuiltInRegistries.ITEM.get(repair)),
                List.of(), def.toughness(), def.knockbackResistance());
    }

    private static Item.Properties properties(ArmorDefinition def) {
        Item.Properties properties = new Item.Properties();
        // A damageable item can't stack.
        properties = def.durability() > 0 ? properties.durability(def.durability()) : properties.stacksTo(def.stackSize());
        return def.fireResistant() ? properties.fireResistant() : properties;
    }

    public ArmorDefinition definition() {
        return definition;
    }

    /** A modifier id unique per piece, slot and attribute entry. */
    public ResourceLocation extraAttributeId(String slotKey, int index) {
        String slot = slotKey.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
        return ResourceLocation.fromNamespaceAndPath("packengine", definition.registryPath() + "/" + slot + "/" + index);
    }

    /** The vanilla operation for a definition's operation name. */
    public static AttributeModifier.Operation operation(String operation) {
        return switch (operation) {
            case "add_multiplied_base" -> AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
            case "add_multiplied_total" -> AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
            default -> AttributeModifier.Operation.ADD_VALUE;
        };
    }

    /** Slot NONE pieces report the main hand, so they are never put in an armor slot. */
    @Override
    public EquipmentSlot getEquipmentSlot() {
        return definition.slot() == ArmorDefinition.Slot.NONE ? EquipmentSlot.MAINHAND : getType().getSlot();
    }

    @Override
    public EquipmentSlot getEquipmentSlot(ItemStack stack) {
        return getEquipmentSlot();
    }

    /** The material's stats plus the definition's attributes, in the armor slot; none for slot NONE pieces. */
    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        if (modifiers == null) {
            if (definition.slot() == ArmorDefinition.Slot.NONE) return modifiers = ItemAttributeModifiers.EMPTY;
            ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
            super.getDefaultAttributeModifiers().modifiers().forEach(e -> builder.add(e.attribute(), e.modifier(), e.slot()));
            EquipmentSlot slot = getEquipmentSlot();
            List<ArmorDefinition.Attribute> extra = definition.attributes();
            for (int i = 0; i < extra.size(); i++) {
                ArmorDefinition.Attribute a = extra.get(i);
                var attribute = BuiltInRegistries.ATTRIBUTE.getHolder(a.attribute());
                if (attribute.isEmpty()) continue;
                builder.add(attribute.get(), new AttributeModifier(extraAttributeId(slot.name(), i), a.amount(), operation(a.operation())), slot);
            }
            modifiers = builder.build();
        }
        return modifiers;
    }

    @Override
    public Component getName(ItemStack stack) {
        return definition.translationKey().isBlank() ? Component.literal(definition.displayName())
                : Component.translatable(definition.translationKey());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        for (ArmorBehavior behavior : PackEngineArmorApi.behaviors()) {
            InteractionResultHolder<ItemStack> result = behavior.use(this, level, player, hand);
            if (result != null) return result;
        }
        if (definition.slot() == ArmorDefinition.Slot.NONE) return InteractionResultHolder.pass(player.getItemInHand(hand));
        return super.use(level, player, hand);
    }

    @Override
    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) {
        for (ArmorBehavior behavior : PackEngineArmorApi.behaviors()) {
            if (behavior.stackedOnOther(this, stack, slot, action, player)) return true;
        }
        return false;
    }

    @Override
    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack other, Slot slot, ClickAction action,
                                            Player player, SlotAccess access) {
        for (ArmorBehavior behavior : PackEngineArmorApi.behaviors()) {
            if (behavior.otherStackedOnMe(this, stack, other, slot, action, player, access)) return true;
        }
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> lines, TooltipFlag flag) {
        for (String line : definition.lore()) lines.add(Component.literal(line).withStyle(ChatFormatting.GRAY));
        for (String key : definition.loreTranslationKeys()) lines.add(Component.translatable(key).withStyle(ChatFormatting.GRAY));
        for (ArmorBehavior behavior : PackEngineArmorApi.behaviors()) behavior.appendHoverText(this, stack, context, lines, flag);
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        for (ArmorBehavior behavior : PackEngineArmorApi.behaviors()) {
            Optional<TooltipComponent> image = behavior.tooltipImage(this, stack);
            if (image.isPresent()) return image;
        }
        return Optional.empty();
    }

    @Override
    public boolean canFitInsideContainerItems() {
        for (ArmorBehavior behavior : PackEngineArmorApi.behaviors()) {
            if (!behavior.canFitInsideContainerItems(this)) return false;
        }
        return true;
    }

    /** The item icon is the armor model, turned by the render hooks' iconYaw. */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(PackEngineArmorRenderer.iconExtensions());
    }
}
