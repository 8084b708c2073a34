// Stand-in for Minecraft's MultiBufferSource (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Hands out the vertex consumer for a render type. */
@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * One recording buffer per render type until the batch ends; ended batches are kept in drawn()
     * (the last 512) so what was drawn can be read back.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();
        private final List<Batch> drawn = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return building.computeIfAbsent(type, t -> new BufferBuilder(t.mode(), t.format()));
        }

        /** The buffers of the batch in progress, by render type. */
        public Map<RenderType, BufferBuilder> buffers() {
            return building;
        }

        public void endBatch() {
            for (RenderType type : List.copyOf(building.keySet())) endBatch(type);
        }

        public void endBatch(RenderType type) {
            BufferBuilder buffer = building.remove(type);
            MeshData mesh = buffer == null ? null : buffer.build();
            if (mesh == null) return;
            if (drawn.size() >= 512) drawn.remove(0);
            // A batch is drawn between its type's state setup and clear, as the game draws it.
            type.setupRenderState();
            drawn.add(new Batch(type, mesh));
            type.clearRenderState();
        }

        /** One ended batch. */
        public record Batch(RenderType type, MeshData mesh) {}
    }
}
