package com.brarira.fracturepoint.client.render;

import com.brarira.fracturepoint.client.vision.VisionClient;
import com.brarira.fracturepoint.gear.GearMenus;
import com.brarira.fracturepoint.gear.GoggleMount;
import com.brarira.fracturepoint.gear.HelmetAccessories;
import com.brarira.fracturepoint.gear.PatchSlots;
import com.brarira.fracturepoint.gear.Respirator;
import com.brarira.fracturepoint.gear.Visor;
import com.brarira.fracturepoint.pack.GearCategory;
import com.brarira.fracturepoint.pack.TubeGlow;
import com.brarira.packengine.api.PackEngineArmorClientApi;
import com.brarira.packengine.client.armor.ArmorBonePose;
import com.brarira.packengine.client.armor.ArmorRenderHook;
import com.brarira.packengine.pack.definition.ArmorDefinition;
import com.brarira.packengine.pack.definition.ItemDefinition;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Gear's armor render hook: visor animations, the bones it tracks and
 * hides, and the worn overlays drawn after the armor mesh (hole marks,
 * accessories, goggles and their glow, patches).
 */
public final class GearRenderHook implements ArmorRenderHook {
    /**
     * Bone sets cached per armor definition, keyed by object identity. On this synchronized map
     * computeIfAbsent runs the builder under the map's lock.
     */
    private final Map<ArmorDefinition, Set<String>> tracked = Collections.synchronizedMap(new IdentityHashMap<>());

    /** Worn items in this tag hide the player's skin overlay layer for
     *   their slot.
     */
    private static final net.minecraft.tags.TagKey<net.minecraft.world.item.Item> HIDE_LAYER =
            net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM,
                    com.brarira.fracturepoint.FracturePoint.id("hide_layer"));

    private GearRenderHook() {}

    public static void register() {
        // Both hooks are registered; worn stacks from the gear menus are added for players only.
        PackEngineArmorClientApi.addRenderHook(new GearRenderHook());
        PackEngineArmorClientApi.addRenderHook(new GearDamage());
        PackEngineArmorClientApi.addWornStacks((entity, consumer) -> {
            if (entity instanceof Player player) GearMenus.worn(player).forEach(consumer);
        });

        // Feet are not checked; only head, chest and legs can hide their skin layer.
        PackEngineArmorClientApi.addSkinLayerRule((player, hide) -> {
            if (player.getItemBySlot(EquipmentSlot.HEAD).is(HIDE_LAYER)) {
                hide.add(ArmorDefinition.SkinRegion.HEAD);
            }
            if (player.getItemBySlot(EquipmentSlot.CHEST).is(HIDE_LAYER)) {
                hide.add(ArmorDefinition.SkinRegion.CHEST);
            }
            if (player.getItemBySlot(EquipmentSlot.LEGS).is(HIDE_LAYER)) {
                hide.add(ArmorDefinition.SkinRegion.LEGS);
            }
        });
    }

    /* A visor toggle with both clips set plays its open or closed
       animation on a live wearer. */
    @org.jetbrains.annotations.Nullable
    public String heldAnimation(ArmorDefinition armor, ItemStack stack,
            @org.jetbrains.annotations.Nullable LivingEntity entity) {
        com.brarira.fracturepoint.pack.ArmorDefinition gear =
                com.brarira.fracturepoint.pack.Gear.of(armor);
        // Armor without gear configuration gets no clip.
        if (gear == null) return null;

        // no clips without a live wearer
        if (entity == null || entity instanceof net.minecraft.world.entity.decoration.ArmorStand) {
            return null;
        }

        var toggle = gear.toggle();
        // Both clips must be set; with either blank no clip plays in either state.
        if (toggle == null || toggle.openAnimation().isBlank() || toggle.closedAnimation().isBlank()) {
            return null;
        }
        return Visor.isOpen(stack) ? toggle.openAnimation() : toggle.closedAnimation();
    }

    /* Bone lists are computed once per armor and cached. Null while the
       model isn't loaded yet, so the lookup is retried later. */
    @Override
    public Set<String> trackedBones(ArmorDefinition armor) {
        // A null result stores nothing, so armor whose model is not yet loaded is rebuilt on the
        // next call. Non-gear armor caches an empty set.
        return tracked.computeIfAbsent(armor, a -> {
            com.brarira.fracturepoint.pack.ArmorDefinition gear =
                    com.brarira.fracturepoint.pack.Gear.of(a);
            if (gear == null) return Set.of();

            Set<String> bones = new java.util.HashSet<>();
            var mount = gear.goggles();
            if (mount != null) {
                if (!mount.mountBone().isBlank()) bones.add(mount.mountBone());
                bones.addAll(mount.showBones());
                bones.addAll(mount.hideBones());
                if (mount.tubeGlow() != null && !mount.tubeGlow().bone().isBlank()) {
                    bones.add(mount.tubeGlow().bone());
                }

                // With a goggle mount, every bone of the model is tracked.
                com.brarira.packengine.engine.geo.GeoModel structure =
                        com.brarira.packengine.client.geo.GeoAssets.model(a.model());
                if (structure == null) return null; // retry once the cache fills

                for (int i = 0; i < structure.boneCount(); i++) bones.add(structure.bone(i).name);
            }
            for (var slot : gear.patchSlots()) bones.add(slot.bone());

            // Every accessory slot's bones and mount bone, plus the
            // parent chains of the slot bones.
            boolean anySlot = false;
            // anySlot records whether any slot lists bones; only then is the model needed for
            // parent chains.
            for (var slot : gear.accessories()) {
                bones.addAll(slot.bones());
                if (!slot.mountBone().isBlank()) bones.add(slot.mountBone());
                anySlot |= !slot.bones().isEmpty();
            }

            if (anySlot) {
                com.brarira.packengine.engine.geo.GeoModel structure =
                        com.brarira.packengine.client.geo.GeoAssets.model(a.model());
                if (structure == null) return null;

                for (var slot : gear.accessories()) {
                    for (String slotBone : slot.bones()) {
                        com.brarira.packengine.engine.geo.GeoBone bone =
                                structure.bone(slotBone);
                        // Walks up to the root, whose parent index is negative; a slot bone
                        // missing from the model adds nothing.
                        while (bone != null && bone.parent >= 0) {
                            bone = structure.bone(bone.parent);
                            bones.add(bone.name);
                        }
                    }
                }
            }
            bones.addAll(HoleMarks.BONES);

            // respirator filter bones are toggled in hidden()
            if (gear.respirator() != null) bones.addAll(gear.respirator().filterBones());
            // An unmodifiable copy, so callers cannot alter the cached set.
            return Set.copyOf(bones);
        });
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public Boolean hidden(ArmorDefinition armor, ItemStack stack,
                          @org.jetbrains.annotations.Nullable LivingEntity entity, String bone) {
        com.brarira.fracturepoint.pack.ArmorDefinition gear =
                com.brarira.fracturepoint.pack.Gear.of(armor);
        // Null is returned for non-gear armor and for bones this hook has no rule for.
        if (gear == null) return null;

        if (gear.respirator() != null && gear.respirator().filterBones().contains(bone)) {
            // filter bones hide only on a live wearer whose respirator
            // has no filter fitted
            return entity != null && !(entity instanceof net.minecraft.world.entity.decoration.ArmorStand)
                    && !stack.isEmpty() && !Respirator.hasFilter(stack);
        }

        // a slot's bones show only when the fitted accessory's kind
        // lists them
        for (var slot : gear.accessories()) {
            // The first slot that lists the bone decides; later slots and the goggle rules are not
            // consulted.
            if (!slot.bones().contains(bone)) continue;

            com.brarira.fracturepoint.pack.AccessoryDefinition addon =
                    stack.isEmpty() ? null : HelmetAccessories.fitted(stack, slot);
            // Hidden with nothing fitted, and when the fitted kind's list leaves this bone out.
            return addon == null || !slot.accepts().get(addon.kind()).contains(bone);
        }

        if (gear.goggles() == null) return null;

        var mount = gear.goggles();
        boolean goggles = !stack.isEmpty() && GoggleMount.hasGoggles(stack);
        Boolean hidden = null;
        // Built-in show bones hide without goggles, and also when the goggles draw their own
        // model, so the two are not drawn together.
        if (mount.showBones().contains(bone)) hidden = !goggles || drawsGoggleModel(mount, stack);
        // Checked second, so a bone on both lists follows hideBones.
        if (mount.hideBones().contains(bone)) hidden = goggles;
        return hidden;
    }

    /* Overlays drawn after the armor mesh: hole marks, accessories,
       goggles and their glow, the bench preview capture, patches. */
    public void afterRender(ArmorDefinition armor, ItemStack stack,
                            @org.jetbrains.annotations.Nullable LivingEntity entity,
                            Map<String, ArmorBonePose> bonePoses,
                            MultiBufferSource buffers, int light) {
        com.brarira.fracturepoint.pack.ArmorDefinition gear =
                com.brarira.fracturepoint.pack.Gear.of(armor);
        if (gear == null || stack.isEmpty() || bonePoses.isEmpty()) {
            return; // unconfigured or unworn: no overlays
        }

        HoleMarks.draw(armor, stack, entity, bonePoses, buffers, light);

        // accessories without slot bones draw their own model at the
        // slot's mount bone
        for (var slot : gear.accessories()) {
            com.brarira.fracturepoint.pack.AccessoryDefinition addon =
                    HelmetAccessories.fitted(stack, slot);
            // Kinds that list bones are shown through hidden(); only kinds with an empty list draw
            // a separate model here.
            if (addon == null || !slot.accepts().get(addon.kind()).isEmpty()) continue;

            ArmorBonePose mount = bonePoses.get(slot.mountBone());
            // With no pose for the mount bone this accessory is skipped.
            if (mount == null) continue;

            Attachments.drawAccessory(mount, addon.model(), addon.texture(),
                    addon.mountBone(), addon.tiltBone(), HelmetAccessories.tilt(stack, slot.id()),
                    addon.lamp() == null ? "" : addon.lamp().bone(),
                    HelmetBeams.capture(entity, stack, slot.id(), addon), buffers, light);
        }

        var mount = gear.goggles();

        // tube glow needs a wearer with vision active, goggles fitted
        // and the visor closed
        boolean glowing = mount != null
                && entity != null
                && VisionClient.isGlowing(entity.getId())
                && GoggleMount.hasGoggles(stack)
                && !Visor.isOpen(stack);

        // Glow stays off unless a branch below sets tubeGlow and gets non-empty groups.
        java.util.List<float[]> glowGroups = java.util.List.of();
        TubeGlow tubeGlow = null;
        int tubeColor = 0;

        if (mount != null && drawsGoggleModel(mount, stack)) {
            ArmorBonePose anchor = bonePoses.get(mount.mountBone());
            com.brarira.fracturepoint.pack.GoggleDefinition goggles =
                    GoggleMount.gogglesDefinition(stack);

            // goggles with a rig draw from the head bone
            ItemDefinition rig = WornGoggleRig.rig(goggles);
            ArmorBonePose head = bonePoses.get("armorHead");
            // The rig path needs the armorHead pose; without it the goggles fall back to the
            // mount-bone drawing below.
            if (rig != null && head != null) {
                TubeGlow rigGlow = glowing ? goggles.tubeGlow() : null;
                int rigColor = rigGlow == null ? 0 : glowColor(rigGlow, goggles);
                java.util.List<float[]> groups = WornGoggleRig.draw(entity, stack,
                        goggles, rig, Visor.toggle(stack), head, rigGlow, rigColor, buffers, light);
                // Empty groups leave the glow off.
                if (!groups.isEmpty()) {
                    glowGroups = groups;
                    tubeGlow = rigGlow;
                    tubeColor = rigColor;
                }
            } else {
                com.brarira.packengine.engine.geo.GeoModel gogglesStructure =
                        com.brarira.packengine.client.geo.GeoAssets.model(goggles.model());

                // a visor toggle on a loaded model swings on a hinge;
                // otherwise the goggles lower or flip
                boolean driven = gogglesStructure != null
                        && Visor.toggle(stack) != null;
                // A hinge needs both a loaded goggle model and a visor toggle; without it the
                // lowered pose and flipped state are used.
                com.brarira.packengine.engine.anim.BonePose hingePose = driven
                        ? com.brarira.fracturepoint.client.render.WornGoggleFlip.pose(
                        entity, stack, goggles, Visor.toggle(stack), gogglesStructure)
                        : null;
                com.brarira.fracturepoint.pack.GoggleDefinition.Lowered lowered = hingePose == null
                        ? goggles.lowered() : null;
                // flipped is set only for an open visor with no hinge.
                boolean flipped = hingePose == null && Visor.isOpen(stack);
                // down is 0 when the goggles define no lowered pose.
                float down = lowered == null ? 0f : GoggleSwing.down(entity, stack, lowered);

                // a hinged visor draws from the mount's rest pose
                ArmorBonePose socket = anchor;
                // A hinged visor draws from the mount's rest pose; if that cannot be worked out,
                // the live anchor is used.
                if (socket != null && hingePose != null) {
                    ArmorBonePose idle = com.brarira.fracturepoint.client.render.WornGoggleFlip
                            .socketAtRest(anchor,
                                    com.brarira.packengine.client.geo.GeoAssets.model(armor.model()),
                                    bonePoses);
                    if (idle != null) {
                        socket = idle;
                    }
                }

                // Without an anchor pose nothing is drawn, glow included.
                if (socket != null) {
                    Attachments.drawGoggles(socket, mount, GoggleMount.offset(stack, mount.offset()),
                            flipped, goggles.model(), goggles.texture(), goggles.mountBone(),
                            lowered, down, hingePose, buffers, light);

                    if (glowing && goggles.tubeGlow() != null
                            // no tube glow while the visor swings
                            && (hingePose == null || !com.brarira.fracturepoint.client.render.WornGoggleFlip.swinging(entity))) {
                        tubeGlow = goggles.tubeGlow();
                        tubeColor = glowColor(tubeGlow, goggles);
                        glowGroups = Attachments.drawGoggleGlow(socket, mount,
                                GoggleMount.offset(stack, mount.offset()),
                                false, goggles.model(), goggles.mountBone(),
                                lowered, down, hingePose, tubeGlow, tubeColor, buffers);
                    }
                }
            }
        } else if (glowing && mount.tubeGlow() != null) {
            // Reached only with glowing true, which implies mount is non-null; covers goggles
            // that do not draw their own model.
            ArmorBonePose tubeBone = bonePoses.get(mount.tubeGlow().bone());
            if (tubeBone != null) {
                tubeGlow = mount.tubeGlow();
                tubeColor = glowColor(tubeGlow, GoggleMount.gogglesDefinition(stack));
                glowGroups = Attachments.drawBoneGlow(tubeBone,
                        com.brarira.packengine.client.geo.GeoAssets.model(armor.model()),
                        tubeGlow, tubeColor, buffers);
            }
        }

        // tubeGlow is set only where mount is non-null, so mount.showBones() below has a mount.
        if (tubeGlow != null && !glowGroups.isEmpty()) {
            com.brarira.packengine.engine.geo.GeoModel structure =
                    com.brarira.packengine.client.geo.GeoAssets.model(armor.model());
            if (structure != null) {
                Set<String> tubeBones = new java.util.HashSet<>(mount.showBones());
                if (mount.tubeGlow() != null && !mount.tubeGlow().bone().isBlank()) {
                    tubeBones.add(mount.tubeGlow().bone());
                }
                // Intensity is scaled by 1.6 and capped at 1: 0.5 gives 0.8, 0.7 gives 1.
                com.brarira.fracturepoint.client.render.HeadLight.draw(structure,
                        armor.texture(), bonePoses, tubeBones, glowGroups, tubeColor,
                        Math.min(1f, tubeGlow.intensity() * 1.6f), buffers);
            }
        }

        // hand the piece to the bench preview while it captures this entity
        if (com.brarira.fracturepoint.client.gui.BenchPreview.capturing(entity)) {
            com.brarira.fracturepoint.client.gui.BenchPreview.collect(
                    armor, gear, stack, bonePoses, buffers);
        }

        if (gear.patchSlots().isEmpty()) {
            return; // the common case: no patches, no work
        }

        Map<String, ItemStack> patches = PatchSlots.patches(stack);
        // Layout is computed only when at least one patch is fitted.
        Map<String, PatchPlacement.Spot> layout = patches.isEmpty()
                ? Map.of()
                : PatchPlacement.layout(armor, gear.patchSlots(), stack, entity);

        for (var slot : gear.patchSlots()) {
            ItemStack patch = patches.get(slot.id());
            ArmorBonePose bone = bonePoses.get(slot.bone());

            // Slots with no patch or no bone pose are skipped.
            if (patch == null || bone == null) continue;

            PatchPlacement.Spot spot = layout.get(slot.id());
            // A spot that does not fit is not drawn.
            if (spot == null || !spot.fits()) continue;

            Attachments.drawPatch(bone, spot, patch, buffers, light);
        }
    }

    /** Backpack icons are turned 180 degrees. */
    public float iconYaw(ArmorDefinition armor) {
        com.brarira.fracturepoint.pack.ArmorDefinition gear =
                com.brarira.fracturepoint.pack.Gear.of(armor);
        return gear != null && gear.category() == GearCategory.BACKPACK ? 180f : 0f;
    }

    /** The glow's own color when set, else the goggles' vision color,
     *   else a default green. */
    static int glowColor(@org.jetbrains.annotations.Nullable TubeGlow glow,
            @org.jetbrains.annotations.Nullable com.brarira.fracturepoint.pack.GoggleDefinition goggles) {
        // A negative glow color means unset.
        if (glow != null && glow.color() >= 0) return glow.color();
        com.brarira.fracturepoint.pack.VisionDefinition vision = goggles == null
                ? null : com.brarira.fracturepoint.pack.PackContent.vision(goggles.vision());
        return vision == null
                ? 0x55FF55
                : vision.color();
    }

    /** Whether the fitted goggles draw as their own model at the mount
     *   bone rather than through the helmet's built-in bones. Shared by
     *   {@link #hidden} and {@link #afterRender} so they agree. */
    static boolean drawsGoggleModel(
            com.brarira.fracturepoint.pack.ArmorDefinition.GoggleMount mount, ItemStack stack) {
        // Without a mount bone or a stack there is nothing to attach the goggles to.
        if (mount.mountBone().isBlank() || stack.isEmpty()) return false;

        com.brarira.fracturepoint.pack.GoggleDefinition goggles =
                GoggleMount.gogglesDefinition(stack);
        if (goggles == null || goggles.model() == null) return false;

        // preferBuiltin is honored only when the helmet has show bones to use; otherwise the
        // goggles' own model is drawn.
        return !goggles.preferBuiltin() || mount.showBones().isEmpty();
    }
}
