/*
 * Static helpers over two item data components. CUSTOM_DATA holds free-form NBT that is read
 * directly and written through CustomData.update. The mod's FITTED component maps string keys to
 * single-item containers, recording items fitted into a holder stack. Readers return null or EMPTY
 * when data is absent. setFitted rebuilds the whole map on each change.
 */
package com.brarira.fracturepoint.item;

import com.brarira.fracturepoint.init.FPComponents;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;

import org.jetbrains.annotations.Nullable;

public final class StackData {

    private StackData() {
    }

    @Nullable
    public static CompoundTag tag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // getUnsafe hands back the component's live tag, so callers must treat it as read-only and
        // write through edit.
        return data == null ? null : data.getUnsafe();
    }

    public static void edit(ItemStack stack, Consumer<CompoundTag> edit) {
        // CustomData.update applies the edit to a copy of the current tag, or a new one if absent,
        // and stores the result back on the stack.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, edit);
    }

    public static ItemStack fitted(ItemStack holder, String key) {
        Map<String, ItemContainerContents> fitted = holder.get(FPComponents.FITTED.get());
        ItemContainerContents contents = fitted == null ? null : fitted.get(key);
        // copyOne returns a copy of the stored item, so changing it does not alter the holder.
        return contents == null ? ItemStack.EMPTY : contents.copyOne();
    }

    public static boolean hasFitted(ItemStack holder, String key) {
        Map<String, ItemContainerContents> fitted = holder.get(FPComponents.FITTED.get());
        return fitted != null && fitted.containsKey(key);
    }

    public static boolean hasFittedWithPrefix(ItemStack holder, String prefix) {
        Map<String, ItemContainerContents> fitted = holder.get(FPComponents.FITTED.get());
        // An empty prefix matches any key, so it means "anything fitted".
        return fitted != null && fitted.keySet().stream().anyMatch(k -> k.startsWith(prefix));
    }

    // An empty value removes the entry; the component is dropped once no entries remain
    public static void setFitted(ItemStack holder, String key, ItemStack value) {
        Map<String, ItemContainerContents> current = holder.get(FPComponents.FITTED.get());
        // The stored map is copied into a HashMap before any change rather than edited in place.
        Map<String, ItemContainerContents> fitted = current == null ? new HashMap<>() : new HashMap<>(current);
        if (value.isEmpty()) {
            fitted.remove(key);
        } else {
            // The value is copied so the caller's stack stays separate from what is stored.
            fitted.put(key, ItemContainerContents.fromItems(List.of(value.copy())));
        }
        if (fitted.isEmpty()) {
            // Removing the component when the map is empty means a holder with nothing fitted
            // carries no FITTED data at all.
            holder.remove(FPComponents.FITTED.get());
        } else {
            holder.set(FPComponents.FITTED.get(), Map.copyOf(fitted));
        }
    }
}
