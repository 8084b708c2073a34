// Stand-in for Minecraft's BufferUploader (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.ShaderInstance;

/** Records each mesh drawn and the shader set at the time (the last 256 draws are kept). */
public final class BufferUploader {
    private static final List<Draw> DRAWN = new ArrayList<>();

    public static void drawWithShader(MeshData mesh) {
        if (DRAWN.size() >= 256) DRAWN.remove(0);
        DRAWN.add(new Draw(RenderSystem.getShader(), mesh));
    }

    /** The draws recorded, oldest first. */
    public static List<Draw> drawn() {
        return DRAWN;
    }

    /** One draw call. */
    public record Draw(ShaderInstance shader, MeshData mesh) {}
}
