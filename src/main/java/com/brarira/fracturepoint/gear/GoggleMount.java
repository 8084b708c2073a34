package com.brarira.fracturepoint.gear;

import com.brarira.fracturepoint.FracturePoint;
import com.brarira.fracturepoint.config.FPConfig;
import com.brarira.fracturepoint.item.BatteryItem;
import com.brarira.fracturepoint.item.GogglesItem;
import com.brarira.fracturepoint.item.StackData;
import com.brarira.fracturepoint.pack.ArmorDefinition;
import com.brarira.fracturepoint.pack.Gear;
import com.brarira.fracturepoint.pack.GoggleDefinition;
import com.brarira.fracturepoint.pack.PackContent;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Goggle mount management for helmets. Pack gear can take goggles if its
 * definition declares a goggle mount; other helmets need the
 * {@code fracturepoint:can_have_goggles} tag or a config entry. Which goggles
 * fit a declared mount is pack data. The seated goggles and their battery are
 * stored as fitted items on the helmet stack.
 */
public final class GoggleMount {

    public static final TagKey<Item> CAN_HAVE_GOGGLES = TagKey.create(Registries.ITEM,
            FracturePoint.id("can_have_goggles"));

    private static final String GOGGLES = "InsertedGoggles";
    private static final String BATTERY = "InsertedNVGBattery";
    /** Per-helmet goggle offset nudged by the player. */
    private static final String OFFSET = "fp_goggle_offset";
    /** How far the goggles can be nudged along each axis. */
    public static final float MAX_NUDGE = 2.0f;

    private GoggleMount() {
    }

    public static boolean canMount(ItemStack helmet) {
        if (helmet.isEmpty()) return false;
        ArmorDefinition def = Gear.of(helmet);
        // Pack gear is decided by its definition alone. The tag and config entry only apply to
        // helmets that are not pack gear.
        if (def != null) return def.goggles() != null;
        return helmet.is(CAN_HAVE_GOGGLES) || FPConfig.isConfiguredGoggleHelmet(helmet);
    }

    /** Can {@code goggles} be seated on this helmet's mount? */
    public static boolean accepts(ItemStack helmet, ItemStack goggles) {
        if (!(goggles.getItem() instanceof GogglesItem) || !canMount(helmet)) return false;
        ArmorDefinition def = Gear.of(helmet);
        // Non-pack helmets that can mount take any GogglesItem.
        if (def == null) return true;
        ArmorDefinition.GoggleMount mount = def.goggles();
        // An empty accepts list allows any goggles.
        if (mount.accepts().isEmpty()) return true;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(goggles.getItem());
        for (String entry : mount.accepts()) {
            // Entries starting with "#" name an item tag, and other entries name an item id. A
            // malformed entry makes ResourceLocation.parse throw.
            if (entry.startsWith("#")) {
                if (goggles.is(TagKey.<Item>create(Registries.ITEM,
                        ResourceLocation.parse(entry.substring(1))))) return true;
            } else if (ResourceLocation.parse(entry).equals(id)) {
                return true;
            }
        }
        return false;
    }

    public static ItemStack goggles(ItemStack helmet) {
        return read(helmet, GOGGLES);
    }

    /** The data definition of the seated goggles, or null if none. */
    public static GoggleDefinition gogglesDefinition(ItemStack helmet) {
        return PackContent.goggles(goggles(helmet));
    }

    public static boolean hasGoggles(ItemStack helmet) {
        return has(helmet, GOGGLES);
    }

    public static void setGoggles(ItemStack helmet, ItemStack goggles) {
        write(helmet, GOGGLES, goggles);
    }

    public static ItemStack battery(ItemStack helmet) {
        return read(helmet, BATTERY);
    }

    public static boolean hasBattery(ItemStack helmet) {
        return has(helmet, BATTERY);
    }

    public static void setBattery(ItemStack helmet, ItemStack battery) {
        write(helmet, BATTERY, battery);
    }

    /** Goggles fitted and, if the definition requires it, a charged battery mounted. */
    public static boolean isPowered(ItemStack helmet) {
        GoggleDefinition def = gogglesDefinition(helmet);
        if (def == null) return false;
        if (!def.requiresBattery()) return true;
        ItemStack battery = battery(helmet);
        // A battery is needed only when the goggles' definition asks for one. It must be a
        // BatteryItem with energy above zero.
        return battery.getItem() instanceof BatteryItem && BatteryItem.energy(battery) > 0;
    }

    /** Sets the energy of the mounted battery, if there is one. */
    public static void setBatteryEnergy(ItemStack helmet, int energy) {
        ItemStack battery = battery(helmet);
        if (!(battery.getItem() instanceof BatteryItem)) return;
        BatteryItem.setEnergy(battery, energy);
        // The changed battery is stored again as the fitted item, so the energy change is kept on
        // the helmet.
        setBattery(helmet, battery);
    }

    /** The player's nudge for the goggles on this helmet, one value per axis. */
    public static float[] offset(ItemStack helmet) {
        CompoundTag tag = StackData.tag(helmet);
        // With no saved nudge, the result is a fresh zero vector. Callers get a new array on every
        // call.
        if (tag == null || !tag.contains(OFFSET)) return new float[3];
        float[] out = new float[3];
        ListTag list = tag.getList(OFFSET, Tag.TAG_FLOAT);
        // A short list leaves the missing axes at 0. Entries beyond the third are ignored.
        for (int i = 0; i < 3 && i < list.size(); i++) out[i] = list.getFloat(i);
        return out;
    }

    /** Base offset with the player nudge on top. */
    public static float[] offset(ItemStack helmet, float[] base) {
        float[] nudge = offset(helmet);
        // Cloning keeps the caller's base unchanged. A null base counts as zero on all axes.
        float[] out = base == null ? new float[3] : base.clone();
        for (int i = 0; i < 3; i++) out[i] += nudge[i];
        return out;
    }

    /** Nudges one axis, quantised to quarter steps and clamped to range. */
    public static void nudge(ItemStack helmet, int axis, float delta) {
        float[] now = offset(helmet);
        // The axis must be 0..2. The sum is rounded to a quarter step and then clamped. For
        // example, 0.3 + 0.1 gives 0.5, and 1.9 + 0.3 gives 2.25, clamped to 2.0.
        now[axis] = Math.max(-MAX_NUDGE, Math.min(MAX_NUDGE,
                Math.round((now[axis] + delta) * 4f) / 4f));
        setOffset(helmet, now);
    }

    public static void setOffset(ItemStack helmet, float[] offset) {
        // An all-zero offset removes the saved entry instead of storing zeros. Data is only edited
        // when the helmet already has a tag.
        if (offset[0] == 0 && offset[1] == 0 && offset[2] == 0) {
            if (StackData.tag(helmet) != null) {
                StackData.edit(helmet, tag -> tag.remove(OFFSET));
            }
            return;
        }
        ListTag list = new ListTag();
        // Every element is written, but offset(helmet) reads back at most three.
        for (float value : offset) list.add(FloatTag.valueOf(value));
        StackData.edit(helmet, tag -> tag.put(OFFSET, list));
    }

    private static ItemStack read(ItemStack helmet, String key) {
        return StackData.fitted(helmet, key);
    }

    private static boolean has(ItemStack helmet, String key) {
        return StackData.hasFitted(helmet, key);
    }

    private static void write(ItemStack helmet, String key, ItemStack value) {
        StackData.setFitted(helmet, key, value);
    }
}
