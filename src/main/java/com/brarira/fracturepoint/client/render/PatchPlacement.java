package com.brarira.fracturepoint.client.render;

import com.brarira.fracturepoint.gear.GearMenus;
import com.brarira.fracturepoint.gear.PatchSlots;
import com.brarira.fracturepoint.pack.ArmorDefinition.PatchSlot;
import com.brarira.packengine.client.armor.PackEngineArmorRenderer;
import com.brarira.packengine.client.geo.GeoAssets;
import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.engine.geo.GeoBone;
import com.brarira.packengine.engine.geo.GeoCube;
import com.brarira.packengine.engine.geo.GeoModel;
import com.brarira.packengine.engine.geo.GeoQuad;
import com.brarira.packengine.pack.definition.ArmorDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Where a patch really sits on the worn piece.
 */
public final class PatchPlacement {
    /** How far a patch stands off the surface under it, in blocks. */
    private static final float GAP = 0.001875F;

    /** Largest wave tolerated under one patch, in blocks. */
    private static final float FLAT = 0.0125F;

    /** Placement grid, in pixels. */
    public static final float STEP = 1.0F / 8.0F;

    /** Depth sample spacing, in blocks. */
    private static final float GRID = 1.0F / 128.0F;

    /** Inset from a patch's edge where its samples are taken, in blocks. */
    private static final float RIM = 0.003125F;

    /** How many sixteenth steps a patch may shrink to fit. */
    private static final int SHRINKS = 8;

    /** Smallest scale a shrunk patch reaches. */
    public static final float MIN_SCALE = 1.0F - SHRINKS / 16.0F;

    /** Search radius around the asked spot, in pixels. */
    private static final float SEARCH = 8.0F;

    /** Search step, in pixels. */
    private static final float SEARCH_STEP = STEP * 2;

    /** The four sides around the body. */
    public static final int FACES = 4;

    /** Steepest slope a patch may lie along. */
    private static final float MAX_SLOPE = 0.84F;

    /** Texel alpha above which a surface counts as solid. */
    private static final int SOLID_ALPHA = 26;

    /** Turns the -Z side frame onto each face. */
    private static final Matrix4f[] FACE = new Matrix4f[FACES];

    private static final Matrix4f[] FACE_INVERSE = new Matrix4f[FACES];

    /** The direction out of each face, in body space. */
    private static final Vector3f[] OUTWARD = new Vector3f[FACES];

    static {
        for (int face = 0; face < FACES; face++) {
            // Quarter turns about Y. Face 0 looks out along -Z, face 1 along +X, face 2 along +Z
            // and face 3 along -X.
            FACE[face] = new Matrix4f().rotateY((float) Math.toRadians(-90 * face));
            FACE_INVERSE[face] = new Matrix4f(FACE[face]).invert();
            OUTWARD[face] = FACE[face].transformDirection(new Vector3f(0, 0, -1)).normalize();
        }
    }

    /** Caches are cleared once they grow past this. */
    private static final int CACHE_LIMIT = 512;

    private static final Map<List<Object>, Body> BODIES = new ConcurrentHashMap<>();

    private static final Map<List<Object>, Slot> SLOTS = new ConcurrentHashMap<>();

    /** Alpha channel per model and texture; empty when the texture could not be read. */
    private static final Map<List<Object>, Optional<Alpha>> ALPHAS = new ConcurrentHashMap<>();

    /** Offsets inside the search radius, nearest first. */
    private static final List<float[]> AROUND = new ArrayList<>();

    static {
        // 8 px over 0.25 px steps makes 32 steps each way. Only offsets inside the circle of that
        // radius are kept.
        int steps = Math.round(SEARCH / SEARCH_STEP);
        for (int i = -steps; i <= steps; i++) {
            for (int j = -steps; j <= steps; j++) {
                if (i * i + j * j <= steps * steps) {
                    AROUND.add(new float[]{i * SEARCH_STEP, j * SEARCH_STEP});
                }
            }
        }

        // Closest offsets come first, so the first fit found is the nearest one.
        AROUND.sort(Comparator.comparingDouble(step -> step[0] * step[0] + step[1] * step[1]));
    }

    /**
     * Where one patch sits on the worn piece.
     *
     * @param fits   it lies flat under the whole patch
     * @param scale  how much the patch was shrunk to fit
     */
    public record Spot(int face, float x, float y, float depth, float scale, boolean fits, Matrix4f frame, float halfWidth, float halfHeight) {
    }

    /**
     * A point on the piece's body.
     *
     * @param face 0 .. 3, the side
     * @param x    across the side, in pixels
     * @param y    up the side, in pixels
     */
    public record Pick(int face, float x, float y) {
    }

    private PatchPlacement() {
    }

    /** Snapped to {@link #STEP}. */
    public static float snap(float pixels) {
        // Example: 3.06 px gives round(24.48) = 24 steps, so 3.0 px.
        return Math.round(pixels / STEP) * STEP;
    }

    /**
     * Where every patch sits, keyed by slot id. A patch yields to one already placed.
     */
    public static Map<String, Spot> layout(ArmorDefinition piece, List<PatchSlot> slots, ItemStack gear, @Nullable LivingEntity entity) {
        return layout(piece, slots, gear, entity, null);
    }

    /**
     * The layout with the slot {@code without} left out.
     */
    private static Map<String, Spot> layout(ArmorDefinition piece, List<PatchSlot> slots, ItemStack gear, @Nullable LivingEntity entity, @Nullable String without) {
        // A copy, so dropping the left-out slot does not change the map read from the gear.
        Map<String, ItemStack> patches = new LinkedHashMap<>(PatchSlots.patches(gear));

        if (without != null) {
            patches.remove(without);
        }

        Map<String, Spot> out = new LinkedHashMap<>();
        List<Placed> placed = new ArrayList<>();

        // Slots holding a patch are placed first.
        for (PatchSlot slot : slots) {
            if (!patches.containsKey(slot.id())) {
                continue;
            }

            Slot s = slot(piece, slot, entity);
            Spot spot = s.place(asked(s, gear), placed);

            // Only patches that fit block later ones; a patch left where asked without fitting
            // takes up no room.
            if (spot.fits()) {
                placed.add(new Placed(s.body, spot));
            }

            out.put(slot.id(), spot);
        }

        // Then the empty slots, around them.
        for (PatchSlot slot : slots) {
            // Empty slots are placed after every filled one, so they settle around real patches
            // and never push them away.
            if (!out.containsKey(slot.id()) && !slot.id().equals(without)) {
                Slot s = slot(piece, slot, entity);
                Spot spot = s.place(asked(s, gear), placed);

                if (spot.fits()) {
                    placed.add(new Placed(s.body, spot));
                }

                out.put(slot.id(), spot);
            }
        }

        return out;
    }

    /**
     * The patch exactly where asked, if it fits there clear of the others; otherwise null.
     */
    @Nullable
    public static Spot tryAt(
        ArmorDefinition piece, List<PatchSlot> slots, ItemStack gear, PatchSlot slot,
        int face, float x, float y, @Nullable LivingEntity entity
    ) {
        // The ±24 px bound is checked before snapping, so 24.05 is refused even though it would
        // snap to 24.
        if (face < 0 || face >= FACES || Math.abs(x) > 24 || Math.abs(y) > 24) {
            return null;
        }

        Slot s = slot(piece, slot, entity);
        return s.best(face, snap(x), snap(y), others(piece, slots, gear, slot, entity));
    }

    /**
     * Whether the patch would fit at the spot on its own but another patch is in the way.
     */
    public static boolean blocked(
        ArmorDefinition piece, List<PatchSlot> slots, ItemStack gear, PatchSlot slot,
        int face, float x, float y, @Nullable LivingEntity entity
    ) {
        if (face < 0 || face >= FACES || Math.abs(x) > 24 || Math.abs(y) > 24) {
            return false;
        }

        Slot s = slot(piece, slot, entity);
        Spot alone = s.alone(face, snap(x), snap(y));

        return alone != null && s.overlaps(alone, others(piece, slots, gear, slot, entity));
    }

    /**
     * The nearest spot lying flat and clear within {@code radius} pixels, or null.
     */
    @Nullable
    public static Spot tryNear(
        ArmorDefinition piece, List<PatchSlot> slots, ItemStack gear, PatchSlot slot,
        int face, float x, float y, float radius, @Nullable LivingEntity entity
    ) {
        if (face < 0 || face >= FACES) {
            return null;
        }

        Slot s = slot(piece, slot, entity);
        List<Placed> others = others(piece, slots, gear, slot, entity);

        x = snap(x);
        y = snap(y);

        Spot exact = Math.abs(x) > 24 || Math.abs(y) > 24 ? null : s.best(face, x, y, others);
        if (exact != null) {
            return exact;
        }

        // This search uses the fine STEP grid, not SEARCH_STEP. Example: a 2 px radius gives 16
        // steps each way.
        int steps = Math.round(radius / STEP);
        Spot nearest = null;
        float nearestDistance = Float.MAX_VALUE;

        for (int i = -steps; i <= steps; i++) {
            for (int j = -steps; j <= steps; j++) {
                float d = i * i + j * j;

                // Only strictly closer candidates are tried, so on a tie the one met first (lowest
                // i, then lowest j) is kept.
                if (d > steps * steps || d >= nearestDistance) {
                    continue;
                }

                float px = x + i * STEP;
                float py = y + j * STEP;

                if (Math.abs(px) > 24 || Math.abs(py) > 24) {
                    continue;
                }

                Spot spot = s.best(face, px, py, others);

                if (spot != null) {
                    nearest = spot;
                    nearestDistance = d;
                }
            }
        }

        return nearest;
    }

    /**
     * The point on the piece a ray from the slot's bone space hits first, or null for a miss.
     */
    @Nullable
    public static Pick pick(ArmorDefinition piece, PatchSlot slot, @Nullable LivingEntity entity, Vector3f origin, Vector3f dir) {
        Slot s = slot(piece, slot, entity);

        // Into body space for the raycast.
        Matrix4f toBody = new Matrix4f(s.boneFromBody).invert();

        return s.body.pick(toBody.transformPosition(new Vector3f(origin)), toBody.transformDirection(new Vector3f(dir)));
    }

    /**
     * How a placement hangs off the piece, in pixels: {@code {overhang, gap}}.
     */
    public static float[] hang(ArmorDefinition piece, PatchSlot slot, @Nullable LivingEntity entity, Spot spot) {
        Slot s = slot(piece, slot, entity);
        Matrix4f bodyFromPatch = new Matrix4f(s.boneFromBody).invert().mul(spot.frame());

        Vector3f in = bodyFromPatch.transformDirection(new Vector3f(0, 0, 1)).normalize();
        float overhang = 0;
        float gap = 0;

        // Sample a 25 x 25 grid over the patch and look inward from each point.
        for (int i = 0; i <= 24; i++) {
            for (int j = 0; j <= 24; j++) {
                // Scaling by .999 keeps the edge samples just inside the patch.
                float px = spot.halfWidth() * (2 * i / 24f - 1) * .999f;
                float py = spot.halfHeight() * (2 * j / 24f - 1) * .999f;
                Vector3f at = bodyFromPatch.transformPosition(new Vector3f(px, py, 0));
                float g = s.body.gap(at, in);

                // Nothing within 0.3 px under the sample: it hangs free.
                if (Float.isNaN(g) || g * 16 > .3f) {
                    overhang = Math.max(overhang, Math.min(
                        spot.halfWidth() - Math.abs(px), spot.halfHeight() - Math.abs(py)
                    ) * 16);
                } else {
                    gap = Math.max(gap, g * 16);
                }
            }
        }

        return new float[]{overhang, gap};
    }

    /**
     * Debug text: whether the patch fits at the spot, and the sampled depths under it in pixels.
     */
    public static String surfaceUnder(ArmorDefinition piece, PatchSlot slot, @Nullable LivingEntity entity, int face, float x, float y) {
        Slot s = slot(piece, slot, entity);
        Surface surface = s.body.surfaces[face];
        // Placement x is mirrored onto the side frame, as in fit().
        float cx = -x / 16;
        float cy = y / 16;

        // Rounded outward, one cell wider than fit() samples, so the dump shows what lies just
        // past the patch.
        int ia = (int) Math.floor((cx - s.halfWidth) / GRID + .001);
        int ib = (int) Math.ceil((cx + s.halfWidth) / GRID - .001);
        int ja = (int) Math.floor((cy - s.halfHeight) / GRID + .001);
        int jb = (int) Math.ceil((cy + s.halfHeight) / GRID - .001);

        StringBuilder out = new StringBuilder("fits=" + (s.fit(face, x, y, 1, List.of()) != null) + " | ");

        // Rows are printed top first.
        for (int j = jb; j >= ja; j--) {
            for (int i = ia; i <= ib; i++) {
                float d = surface.at(i, j);
                out.append(Float.isNaN(d) ? "  ----" : String.format(Locale.ROOT, "%6.2f", d * 16));
            }

            out.append(" | ");
        }

        return out.toString();
    }

    /**
     * The other patches lying flat, as laid out without {@code slot}.
     */
    private static List<Placed> others(ArmorDefinition piece, List<PatchSlot> slots, ItemStack gear, PatchSlot slot, @Nullable LivingEntity entity) {
        Map<String, ItemStack> patches = PatchSlots.patches(gear);
        // The other patches are laid out as if this slot were empty, so where this patch is asked
        // does not move them.
        Map<String, Spot> layout = layout(piece, slots, gear, entity, slot.id());
        List<Placed> others = new ArrayList<>();

        for (PatchSlot other : slots) {
            if (!other.id().equals(slot.id()) && patches.containsKey(other.id())) {
                Spot spot = layout.get(other.id());

                // Only filled slots whose patches fit count as obstacles.
                if (spot != null && spot.fits()) {
                    others.add(new Placed(slot(piece, other, entity).body, spot));
                }
            }
        }

        return others;
    }

    /** Where a patch asked to go: {@code {face, x, y}}, from its stored place or its slot's home. */
    private static float[] asked(Slot s, ItemStack gear) {
        float[] stored = PatchSlots.place(gear, s.slot.id());

        // No stored face: the stored values offset the home spot.
        if (stored[0] < 0) {
            // A negative stored face means the stored x and y are offsets from the slot's home.
            return new float[]{s.homeFace, snap(s.homeX + stored[1]), snap(s.homeY + stored[2])};
        }

        // The face is truncated and capped at 3.
        return new float[]{Math.min(FACES - 1, (int) stored[0]), snap(stored[1]), snap(stored[2])};
    }

    /** The slot's geometry on the piece as worn, cached by the worn models and the slot. */
    private static Slot slot(ArmorDefinition piece, PatchSlot slot, @Nullable LivingEntity entity) {
        List<ArmorDefinition> worn = new ArrayList<>();
        worn.add(piece);

        if (entity != null) {
            for (ItemStack stack : wornBy(entity)) {
                // The piece comes first and each definition appears once, so the key does not
                // depend on duplicates.
                if (stack.getItem() instanceof PackEngineArmorItem item && !worn.contains(item.definition())) {
                    worn.add(item.definition());
                }
            }
        }

        // The cache key holds the loaded model objects and render parts, so a reloaded model
        // builds new entries.
        List<Object> wornKey = new ArrayList<>(worn.size() * 2);

        for (ArmorDefinition definition : worn) {
            wornKey.add(GeoAssets.model(definition.model()));
            wornKey.add(definition.renderAs());
        }

        List<Object> key = new ArrayList<>(wornKey);
        key.add(slot);

        Slot cached = SLOTS.get(key);

        if (cached != null) {
            return cached;
        }

        Slot built = buildSlot(piece, slot, worn, wornKey);

        // The whole cache is dropped past CACHE_LIMIT entries rather than evicting single ones.
        if (SLOTS.size() > CACHE_LIMIT) {
            SLOTS.clear();
        }

        SLOTS.put(key, built);

        return built;
    }

    /** Everything the entity wears. */
    private static List<ItemStack> wornBy(LivingEntity entity) {
        if (entity instanceof Player player) {
            return GearMenus.worn(player);
        }

        List<ItemStack> out = new ArrayList<>();

        entity.getArmorSlots().forEach(stack -> {
            if (!stack.isEmpty()) {
                out.add(stack);
            }
        });

        return out;
    }

    /** Everything about a slot that does not depend on the patch: its body, its home, its frame and caches. */
    private static final class Slot {
        final PatchSlot slot;
        final Body body;
        final float halfWidth;
        final float halfHeight;
        final int homeFace;
        final float homeX;
        final float homeY;
        final Matrix4f boneFromBody;
        final Map<List<Object>, Spot> placed = new ConcurrentHashMap<>();
        final Map<List<Object>, Optional<Spot>> sized = new ConcurrentHashMap<>();

        Slot(PatchSlot slot, Body body, int homeFace, float homeX, float homeY, Matrix4f boneFromBody) {
            this.slot = slot;
            this.body = body;
            // Slot sizes are full widths in pixels, so half in blocks is width / 32. Example: 8 px
            // gives 0.25.
            this.halfWidth = slot.width() / 32f;
            this.halfHeight = slot.height() / 32f;
            this.homeFace = homeFace;
            this.homeX = homeX;
            this.homeY = homeY;
            this.boneFromBody = boneFromBody;
        }

        /** A flat placement. */
        Spot spot(int face, float x, float y, float depth, float scale, boolean fits) {
            return spot(face, x, y, depth, 0, 0, scale, fits);
        }

        /**
         * A placement tilted to lie along the plane with the given slopes.
         */
        Spot spot(int face, float x, float y, float depth, float slopeX, float slopeY, float scale, boolean fits) {
            // Frame origin is at the centre of the patch, depth along the side frame's inward
            // axis.
            Matrix4f frame = new Matrix4f(boneFromBody).mul(FACE[face])
                // placement x runs opposite to the side frame's x axis
                .translate(-x / 16, y / 16, depth);

            if (slopeX != 0 || slopeY != 0) {
                // This builds an orthonormal basis on the plane depth = base + slopeX·x +
                // slopeY·y. across follows x along the plane, in is its normal pointing into the
                // body, and up completes it.
                Vector3f across = new Vector3f(1, 0, slopeX).normalize();
                Vector3f in = new Vector3f(-slopeX, -slopeY, 1).normalize();
                Vector3f up = new Vector3f(in).cross(across).normalize();
                // JOML's sixteen-float constructor is column-major, so patch x, y and z map to
                // across, up and in.
                frame.mul(new Matrix4f(
                    across.x, across.y, across.z, 0,
                    up.x, up.y, up.z, 0,
                    in.x, in.y, in.z, 0,
                    0, 0, 0, 1
                ));
            }

            // Half sizes carry the shrink, so overlap tests use the size actually drawn.
            return new Spot(face, x, y, depth, scale, fits, frame, halfWidth * scale, halfHeight * scale);
        }

        /** This patch at {@code scale} on {@code face}, with {@code others} already down — or nothing. */
        @Nullable
        Spot at(int face, float x, float y, float scale, List<Placed> others) {
            float[] fit = fit(face, x, y, scale, others);
            return fit == null ? null : spot(face, x, y, fit[0], fit[1], fit[2], scale, true);
        }

        /**
         * The plane the patch lies along, as {@code {depth, slopeX, slopeY}} — null when it overlaps
         * another patch, some sample has no surface, the slope is too steep or the surface waves
         * more than {@link #FLAT} off the plane.
         */
        float @Nullable [] fit(int face, float x, float y, float scale, List<Placed> others) {
            Surface surface = body.surfaces[face];
            float cx = -x / 16;
            float cy = y / 16;
            float hw = halfWidth * scale;
            float hh = halfHeight * scale;

            // never inside another patch
            for (Placed other : others) {
                Spot o = other.spot;

                // Patches count as overlapping only when both gaps are short by more than 1e-5, so
                // patches laid edge to edge stay valid. Only patches on the same body and face can
                // collide.
                if (other.body == body && o.face() == face
                    && Math.abs(-o.x() / 16 - cx) < o.halfWidth() + hw - 1e-5f
                    && Math.abs(o.y() / 16 - cy) < o.halfHeight() + hh - 1e-5f) {
                    return null;
                }
            }

            // Grid cells inside the patch, inset by RIM.
            int ia = (int) Math.ceil((cx - hw + RIM) / GRID - .001);
            int ib = (int) Math.floor((cx + hw - RIM) / GRID + .001);
            int ja = (int) Math.ceil((cy - hh + RIM) / GRID - .001);
            int jb = (int) Math.floor((cy + hh - RIM) / GRID + .001);

            // A patch narrower than one grid cell after the inset has no samples and never fits.
            if (ib < ia || jb < ja) {
                return null;
            }

            // Gather the samples and the least-squares sums for the plane.
            int columns = ib - ia + 1;
            int rows = jb - ja + 1;
            float[] depth = new float[columns * rows];
            double n = 0;
            double sx = 0;
            double sy = 0;
            double sz = 0;
            double sxx = 0;
            double sxy = 0;
            double syy = 0;
            double sxz = 0;
            double syz = 0;

            for (int i = 0; i < columns; i++) {
                for (int j = 0; j < rows; j++) {
                    float d = surface.at(ia + i, ja + j);

                    if (Float.isNaN(d)) {
                        return null;
                    }

                    depth[i * rows + j] = d;

                    double px = (ia + i) * GRID - cx;
                    double py = (ja + j) * GRID - cy;
                    n++;
                    sx += px;
                    sy += py;
                    sz += d;
                    sxx += px * px;
                    sxy += px * py;
                    syy += py * py;
                    sxz += px * d;
                    syz += py * d;
                }
            }

            // Cramer's rule on the 3x3 normal system; a single row or column falls back to a flat plane.
            double det = n * (sxx * syy - sxy * sxy)
                - sx * (sx * syy - sxy * sy)
                + sy * (sx * sxy - sxx * sy);

            float base;
            float slopeX;
            float slopeY;

            // With one row or column, or a singular system, the slope is not determined. The mean
            // depth is used, with no tilt.
            if (columns < 2 || rows < 2 || Math.abs(det) < 1e-30) {
                base = (float) (sz / n);
                slopeX = 0;
                slopeY = 0;
            } else {
                // base is the plane's depth at the patch centre, because sample positions are
                // taken relative to cx and cy.
                base = (float) ((sz * (sxx * syy - sxy * sxy)
                    - sx * (sxz * syy - sxy * syz)
                    + sy * (sxz * sxy - sxx * syz)) / det);
                slopeX = (float) ((n * (sxz * syy - syz * sxy)
                    - sz * (sx * syy - sxy * sy)
                    + sy * (sx * syz - sxz * sy)) / det);
                slopeY = (float) ((n * (sxx * syz - sxy * sxz)
                    - sx * (sx * syz - sxz * sy)
                    + sz * (sx * sxy - sxx * sy)) / det);
            }

            // Tiny slopes are rounding noise.
            if (Math.abs(slopeX) < 1e-3f) {
                slopeX = 0;
            }
            if (Math.abs(slopeY) < 1e-3f) {
                slopeY = 0;
            }

            // The limit is on the combined slope, a rise of 0.84 per unit across, about 40
            // degrees.
            if (slopeX * slopeX + slopeY * slopeY > MAX_SLOPE * MAX_SLOPE) {
                return null;
            }

            // Residuals against the plane, and steps between neighbouring samples.
            float outermost = Float.MAX_VALUE;
            float innermost = -Float.MAX_VALUE;
            float stepX = slopeX * GRID;
            float stepY = slopeY * GRID;

            for (int i = 0; i < columns; i++) {
                for (int j = 0; j < rows; j++) {
                    float d = depth[i * rows + j];
                    float r = d - (base + slopeX * ((ia + i) * GRID - cx) + slopeY * ((ja + j) * GRID - cy));

                    if (r < outermost) {
                        outermost = r;
                    }
                    if (r > innermost) {
                        innermost = r;
                    }

                    // The check runs on every sample, so a wavy surface fails as soon as the
                    // spread passes FLAT (0.2 px).
                    if (innermost - outermost > FLAT) {
                        return null;
                    }

                    // Besides the overall spread, each step between neighbouring samples must
                    // match the plane's own step within FLAT. This catches a sharp ledge that a
                    // tilted plane could otherwise absorb.
                    if (i > 0 && Math.abs(d - depth[(i - 1) * rows + j] - stepX) > FLAT) {
                        return null;
                    }

                    if (j > 0 && Math.abs(d - depth[i * rows + j - 1] - stepY) > FLAT) {
                        return null;
                    }
                }
            }

            // The patch's edges, sampled directly rather than on the grid.
            float left = cx - hw + RIM;
            float right = cx + hw - RIM;
            float bottom = cy - hh + RIM;
            float top = cy + hh - RIM;

            // Each edge gets at least two samples, spaced no wider than GRID. The grid pass alone
            // can miss the band between the last grid line and the inset edge.
            int alongX = Math.max(2, (int) Math.ceil((right - left) / GRID) + 1);
            int alongY = Math.max(2, (int) Math.ceil((top - bottom) / GRID) + 1);

            // k below alongX walks the bottom and top edges; the rest walk the left and right
            // edges. Corners are visited twice, which does no harm.
            for (int k = 0; k < alongX + alongY; k++) {
                boolean horizontal = k < alongX;
                float t = horizontal
                    ? (float) k / (alongX - 1)
                    : (float) (k - alongX) / (alongY - 1);

                for (int side = 0; side < 2; side++) {
                    float px = horizontal ? left + (right - left) * t : side == 0 ? left : right;
                    float py = horizontal ? side == 0 ? bottom : top : bottom + (top - bottom) * t;
                    float d = body.depthAt(face, px, py);

                    if (Float.isNaN(d)) {
                        return null;
                    }

                    // Edge residuals are measured against the plane fitted from the grid. They
                    // only widen the spread check; the plane is not refitted.
                    float r = d - (base + slopeX * (px - cx) + slopeY * (py - cy));

                    if (r < outermost) {
                        outermost = r;
                    }
                    if (r > innermost) {
                        innermost = r;
                    }

                    if (innermost - outermost > FLAT) {
                        return null;
                    }
                }
            }

            // The fitted plane is pushed out by the smallest residual, so it touches the outermost
            // sample, then out by GAP (0.03 px). Depth runs inward, so smaller is further out; no
            // sample ends up in front of the patch.
            return new float[]{base + outermost - GAP, slopeX, slopeY};
        }

        /** The patch at the spot, shrunk if needed, when it fits clear of {@code others} — or null. */
        @Nullable

        Spot best(int face, float x, float y, List<Placed> others) {
            Spot alone = alone(face, x, y);

            // Shrinking only works around the surface. A patch that overlaps another is refused,
            // not shrunk to clear it.
            if (alone == null || overlaps(alone, others)) {
                return null;
            }

            return alone;
        }

        /** The largest shrink of the patch that fits at the spot ignoring other patches — or null. Cached. */
        @Nullable

        Spot alone(int face, float x, float y) {
            // The result depends only on the face and snapped position, since other patches are
            // ignored. Misses are cached as empty.
            List<Object> key = List.of(face, x, y);
            Optional<Spot> cached = sized.get(key);

            if (cached != null) {
                return cached.orElse(null);
            }

            Spot found = null;

            // Nine tries, from scale 1 down by sixteenths to MIN_SCALE 0.5. The first that fits is
            // the largest.
            for (int shrink = 0; shrink <= SHRINKS && found == null; shrink++) {
                found = at(face, x, y, 1 - shrink / 16f, List.of());
            }

            // This cache is allowed sixteen times CACHE_LIMIT, 8192 entries, because every
            // searched position adds one.
            if (sized.size() > CACHE_LIMIT * 16) {
                sized.clear();
            }

            sized.put(key, Optional.ofNullable(found));

            return found;
        }

        /** Whether {@code spot} (this slot on its face) strays into any of {@code others}. */
        boolean overlaps(Spot spot, List<Placed> others) {
            float cx = -spot.x() / 16;
            float cy = spot.y() / 16;

            for (Placed other : others) {
                Spot o = other.spot;

                if (other.body == body && o.face() == spot.face()
                    && Math.abs(-o.x() / 16 - cx) < o.halfWidth() + spot.halfWidth() - 1e-5f
                    && Math.abs(o.y() / 16 - cy) < o.halfHeight() + spot.halfHeight() - 1e-5f) {
                    return true;
                }
            }

            return false;
        }

        /** Where the patch settles given where it is asked and what is already down. Cached. */
        Spot place(float[] asked, List<Placed> others) {
            // The key holds the asked spot and every obstacle's body identity, face, position and
            // size. Any change to what is already down searches again.
            List<Object> key = new ArrayList<>(3 + others.size() * 6);

            key.add(asked[0]);
            key.add(asked[1]);
            key.add(asked[2]);

            for (Placed other : others) {
                key.add(other.body);
                key.add(other.spot.face());
                key.add(other.spot.x());
                key.add(other.spot.y());
                key.add(other.spot.halfWidth());
                key.add(other.spot.halfHeight());
            }

            Spot cached = placed.get(key);

            if (cached != null) {
                return cached;
            }

            Spot spot = search((int) asked[0], asked[1], asked[2], others);

            if (placed.size() > CACHE_LIMIT) {
                placed.clear();
            }

            placed.put(key, spot);

            return spot;
        }

        private Spot search(int face, float x, float y, List<Placed> others) {
            // Where it was asked, if it fits there.
            Spot exact = best(face, x, y, others);

            if (exact != null) {
                return exact;
            }

            // Then nearby on the same face.
            Spot near = nearest(face, x, y, others);

            if (near != null) {
                return near;
            }

            // Then the other faces, from their middle.
            for (int turn = 1; turn < FACES; turn++) {
                // Other faces are tried in turn from face + 1, centred across but at the asked
                // height.
                Spot other = nearest((face + turn) % FACES, 0, y, others);

                if (other != null) {
                    return other;
                }
            }

            // Nowhere at all: leave it where asked, marked as not fitting.
            Surface surface = body.surfaces[face];
            // The depth comes from the nearest grid cell, or -GAP where nothing is solid, so a
            // spot that does not fit still draws near the surface.
            float under = surface.at(Math.round(-x / 16 / GRID), Math.round(y / 16 / GRID));

            return spot(face, x, y, Float.isNaN(under) ? -GAP : under - GAP, 1, false);
        }

        /** Nearest spot on {@code face} within the search radius where the patch fits — full size first. */
        @Nullable

        private Spot nearest(int face, float x, float y, List<Placed> others) {
            // full size first
            for (float[] step : AROUND) {
                // First pass: full size anywhere in the radius beats a shrunk patch closer by.
                float px = x + step[0];
                float py = y + step[1];

                if (Math.abs(px) > 24 || Math.abs(py) > 24) {
                    continue;
                }

                Spot spot = best(face, px, py, others);

                if (spot != null && spot.scale() >= 1) {
                    return spot;
                }
            }

            // then shrunk
            for (float[] step : AROUND) {
                // Second pass: the nearest spot at any scale.
                float px = x + step[0];
                float py = y + step[1];

                if (Math.abs(px) > 24 || Math.abs(py) > 24) {
                    continue;
                }

                Spot spot = best(face, px, py, others);

                if (spot != null) {
                    return spot;
                }
            }

            return null;
        }
    }

    /** A patch already laid down on a body. */
    private record Placed(Body body, Spot spot) {
    }

    /**
     * The depth of the nearest solid surface along each inward ray of one face, on the sample grid.
     */
    private static final class Surface {
        final int i0;
        final int j0;
        final int columns;
        final int rows;

        /** NaN where nothing is solid. */
        final float[] depth;

        Surface(int i0, int j0, int columns, int rows) {
            this.i0 = i0;
            this.j0 = j0;
            this.columns = Math.max(0, columns);
            this.rows = Math.max(0, rows);
            this.depth = new float[this.columns * this.rows];
            Arrays.fill(depth, Float.NaN);
        }

        float at(int i, int j) {
            i -= i0;
            j -= j0;

            // Outside the surveyed area counts as no surface.
            if (i < 0 || j < 0 || i >= columns || j >= rows) {
                return Float.NaN;
            }

            // Column-major: i picks the column, j the row.
            return depth[i * rows + j];
        }
    }

    /**
     * The cubes a patch can press against under one armour bone, from every worn piece that shows it.
     */
    private static final class Body {
        final String armorBone;

        /** Cube-local boxes: min x, y, z then max. */
        final List<float[]> boxes = new ArrayList<>();

        final List<Matrix4f> toCube = new ArrayList<>();

        final List<Matrix4f> fromCube = new ArrayList<>();

        /** The quad on each of a cube's six box sides, or null where there is none. */
        final List<GeoQuad[]> faces = new ArrayList<>();

        /** Null for an opaque cube, else its texture's alpha. */
        final List<@Nullable Alpha> alphas = new ArrayList<>();

        final Surface[] surfaces = new Surface[FACES];

        /**
         * Per face, per cube: {@code {ox oy oz ax ay az bx by bz dx dy dz}} — the side frame's origin,
         * x and y axes and inward direction, in cube space.
         */
        final List<float[]>[] lines = new List[FACES];

        Body(String armorBone) {
            this.armorBone = armorBone;
        }

        void add(Matrix4f cubeToBody, float[] box, GeoCube cube, @Nullable Alpha alpha) {
            boxes.add(box);
            fromCube.add(new Matrix4f(cubeToBody));
            toCube.add(new Matrix4f(cubeToBody).invert());
            faces.add(PatchPlacement.faces(cube, box));
            alphas.add(alpha);
        }

        /** Whether the cube's side quad is opaque at the point. */
        boolean solid(int cube, int axis, int far, float x, float y, float z) {
            // Side index is axis * 2 + far, with far 1 for the max side, as enter() and faces()
            // write it.
            GeoQuad quad = faces.get(cube)[axis * 2 + far];

            if (quad == null) {
                return false;
            }

            Alpha alpha = alphas.get(cube);
            // A null alpha means opaque; a side without a quad never counts as solid.
            return alpha == null || alpha.solid(quad, x, y, z);
        }

        void survey() {
            for (int face = 0; face < FACES; face++) {
                surfaces[face] = survey(face);
            }
        }

        private Surface survey(int face) {
            float minX = Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            List<float[]> reach = new ArrayList<>(boxes.size());
            List<float[]> lines = new ArrayList<>(boxes.size());
            this.lines[face] = lines;

            for (int b = 0; b < boxes.size(); b++) {
                // In the side frame, +Z points into the body (OUTWARD is -Z of the side frame).
                // Rays start on the side frame's z = 0 plane, so a depth can be negative where a
                // surface lies in front of it.
                Matrix4f cubeFromSide = new Matrix4f(toCube.get(b)).mul(FACE[face]);
                Matrix4f sideFromCube = new Matrix4f(cubeFromSide).invert();
                float[] box = boxes.get(b);
                float[] r = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};

                // The box's extent on the side.
                for (int corner = 0; corner < 8; corner++) {
                    Vector3f p = sideFromCube.transformPosition(new Vector3f(
                        (corner & 1) == 0 ? box[0] : box[3],
                        (corner & 2) == 0 ? box[1] : box[4],
                        (corner & 4) == 0 ? box[2] : box[5]
                    ));

                    r[0] = Math.min(r[0], p.x);
                    r[1] = Math.min(r[1], p.y);
                    r[2] = Math.max(r[2], p.x);
                    r[3] = Math.max(r[3], p.y);
                }

                reach.add(r);

                Vector3f o = cubeFromSide.transformPosition(new Vector3f());
                Vector3f ax = cubeFromSide.transformDirection(new Vector3f(1, 0, 0));
                Vector3f ay = cubeFromSide.transformDirection(new Vector3f(0, 1, 0));
                Vector3f dir = cubeFromSide.transformDirection(new Vector3f(0, 0, 1));
                // Stored in cube space so enter() can cast a ray from any side point without
                // another matrix product.
                lines.add(new float[]{o.x, o.y, o.z, ax.x, ax.y, ax.z, ay.x, ay.y, ay.z, dir.x, dir.y, dir.z});

                minX = Math.min(minX, r[0]);
                minY = Math.min(minY, r[1]);
                maxX = Math.max(maxX, r[2]);
                maxY = Math.max(maxY, r[3]);
            }

            if (boxes.isEmpty()) {
                return new Surface(0, 0, 0, 0);
            }

            // One spare cell on every side of the combined extent, so reads just past the
            // outermost box give NaN rather than falling outside the array.
            int i0 = (int) Math.floor(minX / GRID) - 1;
            int j0 = (int) Math.floor(minY / GRID) - 1;
            int i1 = (int) Math.ceil(maxX / GRID) + 1;
            int j1 = (int) Math.ceil(maxY / GRID) + 1;
            Surface surface = new Surface(i0, j0, i1 - i0 + 1, j1 - j0 + 1);

            for (int b = 0; b < boxes.size(); b++) {
                float[] r = reach.get(b);
                float[] line = lines.get(b);
                float[] box = boxes.get(b);
                int ia = (int) Math.ceil(r[0] / GRID - .001);
                int ib = (int) Math.floor(r[2] / GRID + .001);
                int ja = (int) Math.ceil(r[1] / GRID - .001);
                int jb = (int) Math.floor(r[3] / GRID + .001);
                float[] hit = new float[6];

                for (int i = ia; i <= ib; i++) {
                    for (int j = ja; j <= jb; j++) {
                        float enter = enter(line, box, i * GRID, j * GRID, hit);

                        if (!Float.isNaN(enter) && solid(b, (int) hit[1], (int) hit[2], hit[3], hit[4], hit[5])) {
                            int index = (i - i0) * surface.rows + (j - j0);
                            float now = surface.depth[index];

                            // The smallest entry distance wins, so each cell keeps the outermost
                            // solid surface over all boxes. Hits on see-through texels or on sides
                            // without a quad are skipped.
                            if (Float.isNaN(now) || enter < now) {
                                surface.depth[index] = enter;
                            }
                        }
                    }
                }
            }

            return surface;
        }

        /**
         * Distance along the ray to the nearest solid cube side it enters, or NaN when it enters none.
         */
        float gap(Vector3f origin, Vector3f dir) {
            float nearest = Float.NaN;

            for (int b = 0; b < boxes.size(); b++) {
                Matrix4f m = toCube.get(b);
                Vector3f o = m.transformPosition(new Vector3f(origin));
                Vector3f d = m.transformDirection(new Vector3f(dir));
                float[] box = boxes.get(b);
                float enter = -Float.MAX_VALUE;
                float leave = Float.MAX_VALUE;
                int axisIn = -1;
                float signIn = 0;
                boolean miss = false;
                float[] os = {o.x, o.y, o.z};
                float[] ds = {d.x, d.y, d.z};

                for (int axis = 0; axis < 3 && !miss; axis++) {
                    // A ray parallel to an axis either runs inside that slab all the way or misses
                    // the box.
                    if (Math.abs(ds[axis]) < 1.0e-7f) {
                        if (os[axis] < box[axis] || os[axis] > box[axis + 3]) {
                            miss = true;
                        }
                    } else {
                        float t0 = (box[axis] - os[axis]) / ds[axis];
                        float t1 = (box[axis + 3] - os[axis]) / ds[axis];
                        float near = Math.min(t0, t1);
                        float far = Math.max(t0, t1);

                        if (near > enter) {
                            enter = near;
                            axisIn = axis;

                            // a ray moving +axis first meets the face it moves FROM
                            signIn = ds[axis] > 0 ? -1 : 1;
                        }

                        leave = Math.min(leave, far);

                        if (enter > leave) {
                            miss = true;
                        }
                    }
                }

                // Boxes entered more than RIM behind the sample point are ignored. Surfaces the
                // point already sits on or just past still count.
                if (miss || axisIn < 0 || enter < -RIM) {
                    continue;
                }

                if (!Float.isNaN(nearest) && enter >= nearest) {
                    continue;
                }

                // The distance is in body units only because the ray parameter is the same in both
                // spaces and the caller passes a unit direction.
                if (solid(b, axisIn, signIn > 0 ? 1 : 0, os[0] + ds[0] * enter, os[1] + ds[1] * enter, os[2] + ds[2] * enter)) {
                    nearest = enter;
                }
            }

            return nearest;
        }

        /**
         * Depth of the nearest solid surface under one point of a face, or NaN when there is none.
         */
        float depthAt(int face, float x, float y) {
            List<float[]> faceLines = lines[face];

            if (faceLines == null) {
                return Float.NaN;
            }

            float[] hit = new float[6];
            float nearest = Float.NaN;

            for (int b = 0; b < boxes.size(); b++) {
                float enter = enter(faceLines.get(b), boxes.get(b), x, y, hit);

                // A box entered at or beyond the nearest solid hit so far is skipped.
                if (Float.isNaN(enter) || !Float.isNaN(nearest) && enter >= nearest) {
                    continue;
                }

                if (solid(b, (int) hit[1], (int) hit[2], hit[3], hit[4], hit[5])) {
                    nearest = enter;
                }
            }

            return nearest;
        }

        /**
         * The first solid point a ray hits, and the face it belongs to — or null.
         */
        @Nullable
        Pick pick(Vector3f origin, Vector3f dir) {
            float nearest = Float.MAX_VALUE;
            Vector3f normal = null;

            for (int b = 0; b < boxes.size(); b++) {
                Matrix4f m = toCube.get(b);
                Vector3f o = m.transformPosition(new Vector3f(origin));
                Vector3f d = m.transformDirection(new Vector3f(dir));
                float[] box = boxes.get(b);
                float enter = -Float.MAX_VALUE;
                float leave = Float.MAX_VALUE;
                int axisIn = -1;
                float signIn = 0;
                boolean miss = false;
                float[] os = {o.x, o.y, o.z};
                float[] ds = {d.x, d.y, d.z};

                for (int axis = 0; axis < 3 && !miss; axis++) {
                    if (Math.abs(ds[axis]) < 1.0e-7f) {
                        if (os[axis] < box[axis] || os[axis] > box[axis + 3]) {
                            miss = true;
                        }
                    } else {
                        float t0 = (box[axis] - os[axis]) / ds[axis];
                        float t1 = (box[axis + 3] - os[axis]) / ds[axis];
                        float near = Math.min(t0, t1);
                        float far = Math.max(t0, t1);

                        if (near > enter) {
                            enter = near;
                            axisIn = axis;

                            // a ray moving +axis first meets the face it moves FROM
                            signIn = ds[axis] > 0 ? -1 : 1;
                        }

                        leave = Math.min(leave, far);

                        if (enter > leave) {
                            miss = true;
                        }
                    }
                }

                // Entry distances are not bounded below here, so a box the origin is inside can
                // still be picked.
                if (miss || axisIn < 0 || enter >= nearest) {
                    continue;
                }

                // the texel at the entry point must be opaque
                if (!solid(b, axisIn, signIn > 0 ? 1 : 0, os[0] + ds[0] * enter, os[1] + ds[1] * enter, os[2] + ds[2] * enter)) {
                    continue;
                }

                nearest = enter;

                Vector3f n = new Vector3f(axisIn == 0 ? signIn : 0, axisIn == 1 ? signIn : 0, axisIn == 2 ? signIn : 0);
                // The entry side's outward normal is carried into body space to choose the face.
                normal = fromCube.get(b).transformDirection(n);
            }

            if (normal == null || normal.lengthSquared() < 1.0e-12f) {
                return null;
            }

            normal.normalize();

            int face = 0;
            float best = -Float.MAX_VALUE;

            for (int f = 0; f < FACES; f++) {
                float dot = normal.dot(OUTWARD[f]);

                if (dot > best) {
                    best = dot;
                    face = f;
                }
            }

            // A normal far from every side (a top or bottom): take the side facing the viewer.
            if (best < .5f) {
                Vector3f towardViewer = new Vector3f(dir).negate().normalize();
                best = -Float.MAX_VALUE;

                for (int f = 0; f < FACES; f++) {
                    float dot = towardViewer.dot(OUTWARD[f]);

                    if (dot > best) {
                        best = dot;
                        face = f;
                    }
                }
            }

            Vector3f hit = new Vector3f(dir).mul(nearest).add(origin);
            Vector3f onSide = FACE_INVERSE[face].transformPosition(hit);

            // Returned in placement pixels, with x mirrored like every placement.
            return new Pick(face, -onSide.x * 16, onSide.y * 16);
        }
    }

    private static Slot buildSlot(ArmorDefinition piece, PatchSlot slot, List<ArmorDefinition> worn, List<Object> wornKey) {
        GeoModel own = GeoAssets.model(piece.model());
        int slotBone = own == null ? -1 : own.boneIndex(slot.bone());
        int armorBone = slotBone;

        // Up to the armour bone the slot hangs under.
        while (armorBone >= 0 && !isArmorBone(own.bone(armorBone).name)) {
            armorBone = own.bone(armorBone).parent;
        }

        // No model, no such bone or no armour bone above it. The slot gets an empty body, where
        // nothing ever fits.
        if (armorBone < 0) {
            Body empty = new Body("");
            empty.survey();
            return new Slot(slot, empty, 0, 0, 0, new Matrix4f());
        }

        String armorName = own.bone(armorBone).name;
        Body body = body(armorName, worn, wornKey, piece, own);
        GeoBone bone = own.bone(slotBone);
        Matrix4f bodyFromBone = chain(own, armorBone, slotBone)
            .translate(bone.pivotX / 16, bone.pivotY / 16, bone.pivotZ / 16);
        float[] offset = slot.offset();
        // Slot offsets mirror x, the same way placement x runs opposite to the side frame's x.
        Vector3f origin = bodyFromBone.transformPosition(new Vector3f(-offset[0] / 16, offset[1] / 16, offset[2] / 16));
        // The slot's Y rotation, rounded to quarter turns, picks its home side. Examples: 90 gives
        // face 1, -90 gives face 3 and 45 rounds up to face 1.
        int homeFace = Math.floorMod(Math.round(slot.rotation()[1] / 90), FACES);
        Vector3f home = FACE_INVERSE[homeFace].transformPosition(origin);

        // The home is snapped, so it lands on the same grid as asked and stored spots.
        return new Slot(
            slot, body, homeFace, snap(-home.x * 16), snap(home.y * 16),
            new Matrix4f(bodyFromBone).invert()
        );
    }

    /** The body under one armour bone, gathered from every worn piece that shows it. Cached. */
    private static Body body(String armorName, List<ArmorDefinition> worn, List<Object> wornKey, ArmorDefinition piece, GeoModel own) {
        List<Object> key = new ArrayList<>(wornKey);
        key.add(armorName);

        Body cached = BODIES.get(key);

        if (cached != null) {
            return cached;
        }

        Body body = new Body(armorName);

        for (ArmorDefinition definition : worn) {
            if (!shows(definition.renderAs(), armorName)) {
                continue;
            }

            GeoModel model = definition == piece ? own : GeoAssets.model(definition.model());

            if (model == null) {
                continue;
            }

            int root = model.boneIndex(armorName);

            if (root < 0) {
                continue;
            }

            // Each worn piece hides its own bones, so one piece's hidden list never removes
            // another piece's cubes.
            Set<String> hidden = new HashSet<>(definition.hiddenBones());
            collect(model, root, root, new Matrix4f(), hidden, alpha(model, definition.texture()), body);
        }

        body.survey();

        if (BODIES.size() > CACHE_LIMIT) {
            BODIES.clear();
        }

        BODIES.put(key, body);

        return body;
    }

    static boolean isArmorBone(String name) {
        for (String armor : PackEngineArmorRenderer.ARMOR_BONES) {
            if (armor.equals(name)) {
                return true;
            }
        }

        return false;
    }

    /** Whether a piece rendered as {@code part} shows the armour bone. */
    static boolean shows(ArmorDefinition.Part part, String armorBone) {
        // Which armour bones each render part covers; a worn piece adds cubes only to bodies it
        // shows.
        return switch (part) {
            case HEAD -> armorBone.equals("armorHead");
            case CHEST -> armorBone.equals("armorBody")
                || armorBone.equals("armorRightArm") || armorBone.equals("armorLeftArm");
            case LEGS -> armorBone.equals("armorRightLeg") || armorBone.equals("armorLeftLeg");
            case FEET -> armorBone.equals("armorRightBoot") || armorBone.equals("armorLeftBoot");
            case BODY -> !armorBone.equals("armorHead");
        };
    }

    /** {@code bone}'s transform relative to {@code armorBone} at the model's rest pose. */
    static Matrix4f chain(GeoModel model, int armorBone, int bone) {
        List<GeoBone> path = new ArrayList<>();

        // The path stops before the armour bone, and is applied root first by the loop below.
        for (int i = bone; i >= 0 && i != armorBone; i = model.bone(i).parent) {
            path.add(model.bone(i));
        }

        Matrix4f out = new Matrix4f();

        for (int i = path.size() - 1; i >= 0; i--) {
            restBone(out, path.get(i));
        }

        return out;
    }

    /**
     * Applies a bone's rest rotation about its pivot; zero rotations are skipped.
     */
    static void restBone(Matrix4f matrix, GeoBone bone) {
        // Rotations apply in Z, Y, X order about the pivot, in radians. The pivot is in pixels,
        // hence the divide by 16.
        matrix.translate(bone.pivotX / 16, bone.pivotY / 16, bone.pivotZ / 16);

        if (bone.rotZ != 0) {
            matrix.rotateZ(bone.rotZ);
        }

        if (bone.rotY != 0) {
            matrix.rotateY(bone.rotY);
        }

        if (bone.rotX != 0) {
            matrix.rotateX(bone.rotX);
        }

        matrix.translate(-bone.pivotX / 16, -bone.pivotY / 16, -bone.pivotZ / 16);
    }

    private static void collect(GeoModel model, int armorBone, int index, Matrix4f parent, Set<String> hidden, @Nullable Alpha alpha, Body body) {
        GeoBone bone = model.bone(index);

        // a hidden bone takes its whole subtree with it
        if (hidden.contains(bone.name)) {
            return;
        }

        Matrix4f here = new Matrix4f(parent);

        // The armour bone's own rest rotation is left out, so body space is that bone's unrotated
        // frame. chain() follows the same rule.
        if (index != armorBone) {
            restBone(here, bone);
        }

        // A bone that never renders adds no cubes, but its children are still collected.
        if (!bone.neverRender) {
            for (GeoCube cube : bone.cubes) {
                float[] box = bounds(cube);

                if (box == null) {
                    continue;
                }

                Matrix4f toBody = new Matrix4f(here)
                    .translate(cube.pivotX / 16, cube.pivotY / 16, cube.pivotZ / 16);

                if (cube.rotZ != 0) {
                    toBody.rotateZ(cube.rotZ);
                }

                if (cube.rotY != 0) {
                    toBody.rotateY(cube.rotY);
                }

                if (cube.rotX != 0) {
                    toBody.rotateX(cube.rotX);
                }

                toBody.translate(-cube.pivotX / 16, -cube.pivotY / 16, -cube.pivotZ / 16);

                body.add(toBody, box, cube, alpha);
            }
        }

        for (int i = 0; i < bone.childCount(); i++) {
            collect(model, armorBone, bone.child(i), here, hidden, alpha, body);
        }
    }

    /**
     * Min x, y, z then max over a cube's quads; null for a cube without quads. Flat boxes are
     * given a sliver of thickness.
     */
    static float @Nullable [] bounds(GeoCube cube) {
        float[] box = {
            Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
            -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE
        };

        boolean any = false;

        for (GeoQuad quad : cube.quads) {
            if (quad == null) {
                continue;
            }

            for (int v = 0; v + 2 < quad.positions.length; v += 3) {
                for (int axis = 0; axis < 3; axis++) {
                    box[axis] = Math.min(box[axis], quad.positions[v + axis]);
                    box[axis + 3] = Math.max(box[axis + 3], quad.positions[v + axis]);
                }

                any = true;
            }
        }

        if (!any) {
            return null;
        }

        for (int axis = 0; axis < 3; axis++) {
            // A flat cube (under 0.002 px thick) is widened by 6.25e-5 on each side so the slab
            // test has something to enter. That stays under the 0.0001875 quad match in faces(),
            // so its quads still line up with the widened sides.
            if (box[axis + 3] - box[axis] < 0.000125F) {
                box[axis] -= 6.25e-05F;
                box[axis + 3] += 6.25e-05F;
            }
        }

        return box;
    }

    /** Ray entry into a box, writing {@code {t, axis, far, x, y, z}} to {@code hit}; NaN for a miss. */
    private static float enter(float[] line, float[] box, float x, float y, float[] hit) {
        float enter = -Float.MAX_VALUE;
        float leave = Float.MAX_VALUE;
        int axisIn = -1;
        int far = 0;

        for (int axis = 0; axis < 3; axis++) {
            // The ray starts at side point (x, y) and runs along the side's inward direction, all
            // in cube space.
            float o = line[axis] + x * line[3 + axis] + y * line[6 + axis];
            float d = line[9 + axis];
            float min = box[axis];
            float max = box[axis + 3];

            if (Math.abs(d) < 1.0e-6f) {
                if (o < min - 1.0e-5f || o > max + 1.0e-5f) {
                    return Float.NaN;
                }

                continue;
            }

            float t0 = (min - o) / d;
            float t1 = (max - o) / d;

            if (t0 > t1) {
                float swap = t0;
                t0 = t1;
                t1 = swap;
            }

            if (t0 > enter) {
                enter = t0;
                axisIn = axis;
                // A ray moving toward -axis enters through the max side, so far is 1.
                far = d < 0 ? 1 : 0;
            }

            leave = Math.min(leave, t1);

            if (enter > leave) {
                return Float.NaN;
            }
        }

        // Only possible when the direction is parallel to all three axes, so there is no entry
        // side.
        if (axisIn < 0) {
            return Float.NaN;
        }

        hit[0] = enter;
        hit[1] = axisIn;
        hit[2] = far;

        for (int axis = 0; axis < 3; axis++) {
            hit[3 + axis] = line[axis] + x * line[3 + axis] + y * line[6 + axis] + enter * line[9 + axis];
        }

        return enter;
    }

    /**
     * The quad lying on each of the box's six sides ({@code axis * 2 + far}), null where none does.
     */
    static GeoQuad[] faces(GeoCube cube, float[] box) {
        GeoQuad[] out = new GeoQuad[6];
        float[] best = new float[6];
        Arrays.fill(best, Float.MAX_VALUE);

        for (GeoQuad quad : cube.quads) {
            // Fewer than four vertices cannot lie on a box side.
            if (quad == null || quad.positions.length < 12) {
                continue;
            }

            for (int axis = 0; axis < 3; axis++) {
                float lo = Float.MAX_VALUE;
                float hi = -Float.MAX_VALUE;

                for (int v = 0; v < 4; v++) {
                    lo = Math.min(lo, quad.positions[v * 3 + axis]);
                    hi = Math.max(hi, quad.positions[v * 3 + axis]);
                }

                // Only quads flat on this axis, within 1e-5, can lie on one of its sides.
                if (hi - lo > 1.0e-5f) {
                    continue;
                }

                for (int far = 0; far < 2; far++) {
                    float off = Math.abs(lo - box[axis + far * 3]);

                    // A quad counts for a side when it lies flat on that axis and within 0.0001875
                    // blocks (0.003 px) of it. The closest such quad wins.
                    if (off < 0.0001875F && off < best[axis * 2 + far]) {
                        best[axis * 2 + far] = off;
                        out[axis * 2 + far] = quad;
                    }
                }
            }
        }

        return out;
    }

    /**
     * A texture's alpha channel, row by row.
     */
    private record Alpha(int width, int height, byte[] alpha) {
        /** Whether the texel under the point on {@code quad} is opaque enough to count as solid. */
        boolean solid(GeoQuad quad, float x, float y, float z) {
            float[] p = quad.positions;
            float[] uv = quad.uvs;
            float e1x = p[3] - p[0], e1y = p[4] - p[1], e1z = p[5] - p[2];
            float e2x = p[9] - p[0], e2y = p[10] - p[1], e2z = p[11] - p[2];
            float l1 = e1x * e1x + e1y * e1y + e1z * e1z;
            float l2 = e2x * e2x + e2y * e2y + e2z * e2z;
            if (l1 < 1e-12f || l2 < 1e-12f) {
                return false;
            }
            float dx = x - p[0], dy = y - p[1], dz = z - p[2];
            // the point's position along the quad's two edges
            float s = clamp01((dx * e1x + dy * e1y + dz * e1z) / l1);
            float t = clamp01((dx * e2x + dy * e2y + dz * e2z) / l2);
            // This assumes vertices 1 and 3 are the two neighbours of vertex 0, with UVs in 0..1.
            // The texel is found by stepping along both edges from vertex 0.
            float u = uv[0] + s * (uv[2] - uv[0]) + t * (uv[6] - uv[0]);
            float v = uv[1] + s * (uv[3] - uv[1]) + t * (uv[7] - uv[1]);
            // A quad whose UVs collapse along an edge maps to no texel and is treated as not
            // solid.
            if (Math.abs(uv[2] - uv[0]) + Math.abs(uv[3] - uv[1]) < 1e-7f
                || Math.abs(uv[6] - uv[0]) + Math.abs(uv[7] - uv[1]) < 1e-7f) {
                return false;
            }
            // The texel is clamped into the image, so a UV of exactly 1 reads the last column or
            // row.
            int cx = Math.min(width - 1, Math.max(0, (int) Math.floor(u * width)));
            int cy = Math.min(height - 1, Math.max(0, (int) Math.floor(v * height)));

            // SOLID_ALPHA is 26 of 255, about a tenth, so faint edges of a texture still count as
            // see-through.
            return (alpha[cy * width + cx] & 0xff) > SOLID_ALPHA;

        }

        /** Keeps a quad coordinate just inside its edges. */
        private static float clamp01(float value) {
            // The point is kept off the quad's exact edges so it samples the quad's own texel and
            // not its neighbour's.
            return Math.min(0.9999F, Math.max(0.0001F, value));
        }

    }

    /** The texture's alpha channel, read once per model and texture; null when it cannot be read. */
    private static @Nullable Alpha alpha(GeoModel model, ResourceLocation texture) {
        if (texture == null) {
            return null;
        }

        List<Object> key = List.of(model, texture);

        // The map is cleared only when a new key would be added, so an existing entry is never
        // dropped just before it is read.
        if (ALPHAS.size() > CACHE_LIMIT && !ALPHAS.containsKey(key)) {
            ALPHAS.clear();
        }

        // An unreadable texture is cached as empty, so it is not read again. Its cubes then count
        // as opaque.
        return ALPHAS.computeIfAbsent(key, unused -> TextureAlpha.read(texture)
                .map(read -> new Alpha(read.width(), read.height(), read.alpha()))).orElse(null);

    }

}
