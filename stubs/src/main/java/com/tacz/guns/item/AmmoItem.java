// Stand-in for TACZ's AmmoItem (TACZ isn't available here): loose rounds whose ammo id is in custom data.
package com.tacz.guns.item;

import com.tacz.guns.api.item.IAmmo;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Rounds of the ammo named by the stack's "AmmoId". */
public class AmmoItem extends Item implements IAmmo {
    public AmmoItem() {
        super(new Properties());
    }

    @Override
    public ResourceLocation getAmmoId(ItemStack ammo) {
        String id = ammo.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getString("AmmoId");
        return id.isEmpty() ? null : ResourceLocation.parse(id);
    }

    public void setAmmoId(ItemStack ammo, ResourceLocation ammoId) {
        CustomData.update(DataComponents.CUSTOM_DATA, ammo, tag -> tag.putString("AmmoId", ammoId.toString()));
    }
}
