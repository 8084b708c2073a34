/*
 * Registers two item data components under fracturepoint: one holding a container's item list, and
 * one mapping slot-id strings to such lists. Both are saved with the item, sent to clients, and
 * cache their encoded form.
 */
package com.brarira.fracturepoint.init;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Fracture Point data components. */
public final class FPComponents {

    /**
     * registerComponentType adds each type to this register; the network codec for the slot map
     * decodes into a HashMap, so entry order is not kept across the network.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "fracturepoint");

    /** The items stored inside a container item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemContainerContents>> STORAGE =
            COMPONENTS.registerComponentType("storage", builder -> builder
                    .persistent(ItemContainerContents.CODEC)
                    .networkSynchronized(ItemContainerContents.STREAM_CODEC)
                    .cacheEncoding());

    /** What is fitted to an item, keyed by slot id. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Map<String, ItemContainerContents>>> FITTED =
            COMPONENTS.registerComponentType("fitted", builder -> builder
                    .persistent(Codec.unboundedMap(Codec.STRING, ItemContainerContents.CODEC))
                    .networkSynchronized(net.minecraft.network.codec.ByteBufCodecs.map(
                            HashMap::new, net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8,
                            ItemContainerContents.STREAM_CODEC))
                    .cacheEncoding());

    /**
     * Holds only static registrations, so the class is never instantiated.
     */
    private FPComponents() {
    }
}
