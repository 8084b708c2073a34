package com.brarira.fracturepoint.client.render;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.brarira.fracturepoint.FracturePoint;
import com.brarira.fracturepoint.client.fx.HitSparks;
import com.brarira.fracturepoint.gear.BulletHoles;
import com.brarira.fracturepoint.pack.Gear;
import com.brarira.fracturepoint.pack.GearCategory;
import com.brarira.packengine.api.PackEngineArmorClientApi;
import com.brarira.packengine.client.armor.ArmorBonePose;
import com.brarira.packengine.client.armor.ArmorRenderHook;
import com.brarira.packengine.client.armor.PackEngineArmorRenderer;
import com.brarira.packengine.client.geo.GeoAssets;
import com.brarira.packengine.engine.geo.GeoBone;
import com.brarira.packengine.engine.geo.GeoCube;
import com.brarira.packengine.engine.geo.GeoModel;
import com.brarira.packengine.engine.geo.GeoQuad;
import com.brarira.packengine.pack.definition.ArmorDefinition;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Bullet holes on armor and held models, per armor slot: torn cloth cells
 * drawn over the shell, dents that bend those cells, and impacts on rigid
 * armor that burst into sparks once.
 */
public final class HoleMarks {

    private static final ResourceLocation WHITE = FracturePoint.id("textures/misc/white.png");

    // greys of a tear, from its centre outward
    private static final int PIT = 0x3C3C3C;
    private static final int DARK = 0x606060;
    private static final int MID = 0xA4A4A4;
    private static final int LIGHT = 0xD4D4D4;
    private static final int BRIGHT = 0xf0f0f0;  //a lighter flake on the outer edge

    private static final float SCALE = 0.75f;
    private static final float PIT_REACH = 0.15f;
    private static final float DARK_REACH = 0.375f;
    private static final float MID_REACH = 0.63750005f;
    /**
     * 0.45 px; a three-cell tear is 1.35 px across.
     */
    private static final float CELL = 0.6f * SCALE;     //one tear's cell, px on the shell
    private static final int ACROSS = 3;                //cells across one tear
    private static final int DEEP = 3;                  //cells down one tear
    private static final float TILT_MIN = 15f;          //every tear still leans at least
    private static final float TILT_RANGE = 15f;        //this many degrees onto its radius
    // where a strip starts along its radial, in px
    private static final float INNER = -0.525f;
    private static final float LAYER = 0.07f;
    private static final float NOISE = 0.3f;            // cell jitter in px
    // chance that an outer cell on the checker pattern is torn away
    private static final float CHECKER = 0.7f;
    private static final float UNDER = 0.15f;  //how much of the plate's own cloth you still see through
    // dent radius and depth in px: cloth vs hard armor
    private static final float CLOTH_RADIUS = 1.6500001f;
    /**
     * 0.375 px, about 0.0234 blocks after PX.
     */
    private static final float CLOTH_DEPTH = 6f / 16f;
    private static final float HARD_RADIUS = 1.6f;
    private static final float HARD_DEPTH = 0.4f;

    /**
     * The seed sits as raw int bits in the first float, so spark compares it exactly.
     */
    private static final int IMPACT = 10;           // impact floats: seed, x, y, z, n.xyz, d.xyz
    private static final float PX = 1f / 16f;       //one pixel of model, in blocks
    // texture alpha: at or below CLEAR is empty, below OPAQUE is see-through
    private static final int CLEAR = 0x19;
    private static final int OPAQUE = 0xfa;
    // cached marks kept before the oldest are released
    private static final int LIMIT = 64;

    private record Cube(float[] box, Matrix4f toCube, GeoQuad[] faces) {
    }

    private record Strike(int slot, Vector3f point, Vector3f normal, Vector3f dir, Cube cube,
                          GeoQuad face) {
    }

    /**
     * Per armor slot: the cell quads and the dents. Impacts are the rigid hits
     * to spark; painted is the registered texture the tears were painted into,
     * released together with the marks.
     */
    record Marks(float[][] cells, float[][] dents, float[] impacts, @Nullable ResourceLocation painted) {
        boolean dented() {
            // True if any slot holds at least one dent.
            for (float[] d : dents) {
                if (d != null && d.length > 0) {
                    return true;
                }
            }
            return false;
        }

        @Nullable
        public ResourceLocation painted() {
            return painted;
        }
    }

    private static final Map<List<Object>, Marks> CACHE =
            new LinkedHashMap<>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<List<Object>, Marks> eldest) {
                    // This runs after each put, so the cache briefly holds LIMIT + 1 entries
                    // before the eldest goes.
                    if (size() <= LIMIT) {
                        return false;
                    }
                    // Eviction is the only place cached marks give back their painted texture.
                    release(eldest.getValue());
                    return true;
                }
            };

    // the impacts already sparked, per wearer and piece: the first look at a
    // piece records its impacts without sparking them
    private static final Map<LivingEntity, Map<ArmorDefinition, Set<Integer>>> SPARKED =
            new WeakHashMap<>();

    /**
     * Increments on every painted build, so ids are never reused and a released texture's id is
     * not taken again.
     */
    private static int counter;

    private HoleMarks() {
    }

    static final Set<String> BONES = Set.of(PackEngineArmorRenderer.ARMOR_BONES);

    @Nullable
    static Marks marks(ArmorDefinition definition, ItemStack stack) {
        Object holes = BulletHoles.key(stack);
        if (holes == null) {
            return null;
        }
        GeoModel model = GeoAssets.model(definition.model());
        if (model == null) {
            return null;
        }
        Set<String> hidden = hidden(definition, stack);
        // The model object and the hidden bones are part of the key, so a reloaded model or a hook
        // change builds new marks.
        List<Object> key = Arrays.asList(definition, model, holes, hidden);
        Marks marks = CACHE.get(key);
        if (marks == null) {
            com.brarira.fracturepoint.pack.ArmorDefinition gear = Gear.of(definition);
            // Only vest and chestplate gear tears as cloth. Anything else, including a definition
            // Gear.of cannot map, is rigid and sparks.
            boolean cloth = gear != null && (gear.category() == GearCategory.VEST
                    || gear.category() == GearCategory.CHESTPLATE);
            marks = build(model, definition.texture(), cloth, definition.renderAs(), stack, hidden);
            // The lookup used the stack's live tag. The stored key gets a copy, so a later change
            // to that tag cannot shift the hash of an entry already in the map.
            key.set(2, ((Tag) holes).copy());
            CACHE.put(key, marks);
        }
        return marks;
    }

    /**
     * Marks for a held model rather than armor: built as cloth, against the
     * chest slot, with nothing hidden.
     */
    @Nullable
    static Marks held(ResourceLocation modelId,
                      ResourceLocation texture, ItemStack stack) {
        Object holes = BulletHoles.key(stack);
        if (holes == null) {
            return null;
        }
        GeoModel model = GeoAssets.model(modelId);
        if (model == null) {
            return null;
        }
        List<Object> key = Arrays.asList(modelId, model, holes, texture);
        Marks marks = CACHE.get(key);
        if (marks == null) {
            marks = build(model, texture, true, ArmorDefinition.Part.CHEST, stack, Set.of());
            // As in marks, the stored key keeps a copy of the holes tag, not the stack's own.
            key.set(2, ((Tag) holes).copy());
            CACHE.put(key, marks);
        }
        return marks;
    }

    /** Draws the body slot's cells with the given pose, no bone pose. */
    static void drawHeld(Marks marks, Matrix4f pose, Matrix3f normal,
                         MultiBufferSource buffers, int light) {
        // Held marks are built against the chest part, and only the second slot's cells are drawn.
        float[] cells = marks.cells[1];
        if (cells == null || cells.length == 0) {
            return;
        }
        cells(buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE)), cells, pose, normal, light);
    }

    private static void release(Marks marks) {
        if (marks.painted != null) {
            // the painted texture goes with the marks it belongs to
            Minecraft.getInstance().getTextureManager().release(marks.painted);
        }
    }

    /**
     * Draws one armor piece's marks on its posed bones, and sparks impacts the
     * wearer has not shown yet.
     */
    static void draw(ArmorDefinition definition, ItemStack stack, @Nullable LivingEntity wearer, Map<String, ArmorBonePose> poses,
                     MultiBufferSource buffers, int light) {
        Marks marks = marks(definition, stack);
        // Spark bookkeeping runs before the null check. A piece first seen without marks is still
        // recorded as seen, so impacts it gets later do burst.
        if (wearer != null) {
            spark(definition, marks, wearer);
        }
        if (marks == null) {
            return;
        }
        VertexConsumer buffer = null;
        String[] bones = PackEngineArmorRenderer.ARMOR_BONES;
        for (int a = 0; a < bones.length; a++) {
            float[] cells = marks.cells[a];
            if (cells == null || cells.length == 0) {
                continue;
            }
            ArmorBonePose pose = poses.get(bones[a]);
            if (pose == null) {
                continue;
            }
            // The buffer is fetched only once some slot has cells and a pose.
            if (buffer == null) {
                buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));
            }
            cells(buffer, cells, pose.pose(), pose.normal(), light);
        }
    }

    private static void cells(VertexConsumer buffer, float[] cells,
                              Matrix4f matrix, Matrix3f rot, int light) {
        for (int i = 0; i < cells.length; i += 16) {
            // the colour is packed into the cell's last float
            int color = Float.floatToRawIntBits(cells[i + 15]);
            int r = color >> 16 & 0xFF;
            int g = color >> 8 & 0xFF;
            int b = color & 0xFF;
            for (int c = 0; c < 4; c++) {
                vertex(buffer, matrix, rot,
                        cells[i + c * 3], cells[i + c * 3 + 1], cells[i + c * 3 + 2],
                        r, g, b, c == 1 || c == 2 ? 1f : 0f, c >= 2 ? 1f : 0f, light, cells[i + 12], cells[i + 13], cells[i + 14]);
            }
        }
    }

    /**
     * Bursts sparks for impacts not yet seen on this wearer's piece. The first
     * time a piece is seen, its impacts are only recorded.
     */
    private static void spark(ArmorDefinition definition, @Nullable Marks marks,
                              LivingEntity wearer) {
        // Weak keys let a wearer's entry go once the entity is no longer referenced elsewhere.
        Map<ArmorDefinition, Set<Integer>> pieces = SPARKED.computeIfAbsent(wearer, w -> new HashMap<>());
        Set<Integer> seen = pieces.get(definition);
        boolean first = seen == null;
        if (first) {
            pieces.put(definition, seen = new HashSet<>());
        }
        if (marks == null) {
            return;
        }
        float[] impacts = marks.impacts;
        for (int i = 0; i + IMPACT <= impacts.length; i += IMPACT) {
            // An impact is known by its seed's raw bits, and add returns false for one already
            // seen. On the first look the seed is only recorded, with no burst.
            if (seen.add(Float.floatToRawIntBits(impacts[i]))
                    && !first) {
                Vec3 at = BulletHoles.toWorld(wearer, impacts[i + 1], impacts[i + 2], impacts[i + 3]);
                Vec3 normal = BulletHoles.toWorldDirection(wearer, impacts[i + 4],
                        impacts[i + 5], impacts[i + 6]);
                Vec3 way = BulletHoles.toWorldDirection(wearer, impacts[i + 7], impacts[i + 8],
                        impacts[i + 9]);
                HitSparks.burst(at, normal, way);
            }
        }
    }

    private static void vertex(VertexConsumer buffer, Matrix4f matrix, Matrix3f rot,
                               float x, float y, float z, int r, int g, int b, float u, float v,
                               int light, float nx, float ny, float nz) {
        // Normalized again after the normal matrix, which may scale.
        Vector3f n = rot.transform(new Vector3f(nx, ny, nz)).normalize();
        buffer.addVertex(matrix, x, y, z).setColor(r, g, b, 0xFF).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(n.x, n.y, n.z);
    }

    private static Marks build(GeoModel model, ResourceLocation texture, boolean cloth, ArmorDefinition.Part renderAs, ItemStack stack, Set<String> hidden) {
        String[] armorBones = PackEngineArmorRenderer.ARMOR_BONES;
        float[][] cells = new float[armorBones.length][];
        float[][] dents = new float[armorBones.length][];
        // the shell's texture: its alpha decides what a shot hits, and cloth
        // tears are painted into it
        NativeImage image = read(texture);
        // With no readable texture no shot can be tested, so the piece gets empty marks and no
        // impacts.
        if (image == null) {
            return new Marks(cells, dents, new float[0], null);
        }
        // whether the image was painted and is kept as a texture
        boolean painted = false;
        // per rigid hit, IMPACT floats: seed, model point x,y,z, surface
        // normal x,y,z, flight direction x,y,z
        List<Float> impacts = new ArrayList<>();
        try {
        List<Cube>[] cubes = new List[armorBones.length];
        int[] armorIndex = new int[armorBones.length];
        for (int a = 0; a < armorBones.length; a++) {
            armorIndex[a] = model.boneIndex(armorBones[a]);
            cubes[a] = new ArrayList<>();
            if (armorIndex[a] >= 0 && PatchPlacement.shows(renderAs, armorBones[a])) {
                collect(model, armorIndex[a], new Matrix4f(), hidden, cubes[a], true);
            }
        }

        // per slot: the torn cells and the dents
        List<float[]>[] slotCells = new List[armorBones.length];
        List<Float>[] slotDents = new List[armorBones.length];
        for (int a = 0; a < armorBones.length; a++) {
            slotCells[a] = new ArrayList<>();
            slotDents[a] = new ArrayList<>();
        }
        byte[] owners = null;

        for (BulletHoles.Hit hit : BulletHoles.read(stack)) {
            Strike strike = shoot(model, hit, armorIndex, cubes, image);
            if (strike == null) {
                continue;
            }
            // the dent pushes into the plate along the shot, as deep as the material allows
            Vector3f push = new Vector3f(strike.dir).sub(strike.normal).normalize().mul((cloth ? CLOTH_DEPTH : HARD_DEPTH) * PX);
            // dent: centre, radius, push
            Collections.addAll(slotDents[strike.slot],
                    strike.point.x, strike.point.y, strike.point.z,
                    (cloth ? CLOTH_RADIUS : HARD_RADIUS) * PX, push.x, push.y, push.z);
            if (cloth) {
                List<float[]> outlines = new ArrayList<>();
                tear(strike.point, strike.normal, hit.seed(), slotCells[strike.slot], outlines);
                // paint the opening into this shell's texture
                if (owners == null) {
                    // Built once, on the first cloth hit, since it walks every quad of the model.
                    owners = owners(model, image);
                }
                painted |= paint(image, owners, strike, outlines, hit.seed());
            } else {
                // Rigid hits keep the impact in model space in the recorded stance; the flight
                // direction is stored as recorded.
                Matrix4f toModel = posed(model.bone(armorIndex[strike.slot]), strike.slot, hit);
                Vector3f at = toModel.transformPosition(new Vector3f(strike.point));
                Vector3f normal = toModel.transformDirection(new Vector3f(strike.normal)).normalize();
                Collections.addAll(impacts, Float.intBitsToFloat(hit.seed()), at.x, at.y, at.z,
                        normal.x, normal.y, normal.z, hit.dx(), hit.dy(), hit.dz());
            }
        }

        Vector3f push = new Vector3f();
        Vector3f corner = new Vector3f();
        for (int a = 0; a < armorBones.length; a++) {
            dents[a] = floats(slotDents[a]);
            float[] flat = new float[slotCells[a].size() * 16];
            for (int i = 0; i < slotCells[a].size(); i++) {
                float[] cell = slotCells[a].get(i);
                // the whole cell rides the strongest dent displacement found
                // at any of its corners
                push.zero();
                for (int c = 0; c < 4; c++) {
                    Dents.displacement(cell[c * 3], cell[c * 3 + 1], cell[c * 3 + 2], dents[a], corner);
                    if (corner.lengthSquared() > push.lengthSquared()) {
                        push.set(corner);
                    }
                }
                // Moving all four corners by one vector keeps each cell flat and its size
                // unchanged.
                for (int c = 0; c < 4; c++) {
                    cell[c * 3] += push.x;
                    cell[c * 3 + 1] += push.y;
                    cell[c * 3 + 2] += push.z;
                }
                System.arraycopy(cell, 0, flat, i * 16, 16);
            }
            cells[a] = flat;
        }
        } finally {
            // an unpainted image is not kept
            if (!painted) {
                image.close();
            }
        }
        // A painted image stays open, because it is handed to the texture that register creates.
        return new Marks(cells, dents, floats(impacts), painted ? register(image) : null);
    }

    private static float[] floats(List<Float> list) {
        float[] out = new float[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i);
        }
        return out;
    }

    // registers the painted image under a fresh id
    private static ResourceLocation register(NativeImage image) {
        ResourceLocation location = FracturePoint.id("dynamic/bullet_holes_" + counter++);
        Minecraft.getInstance().getTextureManager().register(location,
                new DynamicTexture(image));
        return location;
    }

    /**
     * The nearest face the shot enters where the texture is not empty. If that
     * nearest face is see-through, there is no strike at all.
     */
    @Nullable
    private static Strike shoot(GeoModel model, BulletHoles.Hit hit, int[] armorIndex, List<Cube>[] cubes, NativeImage image) {
        float best = Float.MAX_VALUE;
        Strike strike = null;
        boolean glass = false;
        for (int a = 0; a < cubes.length; a++) {
            if (cubes[a].isEmpty()) {
                continue;
            }
            Matrix4f toBone = posed(model.bone(armorIndex[a]), a, hit).invert();
            Vector3f origin = toBone.transformPosition(new Vector3f(hit.x(), hit.y(), hit.z()));
            Vector3f dir = toBone.transformDirection(new Vector3f(hit.dx(), hit.dy(), hit.dz())).normalize();
            for (Cube cube : cubes[a]) {
                Vector3f o = cube.toCube.transformPosition(new Vector3f(origin));
                Vector3f d = cube.toCube.transformDirection(new Vector3f(dir));
                float[] span = slab(cube.box, o, d);
                // A negative entry means the cube starts at or behind the shot origin. Such cubes
                // are skipped, as are any farther than the best hit so far.
                if (span == null || span[0] < 0 || span[0] >= best) {
                    continue;
                }
                int axis = (int) span[1];
                int side = (int) span[2];
                // Faces are stored two per axis. Side 0 is the minimum plane, entered when moving
                // toward +axis.
                GeoQuad face = cube.faces[axis * 2 + side];
                if (face == null) {
                    continue;
                }
                float[] uv = uv(face, new float[]{o.x + d.x * span[0], o.y + d.y * span[0], o.z + d.z * span[0]});
                if (uv == null) {
                    continue;
                }
                int alpha = alpha(image, uv);
                if (alpha <= CLEAR) {
                    continue;    //through empty space: not here
                }
                best = span[0];
                // Only the currently nearest accepted face sets this, so a nearer opaque face
                // found later clears it.
                glass = alpha < OPAQUE;
                Vector3f n = new Vector3f(axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0).mul(side == 0 ? -1 : 1);
                // The cube-space distance is reused on the bone-space ray. This matches only while
                // toCube keeps lengths.
                strike = new Strike(a, new Vector3f(dir).mul(best).add(origin),
                        new Matrix4f(cube.toCube).invert().transformDirection(n).normalize(), dir, cube, face);
            }
        }
        // If the nearest struck texel is see-through, the strike is cancelled, even with an opaque
        // face behind it.
        return glass ? null : strike;
    }

    // two unit tangents perpendicular to the normal
    private static Vector3f[] across(Vector3f normal) {
        // The helper axis is swapped when the normal is nearly vertical, so the cross product
        // never collapses to zero.
        Vector3f t1 = new Vector3f(normal).cross(Math.abs(normal.y) < 0.9f
                ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0)).normalize();
        return new Vector3f[]{t1, new Vector3f(normal).cross(t1).normalize()};
    }

    /**
     * Paints the tear outlines into the struck face's pixels: each pixel of the
     * face is taken back to model space and shaded if it falls inside an
     * outline. Returns whether anything was painted.
     */
    private static boolean paint(NativeImage image, byte[] owners, Strike strike, List<float[]> outlines, int seed) {
        float[] p = strike.face.positions;
        float[] uv = strike.face.uvs;
        if (p.length < 12 || uv.length < 8 || outlines.isEmpty()) {
            return false;
        }
        Vector3f[] t = across(strike.normal);
        // the outlines flattened onto the plane across the strike normal
        float[][] flat = new float[outlines.size()][8];
        Vector3f q = new Vector3f();
        for (int o = 0; o < outlines.size(); o++) {
            float[] outline = outlines.get(o);
            for (int c = 0; c < 4; c++) {
                q.set(outline[c * 3], outline[c * 3 + 1], outline[c * 3 + 2]).sub(strike.point);
                flat[o][c * 2] = q.dot(t[0]);
                flat[o][c * 2 + 1] = q.dot(t[1]);
            }
        }
        int width = image.getWidth();
        int height = image.getHeight();
        // the quad's uvs form a parallelogram; a pixel maps back to two unit
        // coordinates along its edges
        float du1 = uv[2] - uv[0];
        float dv1 = uv[3] - uv[1];
        float du2 = uv[6] - uv[0];
        float dv2 = uv[7] - uv[1];
        // This is zero when the uv edges are parallel; the face then has no area in the texture
        // and nothing is painted.
        float det = du1 * dv2 - du2 * dv1;
        if (Math.abs(det) < 1e-12f) {
            return false;
        }
        // Only uv[0..3] and uv[6..7] define the parallelogram, but the pixel box bounds all four
        // corners, clamped to the image.
        int x0 = Math.max(0, (int) Math.floor(Math.min(Math.min(uv[0], uv[2]), Math.min(uv[4], uv[6])) * width));
        int x1 = Math.min(width, (int) Math.ceil(Math.max(Math.max(uv[0], uv[2]), Math.max(uv[4], uv[6])) * width));
        int y0 = Math.max(0, (int) Math.floor(Math.min(Math.min(uv[1], uv[3]), Math.min(uv[5], uv[7])) * height));
        int y1 = Math.min(height, (int) Math.ceil(Math.max(Math.max(uv[1], uv[3]), Math.max(uv[5], uv[7])) * height));
        Matrix4f fromCube = new Matrix4f(strike.cube.toCube).invert();
        boolean any = false;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                // Sampled at pixel centres.
                float u = (x + 0.5f) / width;
                float v = (y + 0.5f) / height;
                // Example: uvs (0,0), (0.5,0), (0.5,0.25), (0,0.25) give det 0.125, and the pixel
                // centre (0.25, 0.125) maps to s 0.5, r 0.5.
                float s = ((u - uv[0]) * dv2 - du2 * (v - uv[1])) / det;
                float r = (du1 * (v - uv[1]) - (u - uv[0]) * dv1) / det;
                if (s < 0 || s > 1 || r < 0 || r > 1) {
                    continue;
                }
                // the pixel's point on the quad, taken back to model space
                q.set(p[0] + s * (p[3] - p[0]) + r * (p[9] - p[0]),
                        p[1] + s * (p[4] - p[1]) + r * (p[10] - p[1]),
                        p[2] + s * (p[5] - p[2]) + r * (p[11] - p[2]));
                // Face positions are in cube space; the inverse of toCube brings them into the
                // strike point's frame.
                fromCube.transformPosition(q).sub(strike.point);
                float a = q.dot(t[0]);
                float b = q.dot(t[1]);
                boolean under = false;
                for (float[] outline : flat) {
                    if (inside(outline, a, b)) {
                        under = true;
                        break;
                    }
                }
                if (!under) {
                    continue;
                }
                // darker toward the strike point, with per-pixel noise
                float reach = (float) Math.sqrt(a * a + b * b) / PX + (hash(seed + 201, x, y) - 0.5f) * NOISE;
                int grey = reach < PIT_REACH ? PIT : reach < DARK_REACH ? DARK : reach < MID_REACH ? MID : LIGHT;
                // Shade spans about -8 to +8 on the grey.
                int shade = Math.round((hash(seed + 203, x, y) - 0.5f) * 16f);
                // The greys are equal in every channel, so the low byte is the level.
                any |= set(image, owners, x, y, Math.max(0, Math.min(255, (grey & 0xFF) + shade)));
            }
        }
        return any;
    }

    /** Inside the convex quad outline, whatever its winding. */
    private static boolean inside(float[] outline, float a, float b) {
        int sign = 0;
        for (int c = 0; c < 4; c++) {
            float ax = outline[c * 2];
            float ay = outline[c * 2 + 1];
            float bx = outline[((c + 1) % 4) * 2];
            float by = outline[((c + 1) % 4) * 2 + 1];
            // Points on an edge give zero and are skipped, so they count as inside. The first
            // nonzero sign sets the winding.
            float cross = (bx - ax) * (b - ay) - (by - ay) * (a - ax);
            int here = cross > 0 ? 1 : cross < 0 ? -1 : 0;
            if (here == 0) {
                continue;
            }
            if (sign == 0) {
                sign = here;
            } else if (here != sign) {
                return false;
            }
        }
        return true;
    }

    /** Blends a grey into the pixel, only where it is opaque and no more than
     * one quad uses it. */
    private static boolean set(NativeImage image, byte[] owners, int x, int y, int grey) {
        // A pixel shared by two or more quads is left alone, since a tear painted there would also
        // show on the other face.
        if (owners[y * image.getWidth() + x] > 1) {
            return false;
        }
        int under = image.getPixelRGBA(x, y);
        // Pixels below OPAQUE are left untouched; only solid texels are painted.
        if ((under >>> 24) < OPAQUE) {
            return false;
        }
        // The pixel int holds red in the low byte and blue at bits 16 to 23, as both the reads and
        // the write here assume.
        int r = mix(grey, under & 0xFF);
        int g = mix(grey, (under >> 8) & 0xFF);
        int b = mix(grey, (under >> 16) & 0xFF);
        image.setPixelRGBA(x, y, (under & 0xFF000000) | b << 16 | g << 8 | r);
        return true;
    }

    /** Mostly the grey, with a little of the pixel's own colour still showing. */
    private static int mix(int grey, int under) {
        // Example: grey 96 over 200 gives 96*0.85 + 200*0.15 = 111.6, rounded to 112.
        return Math.round(grey * (1 - UNDER) + under * UNDER);
    }

    /** How many quads' uv boxes cover each texture pixel, capped at two. */
    private static byte[] owners(GeoModel model, NativeImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] owners = new byte[width * height];
        for (int b = 0; b < model.boneCount(); b++) {
            for (GeoCube cube : model.bone(b).cubes) {
                for (GeoQuad quad : cube.quads) {
                    if (quad == null || quad.uvs.length < 8) {
                        continue;
                    }
                    float[] uv = quad.uvs;
                    int x0 = Math.max(0, Math.round(Math.min(Math.min(uv[0], uv[2]), Math.min(uv[4], uv[6])) * width));
                    int x1 = Math.min(width, Math.round(Math.max(Math.max(uv[0], uv[2]), Math.max(uv[4], uv[6])) * width));
                    int y0 = Math.max(0, Math.round(Math.min(Math.min(uv[1], uv[3]), Math.min(uv[5], uv[7])) * height));
                    int y1 = Math.min(height, Math.round(Math.max(Math.max(uv[1], uv[3]), Math.max(uv[5], uv[7])) * height));
                    for (int y = y0; y < y1; y++) {
                        for (int x = x0; x < x1; x++) {
                            // The count is capped at two so it fits a byte, since set only needs
                            // to tell one owner from more than one.
                            if (owners[y * width + x] < 2) {
                                owners[y * width + x]++;
                            }
                        }
                    }
                }
            }
        }
        return owners;
    }

    /**
     * Tears two or three strips of small cells around the shot point, each
     * leaning out of the face along its own radial. Each strip's outline is
     * appended too, for painting the opening into the texture.
     */
    private static void tear(Vector3f point, Vector3f normal, int seed, List<float[]> out, List<float[]> outlines) {
        // Every draw from this Random is used in a fixed order. Reordering or adding a draw
        // changes the tear of every existing hole.
        Random random = new Random(seed);
        Vector3f[] t = across(normal);
        Vector3f t1 = t[0];
        Vector3f t2 = t[1];
        int count = 2 + random.nextInt(2);
        // The start is a multiple of a quarter turn (1.5708 rad).
        float start = 1.5708f * random.nextInt(4);
        for (int p = 0; p < count; p++) {
            float turn = (float) Math.toRadians((5f + random.nextFloat() * 20f)
                    * (random.nextBoolean() ? 1 : -1));    //signed
            // two strips point opposite ways, three are a quarter turn apart
            float angle = start + p * 1.5708f * (count == 2 ? 2 : 1) + turn;
            Vector3f radial = new Vector3f(t1).mul((float) Math.cos(angle))
                    .add(new Vector3f(t2).mul((float) Math.sin(angle)));
            Vector3f edge = new Vector3f(normal).cross(radial).normalize();    // along the tear
            // The first strip is always full size; later ones lose up to one cell across and one
            // down.
            int across = p == 0 ? ACROSS : ACROSS - random.nextInt(2);
            int deep = DEEP - (p == 0 ? 0 : random.nextInt(2));
            // the strip leans out of the face onto its radial
            float tilt = (float) Math.toRadians(TILT_MIN + random.nextFloat() * TILT_RANGE);
            float c = (float) Math.cos(tilt);
            float s = (float) Math.sin(tilt);
            // Up is the radial tilted toward the normal. Facing is the normal tilted the same way,
            // so it stays perpendicular to both up and edge.
            Vector3f up = new Vector3f(radial).mul(c).add(new Vector3f(normal).mul(s));
            Vector3f facing = new Vector3f(normal).mul(c).sub(new Vector3f(radial).mul(s));
            // Inner starts between -0.525 and -0.3 px, just behind the shot point.
            float inner = INNER + random.nextFloat() * NOISE * SCALE;
            // each strip sits a layer further out, with a random shift along its edge
            Vector3f base = new Vector3f(point).add(new Vector3f(radial).mul(inner * PX))
                    .add(new Vector3f(normal).mul((0.04f + p * LAYER) * PX))
                    .add(new Vector3f(edge).mul((random.nextFloat() - .5f) * 0.5f * SCALE * PX));
            // Example: three cells of 0.45 px span 1.35 px, so half is 0.675 px.
            float half = across * CELL / 2;
            float[] outline = new float[12];
            // The outline is the full strip rectangle, before any cell is torn away.
            float[][] ends = {{-half, 0}, {half, 0}, {half, deep * CELL}, {-half, deep * CELL}};
            for (int k = 0; k < 4; k++) {
                Vector3f q = new Vector3f(base).add(new Vector3f(edge).mul(ends[k][0] * PX))
                        .add(new Vector3f(up).mul(ends[k][1] * PX));
                outline[k * 3] = q.x;
                outline[k * 3 + 1] = q.y;
                outline[k * 3 + 2] = q.z;
            }
            outlines.add(outline);
            boolean[][] kept = new boolean[across][deep];
            float[][] reach = new float[across][deep];
            for (int i = 0; i < across; i++) {
                for (int j = 0; j < deep; j++) {
                    float a = -half + i * CELL;
                    float b = j * CELL;
                    // The cell centre is measured in the face plane, so depth along the lean is
                    // shortened by cos(tilt).
                    Vector3f off = new Vector3f(edge).mul(a + CELL / 2)
                            .add(new Vector3f(radial).mul(inner + (b + CELL / 2) * c));
                    // distance from the shot, jittered per strip
                    reach[i][j] = off.length() + (hash(seed + p, i, j) - .5f) * NOISE;
                    // outer checker cells and the far corners may be torn away
                    kept[i][j] = !(reach[i][j] >= MID_REACH && (i + j + p) % 2 == 1 && hash(seed + 31 + p, i, j) < CHECKER)
                            && !(j == deep - 1 && (i == 0 || i == across - 1) && hash(seed + 57 + p, i, j) < 0.5f);
                }
            }
            // only cells connected to the strip's first row are drawn
            boolean[][] held = new boolean[across][deep];
            // Filling from every first-row cell drops kept cells cut off from the base, so no cell
            // floats free.
            for (int i = 0; i < across; i++) {
                hold(kept, held, i, 0);
            }
            for (int i = 0; i < across; i++) {
                for (int j = 0; j < deep; j++) {
                    if (!held[i][j]) {
                        continue;
                    }
                    float a = -half + i * CELL;
                    float b = j * CELL;
                    float r = reach[i][j];
                    // Outer means the last row or either side column.
                    boolean outer = j == deep - 1 || i == 0 || i == across - 1;
                    int grey = r < PIT_REACH ? PIT : r < DARK_REACH ? DARK : r < MID_REACH ? MID : LIGHT;
                    // some light cells on the outer edge turn brighter
                    if (grey == LIGHT && outer && hash(seed + 77 + p, i, j) < 0.4f) {
                        grey = BRIGHT;
                    }
                    int shade = Math.round((hash(seed + 91 + p, i, j) - .5f) * 16f);
                    int v = Math.max(0, Math.min(255, (grey & 0xFF) + shade));
                    int color = v << 16 | v << 8 | v;
                    float[] cell = new float[16];
                    float[][] corners = {{a, b}, {a + CELL, b}, {a + CELL, b + CELL}, {a, b + CELL}};
                    for (int k = 0; k < 4; k++) {
                        Vector3f q = new Vector3f(base).add(new Vector3f(edge).mul(corners[k][0] * PX))
                                .add(new Vector3f(up).mul(corners[k][1] * PX));
                        cell[k * 3] = q.x;
                        cell[k * 3 + 1] = q.y;
                        cell[k * 3 + 2] = q.z;
                    }
                    // Every cell of a strip shares the tilted facing as its normal.
                    cell[12] = facing.x;
                    cell[13] = facing.y;
                    cell[14] = facing.z;
                    // The colour rides in the last float as raw int bits, with a zero top byte.
                    cell[15] = Float.intBitsToFloat(color);
                    out.add(cell);
                }
            }
        }
    }

    // flood fill from a cell over its kept neighbours
    private static void hold(boolean[][] kept, boolean[][] held, int i, int j) {
        // There are at most nine cells per strip, so the recursion stays shallow.
        if (i < 0 || j < 0 || i >= kept.length || j >= kept[i].length || !kept[i][j] || held[i][j]) {
            return;
        }
        held[i][j] = true;
        hold(kept, held, i + 1, j);
        hold(kept, held, i - 1, j);
        hold(kept, held, i, j + 1);
        hold(kept, held, i, j - 1);
    }

    /** The definition's hidden bones, as the render hooks change them for this stack. */
    private static Set<String> hidden(ArmorDefinition definition, ItemStack stack) {
        // Copied so hooks can add and remove bones without touching the definition's set.
        Set<String> hidden = new HashSet<>(definition.hiddenBones());
        for (ArmorRenderHook hook : PackEngineArmorClientApi.renderHooks()) {
            Set<String> tracked = hook.trackedBones(definition);
            if (tracked == null) {
                continue;
            }
            for (String bone : tracked) {
                // Hooks run in order, so a later hook's answer overrides an earlier one; null
                // leaves the bone as it is. No entity is passed.
                Boolean hide = hook.hidden(definition, stack, null, bone);
                if (hide == null) {
                    continue;
                }
                if (hide) {
                    hidden.add(bone);
                } else {
                    hidden.remove(bone);
                }
            }
        }
        return hidden;
    }

    private static void collect(GeoModel model, int index, Matrix4f parent, Set<String> hidden, List<Cube> out, boolean skipRoot) {
        GeoBone bone = model.bone(index);
        if (hidden.contains(bone.name)) {
            return;    //a hidden bone takes its children with it
        }
        Matrix4f here = new Matrix4f(parent);
        // The armor bone's own rest transform is skipped here; posed supplies the whole transform
        // for that bone.
        if (!skipRoot) {
            PatchPlacement.restBone(here, bone);
        }
        // A never-rendered bone adds no cubes, but its children are still walked.
        if (!bone.neverRender) {
            for (GeoCube cube : bone.cubes) {
                float[] box = PatchPlacement.bounds(cube);
                if (box == null) {
                    continue;
                }
                Matrix4f toBone = new Matrix4f(here).translate(cube.pivotX / 16f, cube.pivotY / 16f, cube.pivotZ / 16f);
                if (cube.rotZ != 0) {
                    toBone.rotateZ(cube.rotZ);
                }
                if (cube.rotY != 0) {
                    toBone.rotateY(cube.rotY);
                }
                if (cube.rotX != 0) {
                    toBone.rotateX(cube.rotX);
                }
                toBone.translate(-cube.pivotX / 16f, -cube.pivotY / 16f, -cube.pivotZ / 16f);
                // The stored matrix maps bone space into the cube's unrotated frame, where box is
                // an axis-aligned range.
                out.add(new Cube(box, toBone.invert(), PatchPlacement.faces(cube, box)));
            }
        }
        for (int i = 0; i < bone.childCount(); i++) {
            collect(model, bone.child(i), here, hidden, out, false);
        }
    }

    // slot to {anchorX, anchorY, anchorZ, joint x, joint y} in model pixels, from the bind pose
    private static final float[][] PART = {
            {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0},
            {-5, 2, 0, 5, 2}, {5, 2, 0, -5, 2},
            {-1.9f, 12, 0, 2, 12}, {1.9f, 12, 0, -2, 12},
            {-1.9f, 12, 0, 2, 12}, {1.9f, 12, 0, -2, 12}};

    // limb rotations in the stand pose, {x, y, z} in degrees
    private static final float[][] STAND_LIMBS = {
            {-15f, 0, 10f},     //slot 2 arm
            {-10f, 0, -10f},     //slot 3 arm
            {1f, 0f, 1f},      //even leg slots
            {-1f, 0f, -1f}         //odd leg slots
    };

    /** Bone-to-model transform of a slot's armor bone in the hit's recorded stance. */
    private static Matrix4f posed(GeoBone armor, int slot, BulletHoles.Hit hit) {
        float[] part = PART[slot];
        float x = part[0], y = part[1], z = part[2];
        float xRot = 0, yRot = 0, zRot = 0;
        // Crouch applies only outside the stand pose.
        boolean crouch = hit.crouching() && !hit.stand();
        if (hit.stand()) {
            // stand pose: raised pivots and fixed limb rotations
            if (slot == 0) y = 1f;
            else if (slot >= 4) y = 11f;
            if (slot >= 2) {
                // Slots 2 and 3 take rows 0 and 1, and later slots pick row 2 or 3 by parity, so
                // slot 5 uses row 3. PART has eight rows, so slot must stay below 8.
                float[] limb = STAND_LIMBS[slot <= 3 ? slot - 2 : 2 + (slot & 1)];
                xRot = limb[0] * 0.017453292f;
                yRot = limb[1] * 0.017453292f;
                zRot = limb[2] * 0.017453292f;
            }
        }
        // This runs after the stand block, so the head always takes the hit's pitch and yaw, even
        // when standing.
        switch (slot) {
            case 0 -> {
                if (crouch) y = 4.2f;
                xRot = hit.headPitch();
                yRot = hit.headYaw();
            }
            case 1 -> {
                if (crouch) {
                    y = 3.2f;
                    xRot = 0.5f;
                }
            }
            case 2, 3 -> {
                if (crouch) {
                    y = 5.2f;
                    xRot = 0.4f;
                }
            }
            default -> {
                if (crouch) {
                    y = 12.2f;
                    z = 4f;
                }
            }
        }
        float posX = x + part[3];
        // Example: slot 2 at rest gives posX -5+5 = 0 and posY 2-2 = 0, so no shift. Crouched, y
        // 5.2 gives posY -3.2, a shift of -0.2 blocks.
        float posY = part[4] - y;
        float posZ = z;
        Matrix4f m = new Matrix4f().translate(-posX / 16, posY / 16, posZ / 16)
                .translate(armor.pivotX / 16f, armor.pivotY / 16f, armor.pivotZ / 16f);
        // rotate about the armor bone's pivot: Z, then negated Y and X
        if (zRot != 0) m.rotateZ(zRot);
        if (yRot != 0) m.rotateY(-yRot);
        if (xRot != 0) m.rotateX(-xRot);
        return m.translate(-armor.pivotX / 16f, -armor.pivotY / 16f, -armor.pivotZ / 16f);
    }

    /**
     * Ray-box slab test; b holds min x, y, z then max x, y, z.
     */
    private static float @Nullable [] slab(float[] b, Vector3f o, Vector3f d) {
        float[] os = {o.x, o.y, o.z}, ds = {d.x, d.y, d.z};
        float enter = -Float.MAX_VALUE, leave = Float.MAX_VALUE;
        int axisIn = -1, axisOut = -1, farIn = 0, farOut = 0;
        for (int a = 0; a < 3; a++) {
            // An axis the ray runs parallel to is a miss unless the origin already lies between
            // that axis's planes.
            if (Math.abs(ds[a]) < 1e-7f) {
                if (os[a] < b[a] || os[a] > b[a + 3]) {
                    return null;
                }
                continue;
            }
            float t0 = (b[a] - os[a]) / ds[a];
            float t1 = (b[a + 3] - os[a]) / ds[a];
            boolean forward = ds[a] > 0;
            float near = forward ? t0 : t1, far = forward ? t1 : t0;
            // Entry is the latest near plane and exit the earliest far plane.
            if (near > enter) {
                enter = near;
                axisIn = a;
                farIn = forward ? 0 : 1;
            }
            if (far < leave) {
                leave = far;
                axisOut = a;
                farOut = forward ? 1 : 0;
            }
            if (enter > leave) {
                return null;
            }
        }
        // The result is {enter, entry axis, entry side, leave, exit axis, exit side}, or null if
        // the ray is parallel to all three axes.
        return axisIn < 0 || axisOut < 0 ? null : new float[]{enter, axisIn, farIn, leave, axisOut, farOut};
    }

    /** Uv of a point on the face, clamped inside so a boundary point picks a pixel not a corner. */
    private static float @Nullable [] uv(GeoQuad quad, float[] point) {
        float[] p = quad.positions, uv = quad.uvs;
        if (p.length < 12 || uv.length < 8) {
            return null;
        }
        float e1x = p[3] - p[0], e1y = p[4] - p[1], e1z = p[5] - p[2];
        float e2x = p[9] - p[0], e2y = p[10] - p[1], e2z = p[11] - p[2];
        float l1 = e1x * e1x + e1y * e1y + e1z * e1z;
        float l2 = e2x * e2x + e2y * e2y + e2z * e2z;
        if (l1 < 1e-12f || l2 < 1e-12f) {
            return null;
        }
        float dx = point[0] - p[0], dy = point[1] - p[1], dz = point[2] - p[2];
        // Projecting onto each edge separately is exact only for faces whose edges are
        // perpendicular.
        float s = clamp01((dx * e1x + dy * e1y + dz * e1z) / l1);
        float t = clamp01((dx * e2x + dy * e2y + dz * e2z) / l2);
        return new float[]{
                uv[0] + s * (uv[2] - uv[0]) + t * (uv[6] - uv[0]),
                uv[1] + s * (uv[3] - uv[1]) + t * (uv[7] - uv[1])};
    }

    private static float clamp01(float value) {
        // Clamped short of 0 and 1 so that floor in alpha lands on a pixel inside the face's uv
        // range.
        return Math.min(0.9999f, Math.max(1e-4f, value));
    }

    private static int alpha(NativeImage image, float[] uv) {
        int x = Math.min(image.getWidth() - 1, Math.max(0, (int) Math.floor(uv[0] * image.getWidth())));
        int y = Math.min(image.getHeight() - 1, Math.max(0, (int) Math.floor(uv[1] * image.getHeight())));
        // The top byte of the pixel int is alpha.
        return image.getPixelRGBA(x, y) >>> 24;
    }

    // deterministic noise in [0, 1) per seed and cell
    private static float hash(int seed, int x, int y) {
        // Int multiplication wraps in Java, and the overflow is part of the mix.
        int h = seed * 0x9E3779B1 + x * 0x85EBCA6B + y * 0xC2B2AE35;
        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 12;
        // The low 24 bits over 2^24 give a float in [0, 1) that never rounds up to 1.
        return (h & 0xFFFFFF) / (float) 0x1000000;
    }

    @Nullable
    private static NativeImage read(ResourceLocation texture) {
        if (texture == null) {
            return null;
        }
        // Any failure to open or decode is logged and treated as no texture.
        try (InputStream in = Minecraft.getInstance().getResourceManager().open(texture)) {
            return NativeImage.read(in);
        } catch (Exception e) {
            FracturePoint.LOGGER.warn("Could not read {} to find where bullet holes go", texture, e);
            return null;
        }
    }
}
