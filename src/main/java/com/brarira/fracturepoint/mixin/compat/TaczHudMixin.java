package com.brarira.fracturepoint.mixin.compat;

import com.brarira.fracturepoint.compat.tacz.TaczAmmo;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.gameplay.ClientAmmoCount;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the player's pouch ammo to the count returned by
 * {@code ClientAmmoCount.get}, capped at 9999, when the gun checks ammo and
 * doesn't use dummy ammo. Applied only on TACZ 1.2.0 and newer (see
 * {@link OptionalMixinPlugin}).
 */
@Mixin(value = ClientAmmoCount.class, remap = false)
public class TaczHudMixin {

    @Inject(method = "get", at = @At("RETURN"), cancellable = true, remap = false)
    private static void fracturepoint$countPouchAmmo(LocalPlayer player, ItemStack weapon, IGun iGun, CallbackInfoReturnable<Integer> cir) {
        // Guns that skip the ammo check or use dummy ammo keep TACZ's count.
        if (!IGunOperator.fromLivingEntity(player).needCheckAmmo() || iGun.useDummyAmmo(weapon)) {
            return;
        }
        int pouch = TaczAmmo.count(player, weapon);
        if (pouch > 0) {
            // For example, 9990 plus 30 pouch rounds shows 9999.
            cir.setReturnValue(Math.min(cir.getReturnValue() + pouch, 9999));
        }
    }
}
