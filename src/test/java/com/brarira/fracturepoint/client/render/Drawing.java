package com.brarira.fracturepoint.client.render;

import com.brarira.fracturepoint.TestWorld;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** What the rendering tests share: pack items, players the client sees, and one recorded draw. */
final class Drawing {
    static final ResourceLocation GEAR = ResourceLocation.parse("fptest:textures/gear.png");
    private static int players;

    private Drawing() {
    }

    static ItemStack item(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    /** A new player in the client's level, facing +Z (remove it with level.removeEntity). */
    static RemotePlayer player() {
        Minecraft mc = TestWorld.client();
        RemotePlayer player = new RemotePlayer(mc.level, new GameProfile(UUID.randomUUID(), "Seen" + ++players));
        mc.level.addFreshEntity(player);
        return player;
    }

    /** The entity drawn by its renderer at the origin, as the level renderer draws it. */
    static MultiBufferSource.BufferSource draw(Entity entity) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0, 0, 0, 0, 0, new PoseStack(), buffers, 0xF000F0);
        return buffers;
    }

    /** The stack drawn by the item renderer in a context. */
    static MultiBufferSource.BufferSource draw(ItemStack stack, ItemDisplayContext context) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        Minecraft.getInstance().getItemRenderer().render(stack, context, false, new PoseStack(), buffers, 0xF000F0, 0);
        return buffers;
    }

    /** The vertices recorded for a render type (none if it wasn't asked for). */
    static List<BufferBuilder.Vertex> vertices(MultiBufferSource.BufferSource buffers, RenderType type) {
        BufferBuilder buffer = buffers.buffers().get(type);
        return buffer == null ? List.of() : buffer.vertices();
    }

    static List<BufferBuilder.Vertex> armor(MultiBufferSource.BufferSource buffers) {
        return vertices(buffers, RenderType.armorCutoutNoCull(GEAR));
    }
}
