/*
 * Sorts Ballistics Bench recipes into string group keys for a screen, either by kit or faction
 * prefix of the output item's path (SET) or by gear category or recipe-file folder (TYPE). load
 * must run first: it clears and refills an identity map from each recipe instance to its holder
 * id, which id and folder read. Recipes missing from the latest load get the "unknown" id. name
 * turns a key into a translatable title with a title-cased fallback.
 */
package com.brarira.fracturepoint.client.gui;

import com.brarira.fracturepoint.FracturePoint;
import com.brarira.fracturepoint.init.FPRecipes;
import com.brarira.fracturepoint.pack.ArmorDefinition;
import com.brarira.fracturepoint.pack.Gear;
import com.brarira.fracturepoint.workstation.WorkstationRecipe;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Ballistics Bench recipes grouped either by kit name parsed out of the item id,
 * or by gear category / the recipe file's folder.
 *
 * Keeps a side map from recipe instance to the id of the recipe holder it was loaded from.
 */
final class BenchGroups {

    enum Mode {SET, TYPE}

    /** Kits in priority order; {@link #key} takes the first that matches the item id. */
    private static final List<String> KITS = List.of(
            "beta7", "fsb", "ghillie", "insurgency", "iz", "killa", "nato",
            "ratnik", "soviet", "sso", "tagilla", "balaclava"
    );

    /**
     * Checked only after no kit matches; any of these prefixes yields the single key "russian".
     */
    private static final List<String> RUSSIAN = List.of(
            "mashinegunner_ru", "razvetchik", "ru_", "shturmovik_ru",
            "shturmovikv2", "squad_lider_ru"
    );

    private BenchGroups() {
    }

    /**
     * Example: "fracturepoint_killa_helmet" becomes "killa_helmet", which returns "killa" in SET
     * mode; in TYPE mode a gear category ACCESSORY returns "accessories".
     */
    static String key(Mode mode, WorkstationRecipe recipe, Item output) {
        String path = BuiltInRegistries.ITEM.getKey(output).getPath();
        if (path.startsWith("fracturepoint_")) path = path.substring("fracturepoint_".length());
        ArmorDefinition gear = Gear.of(output);
        if (mode == Mode.TYPE) {
            if (gear != null) {
                String category = gear.category().name().toLowerCase(Locale.ROOT);
                return category.equals("accessory") ? "accessories" : category;
            }
            return folder(recipe, path);
        }
        for (String kit : KITS) {
            // Requiring an exact match or a "_" after the kit stops "sso" from matching a path
            // like "ssox_vest".
            if (path.equals(kit) || path.startsWith(kit + "_")) return kit;
        }
        for (String prefix : RUSSIAN) {
            if (path.startsWith(prefix)) return "russian";
        }
        return gear != null ? "other_gear" : folder(recipe, path);
    }

    // cleared on each load
    private static final Map<WorkstationRecipe, ResourceLocation> IDS = new IdentityHashMap<>();

    static List<WorkstationRecipe> load(Level level) {
        // Clearing first drops instances left over from a previous recipe reload.
        IDS.clear();
        List<WorkstationRecipe> recipes = new ArrayList<>();
        for (RecipeHolder<WorkstationRecipe> holder : level.getRecipeManager()
                .getAllRecipesFor(FPRecipes.BALLISTICS_BENCH_TYPE.get())) {
            // Keyed by instance identity, so two equal recipes with different ids stay separate.
            IDS.put(holder.value(), holder.id());
            recipes.add(holder.value());
        }
        return recipes;
    }

    static ResourceLocation id(WorkstationRecipe recipe) {
        ResourceLocation id = IDS.get(recipe);
        return id != null ? id : FracturePoint.id("unknown");
    }

    private static String folder(WorkstationRecipe recipe, String path) {
        if (path.contains("goggles")) return "goggles";
        // A recipe id path "bench/helmets/x" gives "helmets"; fewer than three segments give
        // "other".
        String[] parts = id(recipe).getPath().split("/");
        return parts.length >= 3 ? parts[1] : "other";
    }

    static Component name(Mode mode, String key) {
        // Example: SET with "other_gear" gives "gui.fracturepoint.bench.set.other_gear" and
        // fallback "Other Gear"; empty parts from doubled underscores are skipped.
        String translationKey = "gui.fracturepoint.bench." + (mode == Mode.SET ? "set." : "type.") + key;
        StringBuilder title = new StringBuilder();
        for (String part : key.split("_")) {
            if (part.isEmpty()) continue;
            if (!title.isEmpty()) title.append(' ');
            title.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return Component.translatableWithFallback(translationKey, title.toString());
    }
}
