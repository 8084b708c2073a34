/*
 * Builds clickable highlight regions for gear parts on a previewed armour stand and paints them
 * over the bench screen. Each frame, begin stores the stand, the edit slots, the mouse state and
 * the carried item. While the stand's own armour renders, collect traces goggles, filter,
 * accessories and patches into screen-space quads, picks the hovered part and fixes each part's
 * colours. render then rasterises those quads into pixel runs. All state is static and shared by
 * these calls, so begin must come before collect, and end stops further capture.
 */
package com.brarira.fracturepoint.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.brarira.fracturepoint.pack.AccessoryDefinition;
import com.brarira.fracturepoint.pack.GoggleDefinition;
import com.brarira.fracturepoint.pack.PackContent;
import com.brarira.fracturepoint.workstation.GearEditSlots;
import com.brarira.packengine.client.armor.ArmorBonePose;
import com.brarira.packengine.engine.anim.BonePose;
import com.brarira.packengine.pack.definition.ArmorDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class BenchPreview {
    /**
     * Plain RGB colours with no alpha; argb adds an alpha each time one is used.
     */
    public static final int HOVER = 0x5BE37E;
    public static final int SELECTED = 0xC9AA6B;
    private static final int BLOCKED = 0xE0675B;
    /**
     * The stand being previewed; capturing compares against it by reference, and null means no
     * capture is running.
     */
    private static @Nullable LivingEntity entity;
    /**
     * The mouse position in the same GUI units as the quads' x and y, which hit tests against
     * directly.
     */
    private static double mouseX, mouseY;
    private static boolean mouseInside;
    private static ItemStack carried = ItemStack.EMPTY;
    /**
     * Part numbers supplied by the caller; -1 matches no part.
     */
    private static int selected = -1, pointed = -1;
    private static @Nullable com.brarira.fracturepoint.workstation.GearEditSlots edit;
    private static final List<Spot> spots = new ArrayList<>();
    /**
     * Recorded for each placed patch before the fit check, so a patch with no room still has its
     * bone frame; only begin clears it.
     */
    private static final Map<Integer, Matrix4f> patchBones = new HashMap<>();    // part -> patch bone
    /**
     * Patch parts the layout reported as not fitting this frame; empty ones get no spot, and
     * filled ones are painted in the blocked colour.
     */
    private static final java.util.Set<Integer> noRoom = new java.util.HashSet<>();

    /**
     * A spot with its ARGB fill and outline; an alpha of zero in either means that layer is not
     * drawn.
     */
    private record Look(Spot spot, int fill, int line) {}

    private static final List<Look> looks = new ArrayList<>();
    private static int hovered = -1;                                                 // this frame's hovered part

    private BenchPreview() {}

    /**
     * Starts a frame: stores the inputs and drops every spot, look, patch bone and hover from the
     * last frame, so stale parts cannot be hovered or drawn.
     */
    static void begin(LivingEntity stand, com.brarira.fracturepoint.workstation.GearEditSlots slots,
                      double mx, double my, boolean inside, ItemStack held, int selectedPart, int pointedPart) {
        entity = stand;
        edit = slots;
        mouseX = mx;
        mouseY = my;
        mouseInside = inside;
        carried = held;
        selected = selectedPart;
        pointed = pointedPart;
        spots.clear();
        looks.clear();
        patchBones.clear();
        hovered = -1;
    }

    /** A pickable part region: its screen-space quads, plus screen steps along right, up and out. */
    public static final class Spot {
        public final int part;
        /**
         * Each quad is twelve floats, the x, y and z of four corners in the order they were
         * traced.
         */
        final java.util.List<float[]> quads = new java.util.ArrayList<>();
        /**
         * Screen x and y offsets for a small move along the part's axes; in this class only goggle
         * spots set all three, patch spots set right and up, and other spots leave them null.
         */
        public float[] right, up, out;

        Spot(int part) {
            this.part = part;
        }

        // highest average depth among the quads under the point, or negative infinity for a miss.
        float hit(double x, double y) {
            float best = Float.NEGATIVE_INFINITY;
            for (float[] q : quads)
                if (inside(q, x, y)) best = Math.max(best, (q[2] + q[5] + q[8] + q[11]) / 4f);
            return best;
        }
    }

    /** The bone pivot each patch spot was posed under. */
    static @Nullable Matrix4f patchBone(int part) {
        return patchBones.get(part);
    }

    /**
     * Resets picking and drawing but, unlike begin, keeps the frame inputs and the recorded patch
     * bones.
     */
    static void clear() {
        spots.clear();
        looks.clear();
        hovered = -1;
    }

    /**
     * After this, capturing returns false and collect returns at once until the next begin.
     */
    static void end() {
        entity = null;
        edit = null;
    }

    static int hovered() {
        return hovered;
    }

    /**
     * Linear search; if two spots share a part, the first one added wins.
     */
    static @Nullable Spot spot(int part) {
        for (Spot spot : spots)
            if (spot.part == part) return spot;
        return null;
    }

    // ════════════════ capture — during the wearer's own armour pass ════════════════

    public static boolean capturing(@Nullable LivingEntity wearer) {
        // Reference equality, so only the exact stand given to begin is captured.
        return entity != null && wearer == entity;
    }

    public static void collect(ArmorDefinition definition, com.brarira.fracturepoint.pack.ArmorDefinition gear,
                               ItemStack stack, Map<String, ArmorBonePose> poses, MultiBufferSource buffers) {
        // Only the piece matching the edited gear by item and components is traced; other armour
        // pieces on the stand return here.
        if (edit == null || !ItemStack.isSameItemSameComponents(stack, edit.gear())) return;

        var mount = gear.goggles();
        if (mount != null && edit.shows(GearEditSlots.GOGGLES)) {
            Spot spot = goggleSpot(mount, stack, poses);
            if (spot != null) spots.add(spot);
        }
        // Respirator: the filter bones' own cubes.
        if (gear.respirator() != null && edit.shows(GearEditSlots.FILTER)) {
            Spot spot = new Spot(GearEditSlots.FILTER);
            // Every posed filter bone adds its cubes to one shared spot, so all the bones hover
            // and highlight as a single part.
            for (String bone : gear.respirator().filterBones()) {
                ArmorBonePose pose = poses.get(bone);
                if (pose != null) boneQuads(pose, spot);
            }
            if (!spot.quads.isEmpty()) spots.add(spot);
        }

        // The base armour model, used by accessory kinds that the model's own bones carry.
        var base = com.brarira.packengine.client.geo.GeoAssets.model(definition.model());
        for (int i = 0; i < GearEditSlots.MAX_ACCESSORIES; i++) {    // accessory slots, parts 3 to 6.
            int part = GearEditSlots.FIRST_ACCESSORY + i;
            var slot = edit.accessorySlot(part);
            if (slot == null) continue;
            Spot spot = accessorySpot(part, slot, stack, poses, base);
            // Null or empty spots are dropped, so they can neither win the hover nor be drawn.
            if (spot != null && !spot.quads.isEmpty()) spots.add(spot);
        }

        // Patches — up to eight, each at the pose the patch layout gives it.
        var slots = edit.patchSlots();
        noRoom.clear();
        // The patch layout is only asked for when there are patch slots.
        var layout = slots.isEmpty() ? java.util.Map.<String, com.brarira.fracturepoint.client.render.PatchPlacement.Spot>of()
                : com.brarira.fracturepoint.client.render.PatchPlacement.layout(definition, slots, stack, entity);
        // Slots beyond MAX_PATCHES are ignored, and part numbers follow slot order from
        // FIRST_PATCH.
        for (int i = 0; i < Math.min(slots.size(), GearEditSlots.MAX_PATCHES); i++) {
            var slot = slots.get(i);
            var pose = poses.get(slot.bone());
            var placed = layout.get(slot.id());
            // A slot whose bone is not posed, or which the layout left out, gets neither a spot
            // nor a bone frame.
            if (pose == null || placed == null) continue;
            patchBones.put(GearEditSlots.FIRST_PATCH + i, new Matrix4f(pose.atPivot().last().pose()));
            // A patch that cannot fit gets no spot, unless one is already deposited there.
            if (!placed.fits()) {
                noRoom.add(GearEditSlots.FIRST_PATCH + i);
                if (edit.parts().getItem(GearEditSlots.FIRST_PATCH + i).isEmpty()) continue;
            }
            var spot = patchSpot(GearEditSlots.FIRST_PATCH + i, placed, pose);
            if (spot != null) spots.add(spot);
        }

        if (mouseInside) {                                      // hovered = the spot nearest the eye.
            float nearest = Float.NEGATIVE_INFINITY;
            for (Spot spot : spots) {
                float z = spot.hit(mouseX, mouseY);
                // The comparison is strict, so a miss at negative infinity never wins. On equal
                // depth the earlier spot keeps the hover, in the order goggles, filter,
                // accessories, patches.
                if (z > nearest) {
                    nearest = z;
                    hovered = spot.part;
                }
            }
        }
        // Decide this frame's looks now.
        looks.clear();
        // The branch order sets priority: a filled part without room is shown blocked first, then
        // hover or pointer, then selection, then a free target for the carried item, then a faint
        // fill for an empty part.
        for (Spot spot : spots) {
            boolean filled = !edit.parts().getItem(spot.part).isEmpty();
            // A target must accept the carried item, be empty and have room.
            boolean target = !carried.isEmpty() && edit.accepts(spot.part, carried) && !filled && !noRoom.contains(spot.part);
            int fill, line;
            if (filled && noRoom.contains(spot.part)) {         // filled, but no longer has room
                fill = argb(BLOCKED, spot.part == hovered ? 0.30f : 0.20f);
                line = argb(BLOCKED, 0.9f);
            } else if (spot.part == hovered || spot.part == pointed) {
                // With an empty hand, hover uses the hover colour; with a carried item, it does so
                // only on a valid target and shows the blocked colour elsewhere.
                boolean blocked = !carried.isEmpty() && !target;               // the carried item cannot go here
                int rgb = blocked ? BLOCKED : HOVER;
                fill = argb(rgb, 0.24f);
                line = argb(rgb, 1f);
            } else if (spot.part == selected) {
                fill = argb(SELECTED, 0.16f);
                line = argb(SELECTED, 0.95f);
            } else if (target) {
                fill = argb(HOVER, 0.16f);
                line = argb(HOVER, 0.55f);
            } else if (!filled) {
                fill = argb(HOVER, 0.07f);
                // A zero line has zero alpha, so drawLook skips the outline.
                line = 0;
            } else {
                continue;                                       // filled and not pointed at: no highlight
            }
            looks.add(new Look(spot, fill, line));
        }
    }

    private static int argb(int rgb, float alpha) {
        // Example: argb(HOVER, 0.24f) rounds 61.2 to 61 (0x3D), giving 0x3D5BE37E. Alpha 1 puts
        // 0xFF in the top byte and makes a negative int, which is why drawLook reads alpha with an
        // unsigned shift.
        return Math.round(alpha * 255f) << 24 | (rgb & 0xFFFFFF);
    }

    /**
     * Every look, drawn as scanline runs in real-pixel space, by scaling the pose down by the GUI scale
     * around the fills.
     */
    static void render(GuiGraphics graphics, int x0, int y0, int x1, int y1) {
        if (looks.isEmpty()) return;                                      // the colours were fixed at collect time
        // Example: at GUI scale 3, thick is floor(2.01) = 2 pixels; at scale 1 it floors to 0 and
        // is raised to 1.
        double scale = net.minecraft.client.Minecraft.getInstance().getWindow().getGuiScale();
        int thick = Math.max(1, (int) Math.floor(scale * 0.67));          // about two thirds of the GUI scale, at least one pixel
        // The clip rectangle in real pixels; low edges are floored and high edges ceiled, so
        // pixels partly inside at the border are kept.
        int cx0 = (int) Math.floor(x0 * scale), cy0 = (int) Math.floor(y0 * scale);
        int cx1 = (int) Math.ceil(x1 * scale), cy1 = (int) Math.ceil(y1 * scale);
        graphics.pose().pushPose();
        // Undoing the GUI scale lets each fill cover exactly one real pixel.
        graphics.pose().scale((float) (1.0 / scale), (float) (1.0 / scale), 1f);
        // drawManaged runs all the one-pixel-high fills before a single flush, instead of flushing
        // after each one.
        graphics.drawManaged(() -> { for (Look look : looks) drawLook(graphics, look, scale, thick, cx0, cy0, cx1, cy1); });
        graphics.pose().popPose();
    }

    private static void drawLook(GuiGraphics graphics, Look look, double scale, int thick, int cx0, int cy0, int cx1, int cy1) {
        // Drops z and multiplies x and y by the scale, while tracking the bounds of all corners.
        java.util.List<float[]> quads = new java.util.ArrayList<>(look.spot.quads.size());  // GUI px -> canvas px
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (float[] q : look.spot.quads) {
            float[] p = new float[8];
            for (int i = 0; i < 4; i++) {
                p[i * 2] = (float) (q[i * 3] * scale);
                p[i * 2 + 1] = (float) (q[i * 3 + 1] * scale);
                minX = Math.min(minX, p[i * 2]); maxX = Math.max(maxX, p[i * 2]);
                minY = Math.min(minY, p[i * 2 + 1]); maxY = Math.max(maxY, p[i * 2 + 1]);
            }
            quads.add(p);
        }
        // The bounds grow by thick on each side, plus one on the far side, to leave room for the
        // outline, and are then clipped to the canvas. Example: quads spanning x 10.2 to 20.7 with
        // thick 2 give bx0 8 and bx1 24.
        int bx0 = Math.max(cx0, (int) Math.floor(minX) - thick), by0 = Math.max(cy0, (int) Math.floor(minY) - thick);
        int bx1 = Math.min(cx1, (int) Math.ceil(maxX) + thick + 1), by1 = Math.min(cy1, (int) Math.ceil(maxY) + thick + 1);
        int w = bx1 - bx0, h = by1 - by0;
        // Nothing to draw for an empty area, and an oversized one is skipped.
        if (w <= 0 || h <= 0 || (long) w * h > 6_000_000) return;
        // One cell per pixel of the box, row-major with width w.
        boolean[] mask = new boolean[w * h];
        for (float[] p : quads) {
            float qx0 = Math.min(Math.min(p[0], p[2]), Math.min(p[4], p[6])), qx1 = Math.max(Math.max(p[0], p[2]), Math.max(p[4], p[6]));
            float qy0 = Math.min(Math.min(p[1], p[3]), Math.min(p[5], p[7])), qy1 = Math.max(Math.max(p[1], p[3]), Math.max(p[5], p[7]));
            // Each quad scans only the pixels of its own bounding box, clipped to the area.
            int sx0 = Math.max(bx0, (int) Math.floor(qx0)), sx1 = Math.min(bx1, (int) Math.ceil(qx1));
            int sy0 = Math.max(by0, (int) Math.floor(qy0)), sy1 = Math.min(by1, (int) Math.ceil(qy1));
            for (int y = sy0; y < sy1; y++) for (int x = sx0; x < sx1; x++) {
                int i = (y - by0) * w + (x - bx0);
                // A pixel is set when its centre lies inside; a pixel already set is not tested
                // again for later quads.
                if (!mask[i] && inside2(p, x + 0.5, y + 0.5)) mask[i] = true;
            }
        }
        // Alpha is read with an unsigned shift, and zero alpha skips the fill.
        if (look.fill >>> 24 > 0) drawRuns(graphics, mask, w, h, bx0, by0, look.fill);
        if (look.line >>> 24 > 0) {                                                  // the outline: cells around the mask, outside it
            // The mask is widened sideways by thick here and upward and downward below, which
            // reaches thick pixels in every direction, including diagonals. ring keeps only grown
            // cells outside the mask. Example with thick 1: a single mask pixel gives the eight
            // pixels around it.
            boolean[] wide = new boolean[w * h];
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++)
                if (mask[y * w + x]) for (int dx = -thick; dx <= thick; dx++)
                    if (x + dx >= 0 && x + dx < w) wide[y * w + x + dx] = true;
            boolean[] ring = new boolean[w * h];
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++)
                if (wide[y * w + x]) for (int dy = -thick; dy <= thick; dy++)
                    if (y + dy >= 0 && y + dy < h && !mask[(y + dy) * w + x]) ring[(y + dy) * w + x] = true;
            drawRuns(graphics, ring, w, h, bx0, by0, look.line);
        }
    }

    /**
     * Merges each row's consecutive set cells into one fill one pixel high, offset by ox and oy.
     * Example: a row of false, true, true, true, false gives one fill from x 1 to 4.
     */
    private static void drawRuns(GuiGraphics graphics, boolean[] cells, int w, int h, int ox, int oy, int color) {
        for (int y = 0; y < h; y++) {
            int x = 0;
            while (x < w) {
                if (!cells[y * w + x]) {
                    x++;
                    continue;
                }
                int start = x;
                while (x < w && cells[y * w + x]) x++;
                graphics.fill(ox + start, oy + y, ox + x, oy + y + 1, color);
            }
        }
    }

    /**
     * The same convex test as inside, on the eight-float x,y form. The point is inside when its
     * cross product with every edge has the same sign, so either winding works. Edges it lies on
     * are ignored, and if every edge is ignored the point is outside.
     */
    private static boolean inside2(float[] p, double x, double y) {
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            double cross = (p[j * 2] - p[i * 2]) * (y - p[i * 2 + 1]) - (p[j * 2 + 1] - p[i * 2 + 1]) * (x - p[i * 2]);
            if (Math.abs(cross) < 1e-6) continue;
            int s = cross > 0 ? 1 : -1;
            if (sign == 0) sign = s;
            else if (s != sign) return false;
        }
        return sign != 0;
    }

    // ════════════════ spots ════════════════

    /**
     * The goggle spot: the helmet's shown bones when fitted goggles are drawn from them, otherwise the
     * goggle model at the mount — the fitted one, a carried one that fits, or a default the helmet
     * accepts. With no model there is a placeholder cuboid.
     */
    @Nullable
    private static Spot goggleSpot(com.brarira.fracturepoint.pack.ArmorDefinition.GoggleMount mount, ItemStack helmet,
                                   Map<String, ArmorBonePose> poses) {
        // The helmet's own bones are traced only when goggles are fitted and there is no
        // definition or model, or when the definition prefers the built-in look and there are
        // bones to show.
        Spot spot = new Spot(GearEditSlots.GOGGLES);
        boolean fitted = com.brarira.fracturepoint.gear.GoggleMount.hasGoggles(helmet);
        GoggleDefinition goggles = fitted ? com.brarira.fracturepoint.gear.GoggleMount.gogglesDefinition(helmet) : null;
        if (fitted && (goggles == null || goggles.model() == null
                || (goggles.preferBuiltin() && !mount.showBones().isEmpty())))
            for (String bone : mount.showBones()) {
                ArmorBonePose pose = poses.get(bone);
                if (pose != null) boneQuads(pose, spot);
            }

        // Without a posed mount bone, the spot stands only if bone quads were already traced.
        var pose = mount.mountBone().isBlank() ? null : poses.get(mount.mountBone());
        if (pose == null) return spot.quads.isEmpty() ? null : spot;
        if (!fitted) {
            // When nothing is fitted, the preview uses the carried goggles if the helmet accepts
            // them. Failing that, or when they have no model, it uses the cached default.
            goggles = !carried.isEmpty() && com.brarira.fracturepoint.gear.GoggleMount.accepts(helmet, carried)
                    ? com.brarira.fracturepoint.pack.PackContent.goggles(carried) : null;
            if (goggles == null || goggles.model() == null) goggles = defaultGoggles(helmet);
        }

        float[] offset = com.brarira.fracturepoint.gear.GoggleMount.offset(helmet, mount.offset());
        PoseStack stack = pose.atPivot();
        // Copied before the offset, rotation and flip are applied, so the steps follow the mount
        // bone's own axes.
        Matrix4f mountFrame = new Matrix4f(stack.last().pose());
        com.brarira.fracturepoint.client.render.Attachments.translatePixels(stack, offset);
        // When bones were traced, they form the spot and no model is added to them.
        if (spot.quads.isEmpty()) {
            var model = (goggles != null && goggles.model() != null)
                    ? com.brarira.packengine.client.geo.GeoAssets.model(goggles.model()) : null;
            if (model != null) {                                        // the goggle model, mounted like the renderer does it
                com.brarira.fracturepoint.client.render.Attachments.rotate(stack, mount.rotation());
                if (com.brarira.fracturepoint.gear.Visor.isOpen(helmet)) com.brarira.fracturepoint.client.render.Attachments.rotate(stack, mount.flipRotation());
                var origin = goggles.mountBone().isBlank() ? null : model.bone(goggles.mountBone());
                // Shifts the goggle model so that its mount bone's pivot, converted from pixels by
                // dividing by 16, lands on the mount point.
                if (origin != null) stack.translate(-origin.pivotX / 16f, -origin.pivotY / 16f, -origin.pivotZ / 16f);
                com.brarira.packengine.client.geo.GeoMeshRenderer.render(model, (BonePose) null, stack, new Capture(spot),
                        net.minecraft.client.renderer.LightTexture.FULL_BRIGHT, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY,
                        1f, 1f, 1f, 1f, null);
            } else box(stack.last().pose(), spot, 4f, 2f, 2.5f);   // placeholder cuboid
        }

        // Quarter-pixel steps; out runs along negative local z.
        spot.right = step(mountFrame, 0.25f, 0, 0);
        spot.up = step(mountFrame, 0, 0.25f, 0);
        spot.out = step(mountFrame, 0, 0, -0.25f);
        return spot;
    }

    /**
     * One optional accessory. Fitted, the real sub-model; otherwise a carried part that fits the slot,
     * or the default for the slot's first kind when the slot is available. An unavailable slot with
     * nothing fitting carried has no spot.
     */
    @Nullable
    private static Spot accessorySpot(int part, com.brarira.fracturepoint.pack.ArmorDefinition.AccessorySlot slot,
                                      ItemStack helmet, Map<String, ArmorBonePose> poses,
                                      @Nullable com.brarira.packengine.engine.geo.GeoModel model) {
        AccessoryDefinition shown = com.brarira.fracturepoint.gear.HelmetAccessories.fitted(helmet, slot);
        boolean fitted = shown != null;                       // only a fitted part has a tilt
        if (shown == null) {
            AccessoryDefinition held = com.brarira.fracturepoint.gear.HelmetAccessories.definition(carried);
            if (held != null && slot.accepts().containsKey(held.kind())) shown = held;    // the part being offered
            else if (!com.brarira.fracturepoint.gear.HelmetAccessories.available(helmet, slot)) return null;
        }
        // The first key of accepts serves as the default kind, so accepts must hold at least one
        // kind on this path.
        String kind = shown != null ? shown.kind() : slot.accepts().keySet().iterator().next();
        // defaultAccessory can return null here; without base-model bones, that leads to the
        // cuboid below.
        if (shown == null) shown = defaultAccessory(kind);
        Spot spot = new Spot(part);
        java.util.List<String> bones = slot.accepts().getOrDefault(kind, java.util.List.of());
        if (!bones.isEmpty()) {                                 // the base model's own bones carry it
            // Those bones cannot be traced without the base model, so there is no spot.
            if (model == null) return null;
            for (String name : bones) {
                var bone = model.bone(name);
                Matrix4f frame = bone == null ? null : posed(model, bone, poses);
                if (frame != null) boneTree(model, bone, frame, spot);
            }
            // Can be empty if no named bone exists or can be posed; collect then drops it.
            return spot;
        }
        var pose = slot.mountBone().isBlank() ? null : poses.get(slot.mountBone());
        if (pose == null) return null;
        var geo = shown == null ? null : com.brarira.packengine.client.geo.GeoAssets.model(shown.model());
        if (geo == null) {
            // No model to draw: a cuboid roughly where the part goes.
            box(pose.atPivot().last().pose(), spot, 2, 2, 2);
            return spot;
        }
        // Only a fitted part uses its stored tilt; offered and default parts are traced untilted.
        float tilt = fitted ? com.brarira.fracturepoint.gear.HelmetAccessories.tilt(helmet, slot.id()) : 0f;
        PoseStack stack = com.brarira.fracturepoint.client.render.Attachments.accessoryStack(pose, geo, shown.mountBone());
        com.brarira.packengine.client.geo.GeoMeshRenderer.render(geo, (BonePose) null, stack, new Capture(spot),
                net.minecraft.client.renderer.LightTexture.FULL_BRIGHT, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY,
                1f, 1f, 1f, 1f, com.brarira.fracturepoint.client.render.Attachments.tiltHook(shown.tiltBone(), tilt));
        return spot;
    }

    @org.jetbrains.annotations.Nullable
    private static AccessoryDefinition defaultAccessory(String kind) {
        // Returns the first match in pack order, or null when no accessory has this kind.
        for (AccessoryDefinition candidate : PackContent.accessories())
            if (candidate.kind().equals(kind)) return candidate;
        return null;
    }

    /**
     * The frame of a model bone: the nearest posed ancestor's pose, with prepMatrixForBone applied for
     * each unposed bone down to the target.
     */
    @Nullable
    private static Matrix4f posed(com.brarira.packengine.engine.geo.GeoModel model, com.brarira.packengine.engine.geo.GeoBone target,
                                  Map<String, ArmorBonePose> poses) {
        // Holds the unposed bones met while walking up from the target, with the target first.
        java.util.List<com.brarira.packengine.engine.geo.GeoBone> chain = new java.util.ArrayList<>();
        // A parent index below zero ends the walk; if no posed ancestor was found, the result is
        // null.
        for (var bone = target; bone != null; bone = bone.parent >= 0 ? model.bone(bone.parent) : null) {
            var at = poses.get(bone.name);
            if (at != null) {
                PoseStack stack = new PoseStack();
                // Starts from the full posed matrix of the ancestor, not its pivot form.
                stack.last().pose().set(at.pose());
                // Applied from the highest unposed bone down to the target. Example: target C
                // under B under posed A gives chain [C, B], so B is prepared before C.
                for (int i = chain.size() - 1; i >= 0; i--)
                    com.brarira.packengine.client.geo.GeoMeshRenderer.prepMatrixForBone(stack, chain.get(i), (BonePose) null);
                return new Matrix4f(stack.last().pose());
            }
            chain.add(bone);
        }
        return null;
    }

    /** The bone's cubes, then its children posed the way the sub-model walk poses them. */
    private static void boneTree(com.brarira.packengine.engine.geo.GeoModel model, com.brarira.packengine.engine.geo.GeoBone bone, Matrix4f frame, Spot spot) {
        cubeQuads(frame, bone, spot);
        for (int i = 0, n = bone.childCount(); i < n; i++) {
            var child = model.bone(bone.child(i));
            PoseStack stack = new PoseStack();
            // Each child starts from a fresh copy of its parent's frame, so siblings do not build
            // on each other's transforms.
            stack.last().pose().set(frame);
            com.brarira.packengine.client.geo.GeoMeshRenderer.prepMatrixForBone(stack, child, (BonePose) null);
            boneTree(model, child, new Matrix4f(stack.last().pose()), spot);
        }
    }

    /** A patch at the pose the patch layout gives it — tilt and size already applied. */
    @Nullable
    private static Spot patchSpot(int part, com.brarira.fracturepoint.client.render.PatchPlacement.Spot placed, ArmorBonePose pose) {
        Spot spot = new Spot(part);
        // The same pivot matrix collect stores in patchBones; the layout's frame is applied on top
        // of it.
        Matrix4f bone = new Matrix4f(pose.atPivot().last().pose());
        Matrix4f m = new Matrix4f(bone).mul(placed.frame());
        float depth = -0.002f;                                        // just off the mesh face
        float w = placed.halfWidth(), h = placed.halfHeight();
        // A patch seen edge on or facing away gets no spot.
        Vector3f facing = m.transformDirection(new Vector3f(0, 0, -1));
        // Requires the transformed -z axis, once normalised, to point into positive screen z by at
        // least 0.05; a near-zero direction is rejected before normalising.
        if (facing.lengthSquared() < 1e-9f || facing.normalize().z < 0.05f) return null;
        // A single quad with corners at plus or minus w and h in the patch frame.
        spot.quads.add(quad(m, new float[] {-w, h, depth, w, h, depth, w, -h, depth, -w, -h, depth}));
        // Eighth-pixel steps; right runs along negative local x, and no out step is set.
        spot.right = step(m, -0.125f, 0, 0);
        spot.up = step(m, 0, 0.125f, 0);
        return spot;
    }

    /** The posed bone's cube quads. */
    private static void boneQuads(ArmorBonePose pose, Spot spot) {
        // Uses the bone's full posed matrix rather than the pivot form.
        cubeQuads(pose.pose(), pose.bone(), spot);
    }

    /** The bone's cubes traced under {@code frame}. */
    private static void cubeQuads(Matrix4f frame, com.brarira.packengine.engine.geo.GeoBone bone, Spot spot) {
        org.joml.Quaternionf rotation = new org.joml.Quaternionf();
        for (var cube : bone.cubes) {
            // Each cube turns about its pivot: translate to the pivot (pixels divided by 16),
            // apply the Z, Y and X rotations, then translate back, so points turn about X first,
            // then Y, then Z. rotationXYZ overwrites the one quaternion each time.
            org.joml.Matrix4f local = new org.joml.Matrix4f(frame)
                    .translate(cube.pivotX / 16f, cube.pivotY / 16f, cube.pivotZ / 16f)
                    .rotate(rotation.rotationXYZ(0, 0, cube.rotZ))
                    .rotate(rotation.rotationXYZ(0, cube.rotY, 0))
                    .rotate(rotation.rotationXYZ(cube.rotX, 0, 0))
                    .translate(-cube.pivotX / 16f, -cube.pivotY / 16f, -cube.pivotZ / 16f);
            for (var quad : cube.quads)
                if (quad != null) spot.quads.add(quad(local, quad.positions));
        }
    }

    private static void box(Matrix4f m, Spot spot, float hx, float hy, float hz) {
        // Half extents in model pixels become units of 1/16. Example: hx 4 becomes 0.25, so that
        // face spans 0.5.
        hx /= 16f;
        hy /= 16f;
        hz /= 16f;
        // Six faces of a cuboid centred on m's origin, one pair per axis.
        float[][] faces = {
                {-hx, hy, -hz, hx, hy, -hz, hx, -hy, -hz, -hx, -hy, -hz},
                {-hx, hy, hz, hx, hy, hz, hx, -hy, hz, -hx, -hy, hz},
                {-hx, hy, -hz, -hx, hy, hz, -hx, -hy, hz, -hx, -hy, -hz},
                {hx, hy, -hz, hx, hy, hz, hx, -hy, hz, hx, -hy, -hz},
                {-hx, hy, -hz, hx, hy, -hz, hx, hy, hz, -hx, hy, hz},
                {-hx, -hy, -hz, hx, -hy, -hz, hx, -hy, hz, -hx, -hy, hz}
        };
        for (float[] face : faces) spot.quads.add(quad(m, face));
    }

    private static float[] quad(Matrix4f m, float[] local) {
        float[] out = new float[12];
        Vector4f p = new Vector4f();
        for (int i = 0; i < 4; i++) {
            // w is 1 so the translation applies; the resulting w is not divided out.
            m.transform(local[i * 3], local[i * 3 + 1], local[i * 3 + 2], 1f, p);
            out[i * 3] = p.x;
            out[i * 3 + 1] = p.y;
            out[i * 3 + 2] = p.z;
        }
        return out;
    }

    /** The screen x and y of the offset {@code (px,py,pz)} (model pixels) under {@code m}. */
    private static float[] step(Matrix4f m, float px, float py, float pz) {
        // transformDirection ignores translation, so only orientation and scale affect the step,
        // and z is dropped.
        Vector3f d = m.transformDirection(new Vector3f(px / 16f, py / 16f, pz / 16f));
        return new float[] {d.x, d.y};
    }

    private static boolean inside(float[] q, double x, double y) {
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            double cross = (q[j * 3] - q[i * 3]) * (y - q[i * 3 + 1]) - (q[j * 3 + 1] - q[i * 3 + 1]) * (x - q[i * 3]);
            if (Math.abs(cross) < 1e-6) continue; // an edge on the seam counts on neither side
            int s = cross > 0 ? 1 : -1;
            if (sign == 0) sign = s;
            else if (s != sign) return false;
        }
        return sign != 0;
    }

    private static final Map<net.minecraft.world.item.Item, GoggleDefinition> defaultGoggles = new HashMap<>();

    /** The first goggles with a model that the helmet accepts, cached per helmet item. */
    @Nullable
    private static GoggleDefinition defaultGoggles(ItemStack helmet) {
        // HashMap.computeIfAbsent stores nothing when the function returns null, so a helmet item
        // with no matching goggles is searched again on each call.
        return defaultGoggles.computeIfAbsent(helmet.getItem(), item -> {
            for (GoggleDefinition goggles : com.brarira.fracturepoint.pack.PackContent.goggles()) {
                var goggleItem = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(goggles.registryName());
                // A candidate needs a model, a non-null item, and acceptance by this helmet.
                if (goggles.model() != null && goggleItem != null
                        && com.brarira.fracturepoint.gear.GoggleMount.accepts(helmet, new ItemStack(goggleItem)))
                    return goggles;
            }
            return null;
        });
    }

    private static final class Capture implements VertexConsumer {
        private final Spot spot;
        /**
         * A reused buffer for the corners of the quad in progress.
         */
        private final float[] quad = new float[12];
        private int corner;

        Capture(Spot spot) {
            this.spot = spot;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            quad[corner * 3] = x;
            quad[corner * 3 + 1] = y;
            quad[corner * 3 + 2] = z;
            // Every fourth vertex completes a quad; the clone gives each stored quad its own
            // array. A trailing group of fewer than four is never stored.
            if (++corner == 4) {
                spot.quads.add(quad.clone());
                corner = 0;
            }
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
