/*
 * A Mixin accessor that exposes PostChain's private passes list; it returns the chain's own list,
 * not a copy.
 */
package com.brarira.fracturepoint.mixin.client;

import java.util.List;

import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PostChain.class)
public interface PostChainAccessor {

    @Accessor("passes")
    List<PostPass> fracturepoint$passes();
}
