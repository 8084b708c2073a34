/*
 * Declares the mod's common, server and client settings and builds all three specs in one static
 * block, which also fills in each GlassPart's switch and style. Common holds gear and effect
 * rules, server the patch painting switch, client the vision, overlay and visor glass options.
 * Accessor methods read the spec values and fall back to the built-in defaults while the common or
 * server spec is not yet loaded. The goggle helmet check keeps a parsed set of ids cached until
 * the configured list changes.
 */
package com.brarira.fracturepoint.config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class FPConfig {

    /**
     * Built from the common builder in the static block; isLoaded on it gates the common accessors
     * below.
     */
    public static final ModConfigSpec COMMON_SPEC;

    /**
     * Raw modid:item strings; isConfiguredGoggleHelmet parses them and drops any that fail.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> GOGGLE_HELMETS;
    /**
     * Read each tick by CureEffect, which skips ids that fail to parse or name no registered
     * effect.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CURE_CANCELED_EFFECTS;
    public static final ModConfigSpec.BooleanValue PLATES_FROM_ALL_DAMAGE;
    public static final ModConfigSpec.DoubleValue PLATE_SPEED_PER_KG;
    /** Seconds of protection a filter gives when it sets none itself. */
    public static final ModConfigSpec.IntValue FILTER_CAPACITY;

    /**
     * Gates only customPatches, which reads as on while this spec is not loaded.
     */
    public static final ModConfigSpec SERVER_SPEC;

    // Lets players paint patches in game. Off stops the editor opening and the
    // server taking new drawings, and draws already painted patches blank.
    public static final ModConfigSpec.BooleanValue CUSTOM_PATCHES;

    /**
     * Also holds every GlassPart switch and style.
     */
    public static final ModConfigSpec CLIENT_SPEC;
    public static final ModConfigSpec.BooleanValue LIGHT_FLOOR;
    public static final ModConfigSpec.DoubleValue LIGHT_FLOOR_LEVEL;
    public static final ModConfigSpec.BooleanValue GEAR_OVERLAYS;
    public static final ModConfigSpec.BooleanValue PLATE_HUD;

    public static final ModConfigSpec.BooleanValue VISOR_GLASS;

    // Wipe the glass by hand once it gets too dirty to see through.
    // Off, only the wipe key does it.
    public static final ModConfigSpec.BooleanValue VISOR_AUTO_WIPE;

    /**
     * One layer of a worn lens, whether it is drawn, and how. Each part carries
     * its own switch and style.
     */
    public enum GlassPart {
        LENS("lens", "The glass curving away toward the rim: the view pulled in, softened and split into colours there."),
        REFLECTIONS("reflections", "The coating's sheen and soft highlights of what is behind you, drifting as you turn."),
        SMUDGES("smudges", "Smudges, fingerprints and specks of dust on worn glass."),
        RAIN("rain", "Rain beading, running and streaming down the glass, and the wet film a wipe leaves."),
        SNOW("snow", "Snowflakes settling on the glass and melting into drops."),
        WATER("water", "Water washing over the glass when you go under or stand in a waterfall."),
        BREATH("breath", "Your breath fogging the inside of a gas mask, and a spent filter's fog."),
        BLOOD("blood", "Blood splattering the glass from hits up close."),
        DUST("dust", "Dust and grit building up in dry places."),
        SOOT("soot", "Soot from fires, smoke and blasts close by."),
        FROST("frost", "Frost creeping in from the rim in the cold."),
        CRACKS("cracks", "The glass cracking as the gear wears out. PIXEL is chunky cracks, REALISTIC fine hairline ones.");

        /**
         * Used for entry names and translation keys: RAIN gives the entries rain and rain_style
         * inside visor_glass, translated as fracturepoint.configuration.visor_glass_rain and
         * fracturepoint.configuration.visor_glass_rain_style.
         */
        private final String key;
        /**
         * Written out as the comment on the part's on/off entry.
         */
        private final String what;
        /**
         * Both are assigned by FPConfig's static block, not the constructor, so they stay null
         * until FPConfig has been initialized.
         */
        private ModConfigSpec.BooleanValue enabled;
        private ModConfigSpec.EnumValue<GlassStyle> style;

        GlassPart(String key, String what) {
            this.key = key;
            this.what = what;
        }

        /** This part drawn at all: its switch and the master switch together. */
        public boolean on() {
            // The master switch is read first and short-circuits, so a part switched on still
            // draws nothing while VISOR_GLASS is off.
            return FPConfig.VISOR_GLASS.get() && enabled.get();
        }

        /** Whether it is drawn PIXEL style rather than REALISTIC. */
        public boolean pixel() {
            return style.get() == GlassStyle.PIXEL;
        }

        /** Its bit in a mask of parts. */
        public int bit() {
            // Twelve parts use bits 0 to 11, LENS 1 up to CRACKS 2048; the mask follows
            // declaration order, so reordering or inserting constants shifts every later part's
            // bit.
            return 1 << ordinal();
        }

        public ModConfigSpec.BooleanValue enabledValue() {
            return enabled;
        }

        public ModConfigSpec.EnumValue<GlassStyle> styleValue() {
            return style;
        }

        /** Mask of the parts drawn on the pixel grid. */
        public static int pixelBits() {
            int bits = 0;
            for (GlassPart part : values()) {
                // Style alone decides, not on(), so a switched-off PIXEL part still sets its bit.
                // Example: with only RAIN and FROST on PIXEL the mask is 8 | 1024 = 1032; with
                // every part REALISTIC it is 0.
                if (part.pixel()) {
                    bits |= part.bit();
                }
            }
            return bits;
        }
    }

    public enum GlassStyle {
        REALISTIC, PIXEL
    }

    private FPConfig() {
    }

    /** Fraction of speed lost per kg of intact plates. Defaults before the config loads. */
    public static double plateSpeedPerKg() {
        // The fallback matches the spec's own default, so results only change once a loaded config
        // sets another value.
        return COMMON_SPEC.isLoaded() ? PLATE_SPEED_PER_KG.get() : 0.02;
    }

    public static int filterCapacity() {
        // Same fallback as the defined default of 300 seconds.
        return COMMON_SPEC.isLoaded() ? FILTER_CAPACITY.get() : 300;
    }

    public static boolean customPatches() {
        // Reads as on until the server spec loads, then follows the setting.
        return !SERVER_SPEC.isLoaded() || CUSTOM_PATCHES.get();
    }

    /**
     * The list last parsed, held by identity; null at first, so the first call always builds the
     * set.
     */
    private static List<? extends String> cachedSource;
    /**
     * Starts empty and is replaced whole by a fresh set, never edited in place.
     */
    private static Set<ResourceLocation> cachedHelmets = Set.of();

    public static boolean isConfiguredGoggleHelmet(ItemStack stack) {
        // Before the common spec loads every stack is rejected, as it is for an empty list,
        // without touching the cache.
        if (!COMMON_SPEC.isLoaded()) {
            return false;
        }
        List<? extends String> configured = GOGGLE_HELMETS.get();
        if (configured.isEmpty()) {
            return false;
        }
        // Compared by reference, so the set is rebuilt only when the config hands back a different
        // list object, not on every call.
        if (configured != cachedSource) {
            Set<ResourceLocation> ids = new HashSet<>();
            for (String entry : configured) {
                // Entries are trimmed first; one that still fails to parse is dropped rather than
                // rejecting the whole list.
                ResourceLocation id = ResourceLocation.tryParse(entry.trim());
                if (id != null) {
                    ids.add(id);
                }
            }
            cachedSource = configured;
            cachedHelmets = ids;
        }
        // Example: with " mymod:helmet " configured, a stack of mymod:helmet matches after the
        // trim.
        return cachedHelmets.contains(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    static {
        // Each builder collects the definitions made on it until build turns them into that spec,
        // so every value belongs to the builder it was defined on.
        ModConfigSpec.Builder common = new ModConfigSpec.Builder();

        GOGGLE_HELMETS = common.comment(
                        "Helmets from any mod that can mount goggles and a battery, as modid:item.",
                        "Pack helmets opt in with a goggles block and anything tagged fracturepoint:can_have_goggles",
                        "also works; this list is added on top. Goggles are not drawn on these helmets.")
                .defineListAllowEmpty("goggle_helmets", List.of(), value -> value instanceof String);

        CURE_CANCELED_EFFECTS = common.comment("Effects removed every tick while Cure is active.")
                .defineListAllowEmpty("cure_canceled_effects",
                        List.of("minecraft:poison", "minecraft:wither"),
                        value -> value instanceof String);

        PLATES_FROM_ALL_DAMAGE = common.comment(
                        "Plates also stop damage that has no attacker, such as falls and explosions without a source.",
                        "Off keeps plates to hits from an entity or projectile, which is what they are rated against.")
                .define("plates_from_all_damage", false);

        // Range 0 to 0.25. The comment's example works out as 7.4 kg across both plates times
        // 0.02, which is 0.148.
        PLATE_SPEED_PER_KG = common.comment(
                        "How much slower each kg of intact plates makes the wearer, as a fraction of their speed.",
                        "0.02 is 2% per kg: a 3.7 kg steel plate front and back costs about 15%.",
                        "Materials that set speed_modifier use that instead.")
                .defineInRange("plate_speed_per_kg", 0.02, 0.0, 0.25);

        // Range 1 to 100000; the default of 300 is also what filterCapacity returns before load.
        FILTER_CAPACITY = common.comment("Seconds of protection a gas mask filter gives when it sets none itself. A filter only",
                        "drains during the seconds it is actually stopping something.")
                .defineInRange("filter_capacity", 300, 1, 100000);

        COMMON_SPEC = common.build();

        ModConfigSpec.Builder server = new ModConfigSpec.Builder();

        // Defaults to on, matching customPatches before the server spec loads.
        CUSTOM_PATCHES = server.comment("Let players paint their own patches in game. Painted patches name who drew them for moderation.",
                        "Off stops the editor opening and the server taking new drawings, and draws already painted",
                        "patches blank.")
                .define("custom_patches", true);

        SERVER_SPEC = server.build();

        ModConfigSpec.Builder client = new ModConfigSpec.Builder();

        LIGHT_FLOOR = client.comment(
                        "Lift the light map to a minimum while a light amplifying vision is on, so goggles still",
                        "have something to amplify under darkness mods that push light to pure black.")
                .define("nvg_minimum_light", true);

        LIGHT_FLOOR_LEVEL = client.comment("How much light that floor is, 0 (off) to 1 (fully lit).")
                .defineInRange("nvg_minimum_light_level", 0.08, 0.0, 1.0);

        GEAR_OVERLAYS = client.comment("Draw the first-person overlay of helmets and masks that define one (faceplates, visors).")
                .define("gear_overlays", true);

        PLATE_HUD = client.comment("Show front and back plate integrity bars above the hotbar.")
                .define("plate_hud", true);

        // push opens a visor_glass section; VISOR_GLASS, VISOR_AUTO_WIPE and every part's pair of
        // entries land inside it until the pop below.
        client.comment(
                        "The glass of masks and visors: the lens, what builds up on it and how it cracks. Each part",
                        "can be switched off, and drawn REALISTIC or PIXEL (Minecraft style, on the overlay frames'",
                        "pixel grid). The glass is a full-screen effect drawn every frame: on a weak graphics card or",
                        "at a high resolution, switching parts off or the whole of it makes it cheaper.")
                .translation("fracturepoint.configuration.visor_glass")
                .push("visor_glass");

        VISOR_GLASS = client.comment("Draw the glass effects at all. Off, the overlay frame is drawn plain and nothing builds up.")
                .translation("fracturepoint.configuration.visor_glass_enabled")
                .define("enabled", true);

        VISOR_AUTO_WIPE = client.comment("Wipe the glass by hand once it gets too dirty to see through. The wipe key works either way.")
                .translation("fracturepoint.configuration.visor_glass_auto_wipe")
                .define("auto_wipe", true);

        // Adds twenty-four entries, a switch and a style for each part, on and REALISTIC by
        // default.
        for (GlassPart part : GlassPart.values()) {
            part.enabled = client.comment(part.what)
                    .translation("fracturepoint.configuration.visor_glass_" + part.key)
                    .define(part.key, true);
            part.style = client.comment(
                            "How " + part.key + " is drawn: REALISTIC, or PIXEL, Minecraft style on the overlay frames'",
                            "pixel grid.")
                    .translation("fracturepoint.configuration.visor_glass_" + part.key + "_style")
                    .defineEnum(part.key + "_style", GlassStyle.REALISTIC);
        }

        // Closes the section, so the setting after it sits at the top level of the client config.
        client.pop();

        // Assigned here although the field is declared after this block; Java allows assigning a
        // static final field by its simple name ahead of its declaration.
        VISION_FIRST_PERSON_ONLY = client.comment(
                        "Show the goggles' vision (night vision, thermal) only in first person. In third person the",
                        "world looks plain, so you can see your own goggles' tubes lit on your head.")
                .define("vision_first_person_only", false);

        // Comes after every client definition, including the glass loop, since build covers only
        // what was defined before it.
        CLIENT_SPEC = client.build();
    }

    /** Hide the vision effects in third person. */
    public static final ModConfigSpec.BooleanValue VISION_FIRST_PERSON_ONLY;
}
