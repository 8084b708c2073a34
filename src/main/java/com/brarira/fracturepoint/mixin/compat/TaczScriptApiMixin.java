package com.brarira.fracturepoint.mixin.compat;

import com.brarira.fracturepoint.compat.tacz.TaczAmmo;
import com.brarira.fracturepoint.item.FsbShieldItem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Wires pouch ammo into TACZ's gun script API: the ammo check counts the pouches,
 * consumption takes any shortfall from them, and carrying a shield widens the
 * shot spread.
 */
@Mixin(targets = "com.tacz.guns.item.ModernKineticGunScriptAPI", remap = false)
public abstract class TaczScriptApiMixin {

    @Shadow
    protected abstract LivingEntity getShooter();

    @Shadow
    protected abstract ItemStack getItemStack();

    // A player with matching ammo in the pouches has ammo to consume.
    @Inject(method = "hasAmmoToConsume", at = @At("HEAD"), cancellable = true, remap = false)
    private void fracturepoint$hasPouchAmmo(CallbackInfoReturnable<Boolean> cir) {
        ItemStack weapon = getItemStack();
        // The HEAD cancel skips TACZ's check only when the pouches have ammo; otherwise TACZ's own
        // check still runs.
        if (getShooter() instanceof Player player && weapon != null && TaczAmmo.has(player, weapon)) {
            cir.setReturnValue(true);
        }
    }

    // Whatever the inventory couldn't supply is pulled from the pouches, and the
    // returned count includes what was taken from them.
    @Inject(method = "consumeAmmoFromPlayer", at = @At("RETURN"), cancellable = true, remap = false)
    private void fracturepoint$consumeFromPouches(int neededAmount, CallbackInfoReturnable<Integer> cir) {
        int consumedFromInventory = cir.getReturnValue();
        ItemStack weapon = getItemStack();
        // Nothing is pulled when the inventory covered the need, nothing was needed, there is no
        // weapon, or the shooter isn't a player.
        if (consumedFromInventory >= neededAmount || neededAmount <= 0 || weapon == null || !(getShooter() instanceof Player player)) {
            return;
        }
        // For example, a need of 30 with 12 from the inventory asks the pouches for 18. If they
        // give 10, the result is 22.
        int extra = TaczAmmo.extract(player, weapon, neededAmount - consumedFromInventory);
        if (extra > 0) {
            cir.setReturnValue(consumedFromInventory + extra);
        }
    }

    // While the shooter carries a shield, the second argument of the Math.max call
    // in shootOnce is widened to 1.6x + 0.35, loosening the shot spread.
    @ModifyArg(method = "shootOnce", remap = false, at = @At(value = "INVOKE", target = "Ljava/lang/Math;max(FF)F", remap = false), index = 1)
    private float fracturepoint$shieldSpread(float minInaccuracyModify) {
        LivingEntity shooter = getShooter();
        // Without a shooter or a carried shield, TACZ's value passes through.
        if (shooter == null || FsbShieldItem.carried(shooter).isEmpty()) {
            return minInaccuracyModify;
        }
        // For example, 0.5 becomes 1.15.
        return minInaccuracyModify * 1.6F + 0.35F;
    }
}
