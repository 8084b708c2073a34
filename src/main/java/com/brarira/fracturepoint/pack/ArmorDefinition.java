package com.brarira.fracturepoint.pack;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * One armor piece: the engine's armor definition plus everything the mod
 * adds to it — worn bones, toggle, storage, plates, patches, respirator,
 * overlays, accessory slots.
 */
public record ArmorDefinition(

        ItemInfo info,
        GearCategory category,
        GearSlot slot,
        List<String> curios,
        RenderPart renderAs,
        ResourceLocation model,
        ResourceLocation texture,
        ResourceLocation animation,
        String idleAnimation,

        Stats stats,
        Boolean hideSkinLayer,
        List<String> hiddenBones,
        Toggle toggle,
        GoggleMount goggles,
        Plates plates,
        Storage storage,
        Overlay overlay,
        List<PatchSlot> patchSlots,
        Respirator respirator,
        List<AccessorySlot> accessories

) {

    public ResourceLocation registryName() {
        return info.registryName();
    }

    /** Whether the piece is worn in a curios slot. */
    public boolean wornInCurios() {
        // An empty curios list means the piece uses its equipment slot instead of a curios slot.
        return !curios.isEmpty();
    }

    /** Armor stats taken from the engine definition. */
    public record Stats(
            int armor,
            float toughness,
            float knockbackResistance,
            int durability,
            int enchantability,
            String repairIngredient,
            ResourceLocation equipSound,
            boolean fireResistant,
            List<Attribute> attributes
    ) {
    }

    /** A stat bonus applied while the piece is worn. */
    public record Attribute(ResourceLocation attribute, double amount, AttributeModifier.Operation operation) {
    }

    /** Opening and closing the piece: animations, sounds and the hand item. */
    public record Toggle(String openAnimation, String closedAnimation, int toggleTick,
                         ResourceLocation openSound, ResourceLocation closeSound,
                         boolean disablesVisionWhenOpen,
                         ResourceLocation handItem,
                         String handOpenAnimation, String handCloseAnimation) {
    }

    /** Where goggles mount on the piece and which ones it accepts. */
    public record GoggleMount(String mountBone, float[] offset, float[] rotation,
                              List<String> showBones, List<String> hideBones, float[] flipRotation,
                              List<String> accepts, TubeGlow tubeGlow) {
    }

    /** A filtered breathing rig: the effects it blocks, its filter bones and capacity. */
    public record Respirator(List<ResourceLocation> blocksEffects, List<String> filterBones, int capacity) {
    }

    /**
     * Which sides take a plate, and which plate tier ids are accepted.
     */
    public record Plates(boolean front, boolean back, List<ResourceLocation> acceptedTiers) {
    }

    /**
     * How the storage rig is presented; both styles share the same slot and stack rules.
     */
    public enum StorageStyle {
        POUCH, BACKPACK
    }

    /**
     * A storage rig with a slot count per tier, a stack limit, and whether it
     * serves as an ammo source.
     */
    public record Storage(StorageStyle style, int[] slotsPerTier, int maxStack, boolean ammoSource) {

        /**
         * The slot count for a tier, clamped to the list's ends: a tier of 0
         * or less gives the first entry, one past the end gives the last.
         */
        public int slots(int tier) {
            // Tiers count from 1. With {4, 8, 12}, tier 2 gives 8 and tier 5 gives 12. An empty
            // array throws.
            return slotsPerTier[Math.max(0, Math.min(tier, slotsPerTier.length) - 1)];
        }

        /** The number of tiers. */
        public int maxTier() {
            // Valid tiers run from 1 to this value.
            return slotsPerTier.length;
        }

        /** Slot count at the last tier — the piece's full capacity. */
        public int capacity() {
            // This is the last entry, not the largest one; an empty array throws.
            return slotsPerTier[slotsPerTier.length - 1];
        }
    }

    /**
     * A texture drawn over the piece, with its opacity and tint; it can hide while the piece is
     * open.
     */
    public record Overlay(ResourceLocation texture, boolean hideWhenOpen,
                          float opacity, boolean glass, int tint, float tintStrength) {
    }

    /**
     * A place on a bone where a patch is drawn, with its offset, rotation and size.
     */
    public record PatchSlot(String id, String bone, float[] offset, float[] rotation,
                            float width, float height) {
    }

    /**
     * Maps each accessory kind to the bones it may use; requires names what must be present first.
     */
    public record AccessorySlot(String id, String mountBone,
                                Map<String, List<String>> accepts, String requires) {

        /** Every bone any accessory kind mounts to. */
        public Set<String> bones() {
            // A LinkedHashSet keeps first-seen order and lists a bone shared by several kinds
            // once.
            Set<String> bones = new LinkedHashSet<>();
            accepts.values().forEach(bones::addAll);
            return bones;
        }
    }
}
