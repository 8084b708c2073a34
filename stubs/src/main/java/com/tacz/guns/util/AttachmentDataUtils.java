// Stand-in for TACZ's AttachmentDataUtils (TACZ isn't available here): only the members FracturePoint uses.
package com.tacz.guns.util;

import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.world.item.ItemStack;

/** Gun stats as changed by attachments. */
public final class AttachmentDataUtils {
    /** The magazine size; there are no attachments here, so it is the gun's own. */
    public static int getAmmoCountWithAttachment(ItemStack gun, GunData data) {
        return data.getAmmoAmount();
    }
}
