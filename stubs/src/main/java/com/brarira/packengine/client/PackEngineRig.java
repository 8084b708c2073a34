// Stand-in for packengine's PackEngineRig (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.client;

import com.brarira.packengine.client.geo.GeoAssets;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.engine.anim.AnimationClip;
import com.brarira.packengine.pack.definition.ExtraAnimation;
import com.brarira.packengine.pack.definition.ItemDefinition;
import com.mojang.blaze3d.Blaze3D;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Rigged item stacks and the clips they, or entities, are playing. */
public final class PackEngineRig {
    /** A clip playing since {@code start} (ticks of the render clock). */
    public record Playing(String rig, @Nullable PackEngineItem item, String clip, double start, int layer) {}

    private static final List<Supplier<ItemStack>> FIRST_PERSON = new ArrayList<>();
    private static final Map<ItemStack, Playing> RIGS = Collections.synchronizedMap(new IdentityHashMap<>());
    private static final Map<Integer, Playing> ON_ENTITIES = new HashMap<>();

    /** A source of the stack the first-person rig shows; the first non-empty one wins. */
    public static void firstPersonSource(Supplier<ItemStack> source) {
        FIRST_PERSON.add(source);
    }

    /** A fresh stack of the item, rigged under {@code rigId}. */
    public static ItemStack stack(Item item, String rigId) {
        ItemStack stack = new ItemStack(item);
        RIGS.put(stack, new Playing(rigId, item instanceof PackEngineItem engine ? engine : null, "", now(), 0));
        return stack;
    }

    /** Starts the clip on a rigged stack, {@code start} ticks in; false when the item can't play it. */
    public static boolean play(ItemStack rig, String clip, int start) {
        if (!(rig.getItem() instanceof PackEngineItem item) || clip(item.getDefinition(), clip, true) == null) return false;
        Playing old = RIGS.get(rig);
        RIGS.put(rig, new Playing(old == null ? "" : old.rig(), item, clip, now() - start, 0));
        return true;
    }

    public static @Nullable Playing playing(ItemStack rig) {
        return RIGS.get(rig);
    }

    /** Plays the item's clip on an entity's rig. */
    public static void playOn(int entityId, PackEngineItem item, String clip, int layer) {
        ON_ENTITIES.put(entityId, new Playing("", item, clip, now(), layer));
    }

    public static void stopOn(int entityId) {
        ON_ENTITIES.remove(entityId);
    }

    /** The named clip of an item: an extra animation renames it; first- or third-person animation file. */
    public static @Nullable AnimationClip clip(ItemDefinition definition, String name, boolean firstPerson) {
        ResourceLocation file = firstPerson ? definition.animation() : definition.thirdPersonAnimation();
        if (file == null) return null;
        ExtraAnimation extra = definition.extraAnimation(name);
        return GeoAssets.animations(file).get(extra != null ? extra.animation() : name);
    }

    /** The render clock in ticks. */
    public static double now() {
        return Blaze3D.getTime() * 20;
    }
}
