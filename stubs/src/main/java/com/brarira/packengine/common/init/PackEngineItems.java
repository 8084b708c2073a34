// Stand-in for packengine's PackEngineItems (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.common.init;

import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.common.item.PackEngineItem;

import java.util.ArrayList;
import java.util.List;

/** Every armor and item the engine created from the packs, in pack order (filled in RegisterEvent(ITEM)). */
public final class PackEngineItems {
    public static final List<PackEngineArmorItem> ARMOR = new ArrayList<>();
    public static final List<PackEngineItem> ITEMS = new ArrayList<>();

    public static List<PackEngineArmorItem> getArmorItems() {
        return ARMOR;
    }

    public static List<PackEngineItem> getPackItems() {
        return ITEMS;
    }
}
