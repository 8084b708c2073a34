/*
 * Holds a tab's identity, title, icon and extra item ids. Its name uses the translation key, or
 * the literal title when the key is blank.
 */
package com.brarira.fracturepoint.pack;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record TabDefinition(String namespace, String id, ResourceLocation registryName, String title,
                            String translationKey, ResourceLocation icon, List<ResourceLocation> extraItems) {
    public Component name() {
        return translationKey.isBlank() ? Component.literal(title) : Component.translatable(translationKey);
    }
}
