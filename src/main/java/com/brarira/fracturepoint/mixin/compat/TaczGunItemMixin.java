/*
 * Runs after TACZ's canReload and can only turn false into true. It stops early when TACZ allows
 * the reload, the shooter isn't a player, the gun id has no common index, or the magazine already
 * holds its attachment-adjusted capacity; only then does TaczAmmo decide.
 */
package com.brarira.fracturepoint.mixin.compat;

import com.brarira.fracturepoint.compat.tacz.TaczAmmo;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.util.AttachmentDataUtils;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Counts the shooter's pouches toward reloadability: when TACZ says a player's
 * gun can't reload, it still can if the magazine isn't full and the pouches
 * hold matching ammo.
 */
@Mixin(AbstractGunItem.class)
public class TaczGunItemMixin {

    @Inject(method = "canReload", at = @At("RETURN"), cancellable = true, remap = false)
    private void fracturepoint$reloadFromPouches(LivingEntity shooter, ItemStack gunItem, CallbackInfoReturnable<Boolean> cir) {
        if (Boolean.TRUE.equals(cir.getReturnValue()) || !(shooter instanceof Player player)) {
            return;
        }
        // Casting through Object reaches the target class's own methods.
        AbstractGunItem self = (AbstractGunItem) (Object) this;
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(self.getGunId(gunItem)).orElse(null);
        if (index == null) {
            return;
        }
        int maxAmmo = AttachmentDataUtils.getAmmoCountWithAttachment(gunItem, index.getGunData());
        // Example: with a capacity of 30, 30 loaded keeps false, while 29 loaded goes on to the
        // pouch check, since a full magazine has nothing to reload.
        if (self.getCurrentAmmoCount(gunItem) >= maxAmmo) {
            return;
        }
        if (TaczAmmo.has(player, gunItem)) {
            cir.setReturnValue(true);
        }
    }
}
