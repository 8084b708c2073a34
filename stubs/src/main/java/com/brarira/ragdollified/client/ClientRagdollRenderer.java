// Stand-in for Ragdollified's ClientRagdollRenderer (the mod isn't available here): only the members FracturePoint's mixin targets, plain working behaviour.
package com.brarira.ragdollified.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.common.Mod;

/** Draws ragdolls. */
@Mod("ragdollified")
public final class ClientRagdollRenderer {
    public static void renderPlayerBody(PoseStack pose, MultiBufferSource buffers, int light) {
    }

    public static void renderMobRagdoll(Entity entity, PoseStack pose, MultiBufferSource buffers, int light) {
    }
}
