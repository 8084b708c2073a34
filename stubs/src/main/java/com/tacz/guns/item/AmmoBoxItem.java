// Stand-in for TACZ's AmmoBoxItem (TACZ isn't available here): a box whose ammo id and count are in custom data.
package com.tacz.guns.item;

import com.tacz.guns.api.item.IAmmoBox;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Holds "AmmoCount" rounds of the ammo named by "AmmoId". */
public class AmmoBoxItem extends Item implements IAmmoBox {
    public AmmoBoxItem() {
        super(new Properties().stacksTo(1));
    }

    private static CompoundTag data(ItemStack box) {
        return box.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    @Override
    public ResourceLocation getAmmoId(ItemStack box) {
        String id = data(box).getString("AmmoId");
        return id.isEmpty() ? null : ResourceLocation.parse(id);
    }

    @Override
    public void setAmmoId(ItemStack box, ResourceLocation ammoId) {
        CustomData.update(DataComponents.CUSTOM_DATA, box, tag -> tag.putString("AmmoId", ammoId.toString()));
    }

    @Override
    public int getAmmoCount(ItemStack box) {
        return data(box).getInt("AmmoCount");
    }

    @Override
    public void setAmmoCount(ItemStack box, int count) {
        CustomData.update(DataComponents.CUSTOM_DATA, box, tag -> tag.putInt("AmmoCount", Math.max(0, count)));
    }
}
