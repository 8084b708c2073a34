package com.brarira.warborn.client.gui;

import java.util.Locale;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

/**
 * Resolves localized patch display names and partial (contains/prefix) search
 * for the patch menu.
 *
 * <p>Each name is looked up by its plain <em>String</em> key
 * ({@code warborn.patch.name.<id>}) against the loaded language map
 * ({@link Language#has}); unknown keys fall back to a formatted id.</p>
 */
public final class PatchNames {
    /**
     * Static helpers only; not instantiable.
     */
    private PatchNames() {
    }

    /** Localized display {@link Component} for the given patch id. */
    public static Component displayName(String patchId) {
        if (patchId == null || patchId.isEmpty()) return Component.empty();
        String key = nameKey(patchId);
        // Uses the translated component only when the language map has the key, so a missing entry
        // never shows the raw key.
        if (Language.getInstance().has(key)) {
            return Component.translatable(key);
        }
        return Component.literal(formatId(patchId));
    }

    /** Localized plain {@link String} of the display name. */
    public static String displayNamePlain(String patchId) {
        return localizedPlain(patchId);
    }

    /**
     * Partial search: matches the normalized query (already lower-cased /
     * trimmed) if it is contained anywhere in the patch id, the localized name,
     * or the formatted id, and also as a per-word prefix of the localized name.
     */
    public static boolean matchesSearch(String patchId, String normalizedQuery) {
        // The query must already be lower-cased; an upper-case query never matches. An empty query
        // matches every patch.
        if (normalizedQuery.isEmpty()) return true;

        if (patchId.toLowerCase(Locale.ROOT).contains(normalizedQuery)) return true;

        String localized = localizedPlain(patchId);
        String localizedLower = localized.toLowerCase(Locale.ROOT);
        if (localizedLower.contains(normalizedQuery)) return true;

        // Prefix match on any word of the localized name (partial typing).
        for (String word : localizedLower.split("\\s+")) {
            if (word.startsWith(normalizedQuery)) return true;
        }

        return formatId(patchId).toLowerCase(Locale.ROOT).contains(normalizedQuery);
    }

    private static String localizedPlain(String patchId) {
        if (patchId == null || patchId.isEmpty()) return "";
        String key = nameKey(patchId);
        String translated = I18n.get(key);
        // A missing translation comes back as the key itself. A translation that is identical to
        // its key is therefore treated as missing.
        if (!translated.equals(key)) {
            return translated;
        }
        return formatId(patchId);
    }

    private static String nameKey(String patchId) {
        return "warborn.patch.name." + patchId;
    }

    /**
     * Strips one trailing "_patch" and turns underscores into spaces, e.g. "flag_usa_patch"
     * becomes "flag usa".
     */
    private static String formatId(String id) {
        if (id.endsWith("_patch")) {
            id = id.substring(0, id.length() - "_patch".length());
        }
        return id.replace('_', ' ');
    }
}
