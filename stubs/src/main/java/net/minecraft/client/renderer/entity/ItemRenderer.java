// Stand-in for Minecraft's ItemRenderer (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.joml.Matrix4f;

/**
 * Draws item stacks. There are no baked item models here: each draw is recorded in drawn()
 * (the last 256). As in the game, an item is drawn by its custom renderer only when its model
 * ({@code models/item/<id>.json} in the client's resources, read through its parents) is
 * "builtin/entity"; any other model, or none, is the plain model, which draws nothing here.
 */
public class ItemRenderer {
    public static final ResourceLocation ENCHANTED_GLINT_ITEM = ResourceLocation.withDefaultNamespace("textures/misc/enchanted_glint_item.png");
    private final BlockEntityWithoutLevelRenderer blockEntityRenderer =
            new BlockEntityWithoutLevelRenderer(new BlockEntityRenderDispatcher(), new EntityModelSet());
    private final List<Drawn> drawn = new ArrayList<>();

    public List<Drawn> drawn() {
        return drawn;
    }

    public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                             PoseStack poseStack, MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
        render(stack, context, leftHand, poseStack, buffers, light, overlay);
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack,
                             MultiBufferSource buffers, Level level, int seed) {
        render(stack, context, false, poseStack, buffers, light, overlay);
    }

    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
                       MultiBufferSource buffers, int light, int overlay) {
        if (stack.isEmpty()) return;
        if (drawn.size() >= 256) drawn.remove(0);
        drawn.add(new Drawn(stack, context, leftHand, new Matrix4f(poseStack.last().pose()), light, overlay));
        if (!builtInEntity(stack, context)) return;
        BlockEntityWithoutLevelRenderer custom = IClientItemExtensions.of(stack.getItem()).getCustomRenderer();
        if (custom != null && custom != blockEntityRenderer) {
            poseStack.pushPose();
            // Custom renderers draw in a unit block whose corner is at the origin; centre it.
            poseStack.translate(-0.5f, -0.5f, -0.5f);
            custom.renderByItem(stack, context, poseStack, buffers, light, overlay);
            poseStack.popPose();
        }
    }

    /**
     * Whether the stack's model for a context ends at "builtin/entity": follows "parent", and for
     * NeoForge's separate_transforms the context's perspective (else "base"). A missing file ends
     * the walk, as the game's missing model would.
     */
    private static boolean builtInEntity(ItemStack stack, ItemDisplayContext context) {
        ResourceLocation builtIn = ResourceLocation.withDefaultNamespace("builtin/entity");
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The model files name perspectives as the game serialises contexts: thirdperson_righthand, gui.
        String perspective = context.name().toLowerCase(Locale.ROOT).replace("_person_", "person_").replace("_hand", "hand");
        JsonObject model = read(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "models/item/" + id.getPath() + ".json"));
        // The depth cap stops a parent loop, which the game reports as a broken model.
        for (int depth = 0; model != null && depth < 32; depth++) {
            if (model.get("perspectives") instanceof JsonObject views && views.get(perspective) instanceof JsonObject view) {
                model = view;
            } else if (model.get("base") instanceof JsonObject base) {
                model = base;
            } else if (model.has("parent")) {
                ResourceLocation at = ResourceLocation.parse(model.get("parent").getAsString());
                if (at.equals(builtIn)) return true;
                model = read(ResourceLocation.fromNamespaceAndPath(at.getNamespace(), "models/" + at.getPath() + ".json"));
            } else {
                return false;
            }
        }
        return false;
    }

    private static JsonObject read(ResourceLocation file) {
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(file);
        if (resource.isEmpty()) return null;
        try (Reader reader = resource.get().openAsReader()) {
            JsonElement json = JsonParser.parseReader(reader);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The buffer for a type, also feeding the glint buffer when the stack has foil. */
    public static VertexConsumer getFoilBuffer(MultiBufferSource buffers, RenderType type, boolean isItem, boolean glint) {
        VertexConsumer base = buffers.getBuffer(type);
        return glint ? new Both(buffers.getBuffer(RenderType.glint()), base) : base;
    }

    /** One item drawn: the stack, how, and the pose matrix at the time. */
    public record Drawn(ItemStack stack, ItemDisplayContext context, boolean leftHand, Matrix4f pose, int light, int overlay) {}

    /** Sends every call to two consumers. */
    private record Both(VertexConsumer a, VertexConsumer b) implements VertexConsumer {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            a.addVertex(x, y, z);
            b.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int bl, int al) {
            a.setColor(r, g, bl, al);
            b.setColor(r, g, bl, al);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            a.setUv(u, v);
            b.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            a.setUv1(u, v);
            b.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            a.setUv2(u, v);
            b.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            a.setNormal(x, y, z);
            b.setNormal(x, y, z);
            return this;
        }
    }
}
