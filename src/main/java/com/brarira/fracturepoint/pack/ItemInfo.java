/*
 * Holds an item's identity, display text, icon, tab, stack size, recipe and tags. It turns these
 * into a display name and gray lore lines for a tooltip.
 */
package com.brarira.fracturepoint.pack;

import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The authored half of one item: identity, display, recipe, tags.
 */
public record ItemInfo(

        String namespace,
        String id,
        ResourceLocation registryName,

        String displayName,
        String translationKey,
        List<String> lore,
        List<String> loreTranslationKeys,

        ResourceLocation icon,
        String creativeTab,
        int stackSize,

        JsonObject recipe,
        List<ResourceLocation> tags

) {

    public Component name() {
        // A blank translation key means no key was authored, so the literal display name is shown
        // instead.
        return translationKey.isBlank() ? Component.literal(displayName) : Component.translatable(translationKey);
    }

    /** Appends the item's lore, raw then translated, preserving order. */
    public void appendLore(List<Component> tooltip) {
        // Adds to the caller's list in place. All raw lines come before any translated key,
        // whatever order the author mixed them in.
        for (String line : lore) {
            tooltip.add(Component.literal(line).withStyle(ChatFormatting.GRAY));
        }
        for (String key : loreTranslationKeys) {
            tooltip.add(Component.translatable(key).withStyle(ChatFormatting.GRAY));
        }
    }
}
