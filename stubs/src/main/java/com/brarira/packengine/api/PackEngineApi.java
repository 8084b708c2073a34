// Stand-in for packengine's PackEngineApi (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.api;

import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.pack.definition.ItemDefinition;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Questions other mods ask the engine about its items. */
public final class PackEngineApi {
    /** True while the player is in the middle of an engine item use. */
    public static boolean isBusy(ServerPlayer player) {
        return PackEngineItem.isBusy(player);
    }

    public static @Nullable ItemDefinition definitionOf(ItemStack stack) {
        return stack != null && stack.getItem() instanceof PackEngineItem item ? item.getDefinition() : null;
    }
}
