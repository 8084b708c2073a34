// Stand-in for Minecraft's RenderTarget (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.TextureUtil;

/** A framebuffer of a given size; nothing is drawn into it here. */
public class RenderTarget {
    public int width;
    public int height;
    public int frameBufferId = TextureUtil.generateTextureId();

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void bindWrite(boolean setViewport) {
    }
}
