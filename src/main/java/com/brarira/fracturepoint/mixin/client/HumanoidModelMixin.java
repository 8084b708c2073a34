package com.brarira.fracturepoint.mixin.client;

import com.brarira.fracturepoint.client.render.ShieldLayer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Poses the shield arm and the lamp reach once the game has set its own arm poses. */
@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin {

    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void fracturepoint$poseArms(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                        float netHeadYaw, float headPitch, CallbackInfo ci) {
        // The renderers pass the tick count plus the partial tick as the age.
        ShieldLayer.pose(entity, (HumanoidModel<?>) (Object) this, ageInTicks - entity.tickCount);
    }
}
