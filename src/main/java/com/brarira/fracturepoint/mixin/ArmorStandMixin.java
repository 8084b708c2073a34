/*
 * Hooks the start of ArmorStand.hurt to pass the stand and damage source to BulletHoles; it never
 * cancels, so vanilla damage handling continues unchanged.
 */
package com.brarira.fracturepoint.mixin;

import com.brarira.fracturepoint.gear.BulletHoles;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ArmorStand.class)
public abstract class ArmorStandMixin {

    /**
     * At HEAD this runs before vanilla's own checks, so it also sees hits that vanilla may then
     * ignore.
     */
    @Inject(method = "hurt", at = @At("HEAD"))
    private void fracturepoint$bulletHoles(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        BulletHoles.onArmorStandHurt((ArmorStand) (Object) this, source);
    }
}
