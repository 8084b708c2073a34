package com.brarira.fracturepoint.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.brarira.fracturepoint.FracturePoint;
import com.brarira.fracturepoint.client.vision.VisionClient;
import com.brarira.fracturepoint.item.PatchItem;
import com.brarira.fracturepoint.pack.ArmorDefinition;
import com.brarira.fracturepoint.pack.GoggleDefinition;
import com.brarira.fracturepoint.pack.PatchDefinition;
import com.brarira.fracturepoint.pack.TubeGlow;
import com.brarira.fracturepoint.pack.VisionDefinition;
import com.brarira.packengine.client.armor.ArmorBonePose;
import com.brarira.packengine.client.geo.GeoAssets;
import com.brarira.packengine.client.geo.GeoMeshRenderer;
import com.brarira.packengine.engine.anim.BonePose;
import com.brarira.packengine.engine.geo.GeoBone;
import com.brarira.packengine.engine.geo.GeoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Draws pack models attached to armor bones — helmet goggles, visor accessories and
 * patches — plus the emissive lens glow.
 */
public final class Attachments {
    private Attachments() {}

    /** Euler degrees per axis, applied Z, then Y, then X; Y and X are negated. */
    public static void rotate(PoseStack pose, float[] degrees) {
        if (degrees == null) return;
        if (degrees[2] != 0) pose.mulPose(Axis.ZP.rotationDegrees(degrees[2]));
        if (degrees[1] != 0) pose.mulPose(Axis.YP.rotationDegrees(-degrees[1]));
        if (degrees[0] != 0) pose.mulPose(Axis.XP.rotationDegrees(-degrees[0]));
    }

    public static void translatePixels(PoseStack pose, float[] pixels) {
        // Pack pixels to blocks, with X mirrored: {4, 2, 0} becomes (-0.25, 0.125, 0).
        if (pixels != null) pose.translate(-pixels[0] / 16F, pixels[1] / 16F, pixels[2] / 16F);
    }

    /**
     * Draws the goggle model on the posed armor bone, through the mount's offset and
     * rotation and centered on the model's mount bone.
     *
     * @param lowered non-null while the goggles are being lowered onto the eyes, about
     *     their own pivot.
     * @param down 0 = raised; 1 = fully lowered.
     */
    public static void drawGoggles(ArmorBonePose mount, ArmorDefinition.GoggleMount mountSpec, float[] mountOffset, boolean flipped, ResourceLocation model, ResourceLocation texture, String mountBone, GoggleDefinition.@Nullable Lowered lowered, float down, @Nullable BonePose pose, MultiBufferSource buffers, int light) {
        GeoModel geo = GeoAssets.model(model);
        if (geo == null || texture == null) return;
        PoseStack seat = goggleStack(mount, mountSpec, mountOffset, flipped, geo, mountBone, lowered, down);
        GeoMeshRenderer.render(geo, pose, seat, buffers.getBuffer(RenderType.armorCutoutNoCull(texture)), light, OverlayTexture.NO_OVERLAY, 1, 1, 1, 1, null);
    }

    /**
     * Draws an accessory model on the mount. The hinge bone is tilted by {@code open}
     * degrees about its pivot, and the lamp bone's matrix is handed to {@code lampSink}
     * when one is given.
     */
    public static void drawAccessory(ArmorBonePose mount, ResourceLocation model, ResourceLocation texture, String mountBone, String hinge, float open, String lampBone, @Nullable Consumer<Matrix4f> lampSink, MultiBufferSource buffers, int light) {
        GeoModel geo = GeoAssets.model(model);
        if (geo == null || texture == null) return;
        PoseStack seat = accessoryStack(mount, geo, mountBone);
        GeoMeshRenderer.render(geo, (BonePose) null, seat, buffers.getBuffer(RenderType.armorCutoutNoCull(texture)), light, OverlayTexture.NO_OVERLAY, 1, 1, 1, 1, tiltHook(hinge, open, lampBone, lampSink));
    }

    /**
     * The visor-accessory seat: the mount pivot moved to the model's mount bone — no
     * offset, no rotation, no flip.
     */
    public static PoseStack accessoryStack(ArmorBonePose mount, GeoModel geo, String mountBone) {
        PoseStack seat = mount.atPivot();
        // A blank or unknown bone name leaves the seat at the mount pivot.
        GeoBone anchor = mountBone.isBlank() ? null : geo.bone(mountBone);
        // The negated pivot puts the model's mount bone on the mount pivot.
        if (anchor != null) seat.translate(-anchor.pivotX / 16F, -anchor.pivotY / 16F, -anchor.pivotZ / 16F);
        return seat;
    }

    /** The tilt: open degrees about the hinge bone's pivot and nothing else. */
    public static GeoMeshRenderer.@Nullable BoneHook tiltHook(String hinge, float open) {
        return tiltHook(hinge, open, "", null);
    }

    /**
     * Tiltable accessory: the hinge bone tilts about its pivot; optionally the lamp
     * bone's matrix is captured. The tilt axis is local +X with the rest rotations of
     * the bone and its parents undone.
     */
    public static GeoMeshRenderer.@Nullable BoneHook tiltHook(String hinge, float open, String lampBone, @Nullable Consumer<Matrix4f> lampSink) {
        // With no tilt and no lamp sink there is no hook, so the renderer runs unhooked.
        boolean tilting = open != 0 && !hinge.isBlank();
        if (!tilting && lampSink == null) return null;
        return (model, index, pose) -> {
            GeoBone bone = model.bone(index);
            if (tilting && bone.name.equals(hinge)) {
                Quaternionf world = new Quaternionf();
                // Walks from the bone to the root (parent < 0); premul leaves the root's rest
                // rotation outermost.
                for (GeoBone b = bone; b != null; b = b.parent >= 0 ? model.bone(b.parent) : null)
                    world.premul(new Quaternionf().rotationZYX(b.rotZ, b.rotY, b.rotX));
                // The conjugate undoes that combined rest rotation, so the tilt turns about +X as
                // the unrotated model sees it.
                Vector3f axis = world.conjugate().transform(new Vector3f(1, 0, 0)).normalize();
                // Translate to the pivot, rotate, then translate back, so the hinge turns about
                // its pivot rather than the origin.
                pose.translate(bone.pivotX / 16F, bone.pivotY / 16F, bone.pivotZ / 16F);
                pose.mulPose(new Quaternionf().rotationAxis((float) Math.toRadians(open), axis));
                pose.translate(-bone.pivotX / 16F, -bone.pivotY / 16F, -bone.pivotZ / 16F);
            }
            // A copy, because the pose stack keeps changing after this bone; it is taken after any
            // tilt applied at this bone.
            if (lampSink != null && bone.name.equals(lampBone)) lampSink.accept(new Matrix4f(pose.last().pose()));
            return bone.neverRender ? 1 : 0;
        };
    }

    /**
     * The goggle glow pass: emissive lens planes. Returns each lens's anchor as
     * (position, direction).
     */
    public static List<float[]> drawGoggleGlow(ArmorBonePose mount, ArmorDefinition.GoggleMount mountSpec, float[] mountOffset, boolean flipped, ResourceLocation model, String mountBone, GoggleDefinition.@Nullable Lowered lowered, float down, @Nullable BonePose pose, TubeGlow glow, int argb, MultiBufferSource buffers) {
        GeoModel geo = GeoAssets.model(model);
        // A missing model draws nothing and yields no anchors.
        if (geo == null) return List.of();
        PoseStack seat = goggleStack(mount, mountSpec, mountOffset, flipped, geo, mountBone, lowered, down);
        return drawGlow(seat, geo, -1, pose, glow, argb, buffers);
    }

    /**
     * Every goggle transform through the mount bone — shared by the model pass and the
     * glow pass so the glow lands on the lenses.
     */
    private static PoseStack goggleStack(ArmorBonePose mount, ArmorDefinition.GoggleMount mountSpec, float[] mountOffset, boolean flipped, GeoModel geo, String mountBone, GoggleDefinition.@Nullable Lowered lowered, float down) {
        PoseStack seat = mount.atPivot();
        translatePixels(seat, mountOffset);
        rotate(seat, mountSpec.rotation());
        // The flip rotation is skipped for goggles that lower.
        if (flipped && lowered == null) rotate(seat, mountSpec.flipRotation());
        GeoBone anchor = mountBone.isBlank() ? null : geo.bone(mountBone);
        if (anchor != null) seat.translate(-anchor.pivotX / 16F, -anchor.pivotY / 16F, -anchor.pivotZ / 16F);
        // Lowering: a slide along the offset plus an arc peaking halfway, and a turn
        // about the lowered pivot.
        if (lowered != null && down > 0) {
            // The arc is 0 at down 0 and 1, and peaks at 1 when down is 0.5; there the slide is
            // half the offset plus the full arc vector.
            float arc = (float) Math.sin(Math.PI * down);
            float[] offset = new float[3], turn = new float[3], pivot = new float[3];
            for (int i = 0; i < 3; i++) {
                offset[i] = lowered.offset()[i] * down + lowered.arc()[i] * arc;
                turn[i] = lowered.rotation()[i] * down;
                pivot[i] = -lowered.pivot()[i];
            }
            translatePixels(seat, offset);
            // Same pivot sandwich as the tilt: move to the lowered pivot, turn, move back.
            translatePixels(seat, lowered.pivot());
            rotate(seat, turn);
            translatePixels(seat, pivot);
        }
        return seat;
    }

    public static List<float[]> drawBoneGlow(ArmorBonePose bone, @Nullable GeoModel model, TubeGlow glow, int argb, MultiBufferSource buffers) {
        PoseStack seat = bone.atPivot();
        GeoBone b = bone.bone();
        // Centres the seat on the bone's own pivot.
        seat.translate(-b.pivotX / 16F, -b.pivotY / 16F, -b.pivotZ / 16F);
        return drawGlow(seat, model, model == null ? -1 : b.index, null, glow, argb, buffers);
    }

    /** The lens pass with the seat handed over — for light whose bone belongs to another model. */
    public static List<float[]> drawGlowAt(PoseStack seat, GeoModel model, int bone, @Nullable BonePose pose, TubeGlow glow, int argb, MultiBufferSource buffers) {
        return drawGlow(seat, model, bone, pose, glow, argb, buffers);
    }

    private static List<float[]> drawGlow(PoseStack seat, @Nullable GeoModel model, int rootBone, @Nullable BonePose settled, TubeGlow glow, int argb, MultiBufferSource buffers) {
        VertexConsumer vc = buffers.getBuffer(RenderType.eyes(LENS_GLOW));
        // Intensity is boosted 1.6 times and capped at 1: 0.5 gives 0.8, while 0.7 gives 1.12 and
        // is capped to 1.
        float in = Math.min(1, glow.intensity() * 1.6F);
        // Alpha is ignored; 0xFF8000 at full intensity gives (1, 0.5, 0).
        float er = (argb >> 16 & 255) / 255F * in, eg = (argb >> 8 & 255) / 255F * in, eb = (argb & 255) / 255F * in;
        Matrix4f m = seat.last().pose();

        List<float[]> faces = LensGlow.faces(model, rootBone, settled, glow);
        List<float[]> anchors = new ArrayList<>();
        // The seat's +Z is the forward direction given to every anchor; a near-zero length is left
        // unnormalized to avoid dividing by zero.
        Vector3f fwd = m.transformDirection(new Vector3f(0, 0, 1));
        if (fwd.lengthSquared() > 1e-8F) fwd.normalize();
        // Each face holds 12 floats: four corners of x, y and z in the seat frame.
        for (float[] face : faces) {
            // Both windings, so the plane shows from either side.
            emitter(vc, m, face, 0, 0, 0, er, eg, eb);
            emitter(vc, m, face, 1, 1, 0, er, eg, eb);
            emitter(vc, m, face, 2, 1, 1, er, eg, eb);
            emitter(vc, m, face, 3, 0, 1, er, eg, eb);
            emitter(vc, m, face, 3, 0, 1, er, eg, eb);
            emitter(vc, m, face, 2, 1, 1, er, eg, eb);
            emitter(vc, m, face, 1, 1, 0, er, eg, eb);
            emitter(vc, m, face, 0, 0, 0, er, eg, eb);
        }
        for (float[] lens : glow.lenses()) {
            // Lens pixels to blocks in the seat frame: {-,+,+}.
            Vector3f anchor = m.transformPosition(new Vector3f(-lens[0] / 16F, lens[1] / 16F, lens[2] / 16F));
            // Each anchor is 6 floats: seat position, then forward direction.
            anchors.add(new float[]{anchor.x, anchor.y, anchor.z, fwd.x, fwd.y, fwd.z});
        }
        return anchors;
    }

    private static void emitter(VertexConsumer vc, Matrix4f m, float[] quad, int corner, float u, float v, float r, float g, float b) {
        Vector4f p = m.transform(new Vector4f(quad[corner * 3], quad[corner * 3 + 1], quad[corner * 3 + 2], 1));
        // Glow vertices are full bright with a fixed (0, 0, -1) normal.
        vc.addVertex(p.x(), p.y(), p.z(), argb(r, g, b), u, v, OverlayTexture.NO_OVERLAY, 0xF000F0, 0, 0, -1);
    }

    // --- patches ------------------------------------------------------------
    private static final ResourceLocation IR_HALO = FracturePoint.id("textures/misc/ir_halo.png");
    /**
     * 0.09375 blocks is 1.5 pixels.
     */
    private static final float HALO_SPILL = 0.09375F; // halo reach past the patch edge, blocks

    private static final ResourceLocation LENS_GLOW = FracturePoint.id("textures/misc/lens_glow.png");

    /** A face-on textured patch on a mount bone. */
    public static void drawPatch(ArmorBonePose bone, PatchPlacement.Spot spot, ItemStack patch, MultiBufferSource buffers, int light) {
        if (!(patch.getItem() instanceof PatchItem patchItem)) return;
        ResourceLocation texture = PatchTextures.texture(patch);
        if (texture == null) return;
        PatchDefinition definition = patchItem.definition();
        // An infrared patch shines while night vision or digital vision is on.
        boolean infrared = definition.infrared() && (VisionClient.isOnKind(VisionDefinition.Kind.NIGHT_VISION) || VisionClient.isOnKind(VisionDefinition.Kind.DIGITAL));
        // Glowing or shining patches draw full bright; others take the world light.
        int lit = definition.glow() || infrared ? 0xF000F0 : light;
        PoseStack m = bone.atPivot();
        // The spot frame is applied after the bone pivot, so the patch rides the bone.
        Matrix4f frame = new Matrix4f(m.last().pose()).mul(spot.frame());
        Matrix3f n = new Matrix3f(m.last().normal()).mul(new Matrix3f(spot.frame()));
        // The patch faces local -Z, matching the negative offsets the infrared layers use to sit
        // in front.
        Vector3f facing = n.transform(new Vector3f(0, 0, -1)).normalize();
        float w = spot.halfWidth(), h = spot.halfHeight();
        VertexConsumer normal = buffers.getBuffer(RenderType.armorCutoutNoCull(texture));
        quad(normal, frame, facing, w, h, 0, 1, lit);
        if (infrared) {
            // The same quad twice through the backlight channel, nudged forward.
            VertexConsumer ir = buffers.getBuffer(BacklightType.onModel(texture));
            // Each layer sits slightly further forward (-0.00025, -0.0005, then -0.00075 for the
            // halo) so no two layers share a depth and flicker.
            quad(ir, frame, facing, w, h, -0.25F / 1000, 1, 0xF000F0);
            quad(ir, frame, facing, w, h, -0.5F / 1000, 1, 0xF000F0);
            // A dimmer halo past the patch edge.
            VertexConsumer halo = buffers.getBuffer(BacklightType.onModel(IR_HALO));
            // The halo is 1.5 pixels wider on every side and drawn at 0.55 shade.
            quad(halo, frame, facing, w + HALO_SPILL, h + HALO_SPILL, -0.75F / 1000, 0.55F, 0xF000F0);
        }
    }

    private static void quad(VertexConsumer vc, Matrix4f frame, Vector3f normal, float w, float h, float offset, float shade, int light) {
        // The patch faces local -Z, so local +X is on the viewer's left: UV (0,0) goes at +X, top.
        vertex(vc, frame, normal, -w, h, offset, 1, 0, shade, light);
        vertex(vc, frame, normal, w, h, offset, 0, 0, shade, light);
        vertex(vc, frame, normal, w, -h, offset, 0, 1, shade, light);
        vertex(vc, frame, normal, -w, -h, offset, 1, 1, shade, light);
    }

    private static int argb(float r, float g, float b) {
        // Alpha is always opaque; channels above 1 are capped.
        return FastColor.ARGB32.colorFromFloat(1, Math.min(1, r), Math.min(1, g), Math.min(1, b));
    }

    private static void vertex(VertexConsumer vc, Matrix4f frame, Vector3f normal, float x, float y, float z, float u, float v, float shade, int light) {
        Vector4f p = frame.transform(new Vector4f(x, y, z, 1));
        vc.addVertex(p.x(), p.y(), p.z(), argb(shade, shade, shade), u, v, OverlayTexture.NO_OVERLAY, light, normal.x(), normal.y(), normal.z());
    }
}
