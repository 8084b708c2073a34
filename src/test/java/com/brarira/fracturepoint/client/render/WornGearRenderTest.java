/*
 * Checks how gear worn by a remote client player is drawn. Each test builds stacks with item, puts
 * them on a player made by wearing and draws that player with draw. It then counts or compares the
 * vertices that the returned buffer source holds for one RenderType. Gear state is changed between
 * draws by static setters on the worn stack itself, so each assertion depends on the setters
 * called earlier in the same method. In the counts, 24 vertices stand for one box (the comments
 * pair 72 with head, visor and cover), and 4 for one quad.
 */
package com.brarira.fracturepoint.client.render;

import static com.brarira.fracturepoint.client.render.Drawing.armor;
import static com.brarira.fracturepoint.client.render.Drawing.draw;
import static com.brarira.fracturepoint.client.render.Drawing.item;
import static com.brarira.fracturepoint.client.render.Drawing.player;
import static com.brarira.fracturepoint.client.render.Drawing.vertices;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.fracturepoint.TestWorld;
import com.brarira.fracturepoint.client.compat.CruorCompat;
import com.brarira.fracturepoint.client.vision.VisionClient;
import com.brarira.fracturepoint.gear.BulletHoles;
import com.brarira.fracturepoint.gear.GoggleMount;
import com.brarira.fracturepoint.gear.HelmetAccessories;
import com.brarira.fracturepoint.gear.PatchSlots;
import com.brarira.fracturepoint.gear.Respirator;
import com.brarira.fracturepoint.gear.Visor;
import com.brarira.fracturepoint.item.FsbShieldItem;
import com.brarira.fracturepoint.network.FPNetwork;
import com.brarira.fracturepoint.pack.PackContent;
import com.brarira.lambent.api.LightFrame;
import com.brarira.lambent.client.LambentClient;
import com.brarira.packengine.api.PackEngineArmorClientApi;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import mod.crend.autohud.AutoHud;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

/**
 * Worn gear as the player renderer draws it: packengine's armor renderer asking FracturePoint's hooks
 * (bones, clips, skin layers, icon yaw), the overlays drawn after the armor, bullet-hole damage,
 * the face light, Curios-worn gear, and the light bridges staying silent without their mods.
 */
class WornGearRenderTest {
    /**
     * Patch and camo textures; their armorCutoutNoCull render types pick out the vertices of
     * accessories, patches and goggles drawn on their own texture.
     */
    private static final ResourceLocation FLAG = ResourceLocation.parse("fptest:textures/patch/flag.png");
    private static final ResourceLocation CAMO = ResourceLocation.parse("fptest:textures/patch/camo.png");
    /**
     * Lens glow texture, looked up both as an eyes render type and as a backlight on the model.
     */
    private static final ResourceLocation LENS = ResourceLocation.parse("fracturepoint:textures/misc/lens_glow.png");
    /**
     * Every player handed out by wearing, so that leave can take it out of the shared client level
     * after the test.
     */
    private final List<RemotePlayer> seen = new ArrayList<>();

    /**
     * Passing ItemStack.EMPTY gives a bare-headed player, to which a test can add other slots
     * itself.
     */
    private RemotePlayer wearing(ItemStack helmet) {
        RemotePlayer player = player();
        seen.add(player);
        player.setItemSlot(EquipmentSlot.HEAD, helmet);
        return player;
    }

    @AfterEach
    void leave() {
        // Runs after each test, even one that failed, so players drawn by one test do not stay in
        // the level the next test ticks and draws.
        seen.forEach(Minecraft.getInstance().level::removeEntity);
    }

    /**
     * Skin vertices come in 24 per skin box, so 288 means 12 boxes and 264 means 11.
     */
    private static List<BufferBuilder.Vertex> skin(MultiBufferSource.BufferSource buffers, RemotePlayer player) {
        return vertices(buffers, RenderType.entityCutoutNoCull(player.getSkin().texture()));
    }

    @Test
    void hooksDecideTheBonesTheClipTheSkinAndTheIcon() {
        TestWorld.client();
        // Exactly two hooks are registered, and GearRenderHook runs before GearDamage.
        assertEquals(List.of(GearRenderHook.class, GearDamage.class),
                PackEngineArmorClientApi.renderHooks().stream().map(Object::getClass).toList());
        ItemStack helmet = item("packengine:fptest_render_helmet");
        RemotePlayer player = wearing(helmet);
        MultiBufferSource.BufferSource closed = draw(player);
        // Head, visor and cover; the filter, the tubes and the rail are hidden.
        assertEquals(72, armor(closed).size());
        // The helmet is tagged #fracturepoint:hide_layer: no hat layer on the skin (11 boxes, not 12).
        assertEquals(264, skin(closed, player).size());
        // The alpha helmet has no hide tag, so all 12 skin boxes come back: 12 * 24 = 288.
        assertEquals(288, skin(draw(wearing(item("packengine:fptest_alpha_helmet"))), player).size());

        // The setter changes the stack the player is already wearing, so drawing the same player
        // again shows the opened visor.
        Visor.setOpen(helmet, true);
        List<BufferBuilder.Vertex> open = armor(draw(player));
        // The buffers drawn with the visor closed serve as the baseline. Vertices are compared by
        // index, so both draws must emit boxes in the same order.
        List<BufferBuilder.Vertex> shut = armor(closed);
        // The "open" clip, held at its end, turns the visor's 24 vertices and nothing else.
        assertEquals(24, IntStream.range(0, 72).filter(i -> shut.get(i).y != open.get(i).y || shut.get(i).z != open.get(i).z).count());
        // Closed again, so the counts below start from the 72-vertex state.
        Visor.setOpen(helmet, false);

        Respirator.setFilterLeft(helmet, 100);
        // A filter with 100 left adds one box: 72 + 24 = 96.
        assertEquals(96, armor(draw(player)).size());
        GoggleMount.setGoggles(helmet, item("fracturepoint:fptest_nvg"));
        // Goggles without a model show the helmet's two tube cubes and hide the cover.
        assertEquals(120, armor(draw(player)).size());
        GoggleMount.setGoggles(helmet, item("fracturepoint:fptest_render_goggles"));
        // Goggles drawing their own model hide the tubes too.
        assertEquals(72, armor(draw(player)).size());

        HelmetAccessories.set(helmet, "top", item("fracturepoint:fptest_render_shroud"));
        // The shroud adds three boxes of its own to the helmet's 72.
        assertEquals(72 + 72, armor(draw(player)).size());
        // Setting the same "top" slot replaces the shroud; the lamp adds nothing under the armor
        // type and draws one box on the flag texture instead.
        HelmetAccessories.set(helmet, "top", item("fracturepoint:fptest_render_lamp"));
        MultiBufferSource.BufferSource lamp = draw(player);
        assertEquals(72, armor(lamp).size());
        assertEquals(24, vertices(lamp, RenderType.armorCutoutNoCull(FLAG)).size());

        // Backpacks are shown turned round in their icon.
        List<BufferBuilder.Vertex> vest = armor(draw(item("packengine:fptest_alpha_vest"), ItemDisplayContext.GUI));
        List<BufferBuilder.Vertex> pack = armor(draw(item("packengine:fptest_render_pack"), ItemDisplayContext.GUI));
        // One box, compared vertex by vertex with the vest's icon. This relies on both models
        // listing their vertices in the same order.
        assertEquals(24, pack.size());
        for (int i = 0; i < 24; i++) {
            // x and z negated with y kept is a half turn about the vertical axis.
            assertEquals(-vest.get(i).x, pack.get(i).x, 1e-5);
            assertEquals(vest.get(i).y, pack.get(i).y, 1e-5);
            assertEquals(-vest.get(i).z, pack.get(i).z, 1e-5);
        }
    }

    @Test
    void bulletHolesPaintDentAndTearClothAndSparkOnRigidArmor() {
        Minecraft mc = TestWorld.client();
        RemotePlayer player = wearing(ItemStack.EMPTY);
        ItemStack vest = item("packengine:fptest_alpha_vest");
        player.setItemSlot(EquipmentSlot.CHEST, vest);
        // The shot starts 3 blocks in front of the player at chest height 1.1 and travels towards
        // -z, so it meets the vest's front.
        BulletHoles.shoot(player, player.position().add(0, 1.1, 3), new Vec3(0, 0, -2));
        MultiBufferSource.BufferSource shot = draw(player);

        // The first render type named armor_cutout_no_cull in the buffers is taken as the vest's.
        // Its texture must then be the dynamic bullet-hole texture, not the plain gear texture.
        RenderType painted = shot.buffers().keySet().stream().filter(t -> t.name().equals("armor_cutout_no_cull")).findFirst().orElseThrow();
        assertTrue(painted.texture().getPath().startsWith("dynamic/bullet_holes_"), painted::toString);
        // Only a DynamicTexture exposes its pixels, so the texture registered under that name is
        // cast to read them.
        NativeImage image = ((DynamicTexture) mc.getTextureManager().getTexture(painted.texture())).getPixels();
        int texels = 0;
        // Scans the 16 x 16 texels from the origin and counts those that differ from the plain
        // colour 0xFF50645A.
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                if (image.getPixelRGBA(x, y) != 0xFF50645A) texels++;
            }
        }
        // Only the texels around the hole are painted over gear.png's plain colour.
        assertTrue(texels > 0 && texels < 32, "painted " + texels);
        // The vest's front (z = 2 px at 15/16 scale) is bent in around the hole.
        List<BufferBuilder.Vertex> mesh = shot.buffers().get(painted).vertices();
        // A plain box has 24 vertices; more means the front was split up to bend it.
        assertTrue(mesh.size() > 24);
        // 0.1171875 = 2/16 * 15/16 is the flat front. Some vertex facing +z (nz > 0.5) must sit
        // behind it by more than 1e-3 within 0.1 of the hit height 1.1.
        assertTrue(mesh.stream().anyMatch(v -> v.nz > 0.5f && v.z < 0.1171875f - 1e-3f && Math.abs(v.y - 1.1) < 0.1));
        // Torn cloth is drawn on the white texture as whole quads, hence a multiple of 4.
        List<BufferBuilder.Vertex> tears = vertices(shot, RenderType.entityCutoutNoCull(ResourceLocation.parse("fracturepoint:textures/misc/white.png")));
        assertTrue(!tears.isEmpty() && tears.size() % 4 == 0);
        // In each tear vertex the lowest two colour bytes are equal, and the vertex lies in front
        // of z = 0.05.
        assertTrue(tears.stream().allMatch(v -> (v.color & 0xFF) == (v.color >> 8 & 0xFF) && v.z > 0.05));

        BulletHoles.clear(vest);
        // After clearing, the vest is one plain 24-vertex box again.
        assertEquals(24, armor(draw(player)).size());

        // Rigid armor isn't torn or painted; a new hit bursts into sparks once it is seen.
        ItemStack helmet = item("packengine:fptest_render_helmet");
        player.setItemSlot(EquipmentSlot.HEAD, helmet);
        // This hit is at 1.7, head height, so it lands on the helmet rather than the vest.
        BulletHoles.shoot(player, player.position().add(0, 1.7, 3), new Vec3(0, 0, -2));
        // Particle count before any helmet draw, used as the baseline for the spark checks.
        int particles = mc.particleEngine.particles().size();
        MultiBufferSource.BufferSource first = draw(player);
        // The first draw already shows the dent (more than the helmet's 72 vertices) but adds no
        // particles.
        assertTrue(armor(first).size() > 72);
        assertEquals(particles, mc.particleEngine.particles().size());
        // A second hit, made after the helmet has been drawn once, is the one expected to spark on
        // the next draw.
        BulletHoles.shoot(player, player.position().add(0.1, 1.65, 3), new Vec3(0, 0, -2));
        draw(player);
        int burst = mc.particleEngine.particles().size() - particles;
        // The burst size may vary between 13 and 18 particles.
        assertTrue(burst >= 13 && burst <= 18, "sparks " + burst);
        draw(player);
        // Drawing again adds nothing, so each hit sparks only once.
        assertEquals(particles + burst, mc.particleEngine.particles().size());
    }

    /**
     * Builds a new stack on each call, so players built from it never share gear state. The filter
     * makes every such helmet carry a filter box.
     */
    private static ItemStack goggledHelmet(String goggles, boolean open) {
        ItemStack helmet = item("packengine:fptest_render_helmet");
        GoggleMount.setGoggles(helmet, item(goggles));
        Visor.setOpen(helmet, open);
        Respirator.setFilterLeft(helmet, 100);
        return helmet;
    }

    private static void glowing(RemotePlayer player) {
        // Feeds a VisionState packet for this player's id, set to true, through the client-bound
        // handler, as if it had come from the server. The local player is the one receiving it.
        NetworkRegistry.handleClientbound(Minecraft.getInstance().player, new FPNetwork.VisionState(player.getId(), true));
    }

    private static float bottom(List<BufferBuilder.Vertex> vertices) {
        // Lowest y among the vertices; throws on an empty list.
        return (float) vertices.stream().mapToDouble(v -> v.y).min().orElseThrow();
    }

    @Test
    void accessoriesGogglesGlowAndPatchesAreDrawnOnTheArmor() {
        TestWorld.client();
        ItemStack helmet = item("packengine:fptest_render_helmet");
        RemotePlayer player = wearing(helmet);
        HelmetAccessories.set(helmet, "top", item("fracturepoint:fptest_render_lamp"));
        // The lamp's flag quad starts with a normal y of 0 while untilted.
        assertEquals(0, vertices(draw(player), RenderType.armorCutoutNoCull(FLAG)).get(0).ny, 1e-6);
        HelmetAccessories.setTilt(helmet, "top", 20);
        BufferBuilder.Vertex tilted = vertices(draw(player), RenderType.armorCutoutNoCull(FLAG)).get(0);
        // A 20 degree tilt turns the normal up by sin 20 degrees, about 0.342.
        assertEquals(Math.sin(Math.toRadians(20)), tilted.ny, 1e-5);

        // Goggles lower onto the eyes with the visor closed: 2 px down from the raised pose.
        RemotePlayer down = wearing(goggledHelmet("fracturepoint:fptest_render_goggles", false));
        RemotePlayer up = wearing(goggledHelmet("fracturepoint:fptest_render_goggles", true));
        // Both players must be glowing, so that the lens difference checked below comes from the
        // visor alone.
        glowing(down);
        glowing(up);
        MultiBufferSource.BufferSource lowered = draw(down);
        List<BufferBuilder.Vertex> raised = vertices(draw(up), RenderType.armorCutoutNoCull(CAMO));
        assertEquals(24, raised.size());
        // 2 px at the 15/16 scale: 2 * 0.9375 / 16 = 0.1171875 of a block.
        assertEquals(2 * 0.9375f / 16, bottom(raised) - bottom(vertices(lowered, RenderType.armorCutoutNoCull(CAMO))), 1e-5);
        // Glowing with the visor closed: the lens in the goggles' colour 0xFF8000 at 0.5 * 1.6, both windings,
        // and the tube light on the filter's front just below it, washed white where the texture is opaque.
        List<BufferBuilder.Vertex> lens = vertices(lowered, RenderType.eyes(LENS));
        // 8 vertices are one quad drawn in both windings.
        assertEquals(8, lens.size());
        // 0xFF8000 scaled by 0.8: 0xFF becomes 0xCC and 0x80 becomes 0x66, giving 0xFFCC6600.
        // 0xF000F0 is full block and sky light.
        assertTrue(lens.stream().allMatch(v -> v.color == 0xFFCC6600 && v.light == 0xF000F0));
        List<BufferBuilder.Vertex> spill = vertices(lowered, BacklightType.onModel(Drawing.GEAR));
        // One quad of spill on the gear texture. Some vertex has a non-zero third colour byte, and
        // every vertex has a zero lowest byte.
        assertEquals(4, spill.size());
        assertTrue(spill.stream().anyMatch(v -> (v.color & 0xFF0000) != 0) && spill.stream().allMatch(v -> (v.color & 0xFF) == 0));
        assertEquals(4, vertices(lowered, BacklightType.onModel(LENS)).size());
        // With the visor open, no lens is drawn at all.
        assertTrue(vertices(draw(up), RenderType.eyes(LENS)).isEmpty());

        // Goggles with a worn rig are the hand item's "nvg" subtree, posed by the toggle clip of that item.
        RemotePlayer rigged = wearing(goggledHelmet("fracturepoint:fptest_render_rig", false));
        glowing(rigged);
        MultiBufferSource.BufferSource rest = draw(rigged);
        List<BufferBuilder.Vertex> rig = vertices(rest, RenderType.armorCutoutNoCull(CAMO));
        // The rig's subtree is two boxes, 48 vertices, on the camo texture.
        assertEquals(48, rig.size());
        assertEquals(8, vertices(rest, RenderType.eyes(LENS)).size());
        // Starts the "flip_down" clip for this player's id; the next draw shows it in progress.
        WornGoggleFlip.start(rigged.getId(), "flip_down");
        MultiBufferSource.BufferSource flipping = draw(rigged);
        List<BufferBuilder.Vertex> flipped = vertices(flipping, RenderType.armorCutoutNoCull(CAMO));
        // Exactly one of the two boxes (24 vertices) moves in z while flipping.
        assertEquals(24, IntStream.range(0, 48).filter(i -> rig.get(i).z != flipped.get(i).z).count());
        // The lens is not drawn while the flip runs.
        assertTrue(vertices(flipping, RenderType.eyes(LENS)).isEmpty());

        // A patch on its slot: the image's left column on the viewer's left.
        ItemStack patched = item("packengine:fptest_render_helmet");
        // The patch goes on the "side" slot of a fresh helmet, apart from the helmets above.
        PatchSlots.set(patched, "side", item("fracturepoint:fptest_render_ir"));
        RemotePlayer badge = wearing(patched);
        List<BufferBuilder.Vertex> quad = vertices(draw(badge), RenderType.armorCutoutNoCull(FLAG));
        assertEquals(4, quad.size());
        BufferBuilder.Vertex a = quad.get(0), b = quad.get(1);
        // Viewed from the front, the viewer looks along -normal. Crossing that with up (0, 1, 0)
        // gives the viewer's right; for a normal of +z it gives +x.
        Vector3f right = new Vector3f(-a.nx, -a.ny, -a.nz).cross(0, 1, 0);
        // u must grow as the position moves to the viewer's right, which puts the image's left
        // column on the viewer's left.
        assertTrue((b.u - a.u) * right.dot(b.x - a.x, b.y - a.y, b.z - a.z) > 0);
        // Colour -1 is opaque white, and the patch is drawn at full light.
        assertTrue(quad.stream().allMatch(v -> v.color == -1 && v.light == 0xF000F0));
        // An infrared patch shines through night vision: twice more as a backlight, and a halo.
        VisionClient.holdForTest(PackContent.vision(ResourceLocation.parse("fptest:nv")));
        try {
            MultiBufferSource.BufferSource infrared = draw(badge);
            // Two backlight quads (8 vertices) on the patch's own texture.
            assertEquals(8, vertices(infrared, BacklightType.onModel(FLAG)).size());
            List<BufferBuilder.Vertex> halo = vertices(infrared, BacklightType.onModel(ResourceLocation.parse("fracturepoint:textures/misc/ir_halo.png")));
            assertEquals(4, halo.size());
            // The halo is drawn in the grey 0xFF8C8C8C.
            assertEquals(0xFF8C8C8C, halo.get(0).color);
        } finally {
            VisionClient.holdForTest(null);
        }
    }

    @Test
    void faceLightTintsTheFaceUnderClosedGlowingGoggles() {
        TestWorld.client();
        RemotePlayer player = wearing(goggledHelmet("fracturepoint:fptest_nvg", false));
        // Backlight render type on the player's skin texture, which is where the face light is
        // drawn.
        RenderType face = BacklightType.of(player.getSkin().texture());
        // Before the glow packet, nothing is drawn on the face.
        assertTrue(vertices(draw(player), face).isEmpty());
        glowing(player);
        // 16 x 12 cells over the face; the hat layer is hidden by the helmet's tag.
        List<BufferBuilder.Vertex> lit = vertices(draw(player), face);
        // 16 * 12 cells = 192 quads, times 4 vertices = 768.
        assertEquals(768, lit.size());
        assertTrue(lit.stream().allMatch(v -> v.light == 0xF000F0));
        // The corner at face pixel (2, 4.5), under the right tube: the vision's 0x55FF55 at 0.92.
        BufferBuilder.Vertex eye = lit.stream().filter(v -> v.u == 10 / 64f && v.v == 12.5f / 64).findFirst().orElseThrow();
        // 0x55 * 0.92 = 78.2 gives 0x4E, and 0xFF * 0.92 = 234.6 gives 0xEA. Both are truncated,
        // giving 0xFF4EEA4E.
        assertEquals(0xFF4EEA4E, eye.color);

        ItemStack helmet = item("packengine:fptest_alpha_helmet");
        GoggleMount.setGoggles(helmet, item("fracturepoint:fptest_nvg"));
        RemotePlayer hatted = wearing(helmet);
        glowing(hatted);
        // The alpha helmet has no hide tag, so the hat layer is lit as well: 768 * 2 = 1536.
        assertEquals(1536, vertices(draw(hatted), face).size());
        Visor.setOpen(helmet, true);
        // Opening the visor turns the face light off.
        assertTrue(vertices(draw(hatted), face).isEmpty());
    }

    @Test
    void lightBridgesAreSilentWithoutTheirMods() {
        Minecraft mc = TestWorld.client();
        ItemStack helmet = item("packengine:fptest_render_helmet");
        HelmetAccessories.set(helmet, "top", item("fracturepoint:fptest_render_lamp"));
        // Both the helmet lamp and the offhand shield light are switched on, so each bridge would
        // have a light to report.
        HelmetAccessories.setLightOn(helmet, true);
        RemotePlayer player = wearing(helmet);
        ItemStack shield = item("fracturepoint:fsb_shield");
        FsbShieldItem.setLightOn(shield, true);
        player.setItemSlot(EquipmentSlot.OFFHAND, shield);
        // The test run loads none of the optional mods: nothing is collected, looked up or registered.
        LightFrame before = LambentClient.last;
        mc.runTick();
        assertSame(before, LambentClient.last);
        assertFalse(CruorCompat.available());
        assertTrue(AutoHud.APIS.isEmpty());
    }

    @Test
    void curiosWornGearIsDrawnOnceThroughItsCurioRenderer() {
        TestWorld.client();
        ItemStack pack = item("packengine:fptest_render_pack");
        // The pack has a curio renderer and the render helmet has none.
        assertTrue(CuriosRendererRegistry.getRenderer(pack.getItem()).isPresent());
        assertTrue(CuriosRendererRegistry.getRenderer(item("packengine:fptest_render_helmet").getItem()).isEmpty());
        RemotePlayer player = wearing(ItemStack.EMPTY);
        // The pack is worn in "back" slot 0 and no armor slot is filled, so any armor vertices
        // come only from the curio renderer.
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("back", 0, pack);
        MultiBufferSource.BufferSource buffers = draw(player);
        List<BufferBuilder.Vertex> worn = armor(buffers);
        // One box (24 vertices) means the pack is drawn once, not once more by the armor path.
        assertEquals(24, worn.size());
        // The vest box (y 12 to 24 px) on the torso.
        assertEquals((12 / 16f + 0.001f) * 0.9375f, bottom(worn), 1e-5);
    }
}
