package com.brarira.fracturepoint.client.gui;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.brarira.fracturepoint.FracturePoint;
import com.brarira.fracturepoint.client.Keys;
import com.brarira.fracturepoint.client.vision.VisionClient;
import com.brarira.fracturepoint.gear.GearMenus;
import com.brarira.fracturepoint.gear.GoggleMount;
import com.brarira.fracturepoint.gear.HelmetAccessories;
import com.brarira.fracturepoint.gear.Visor;
import com.brarira.fracturepoint.item.FsbShieldItem;
import com.brarira.fracturepoint.network.FPNetwork;
import com.brarira.fracturepoint.pack.ArmorDefinition;
import com.brarira.fracturepoint.pack.Gear;
import com.brarira.fracturepoint.pack.GoggleDefinition;
import com.brarira.fracturepoint.pack.PackContent;
import com.brarira.fracturepoint.pack.VisionDefinition;
import com.brarira.fracturepoint.plate.PlateCarrier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * Hold the gear key for the radial and let go over a slice to do that thing.
 * A short tap (released before {@link #TAP} ms) with nothing under the cursor
 * instead leaves the wheel up until the next click.
 *
 * <p>Slices appear by what you are wearing: goggles, visor, helmet light,
 * shield light, visor wipe, worn storage and plate carrier. An outfit with
 * none of those gets a message instead of an empty wheel.
 */
public final class GearRadialScreen extends Screen {

    /**
     * One row of ICON_COUNT cells, each ICON_CELL pixels square; an icon's column is its Icon
     * ordinal.
     */
    private static final ResourceLocation ICONS =
            FracturePoint.id("textures/gui/radial_icons.png");
    /**
     * Must equal the number of Icon values (13), since it sets the texture width passed to blit:
     * 13 × 16 = 208 px.
     */
    private static final int ICON_COUNT = 13;
    private static final int ICON_CELL = 16;

    private static final float INNER = 38f;
    private static final float OUTER = 92f;
    // How far a hovered slice steps out.
    private static final float LIFT = 0f;
    private static final float DEAD = 18f;     // px from centre where nothing is selected
    private static final float GAP = 4f;       // px between slices

    private static final long TAP = 250;
    private static final long GROW = 110;

    private static final int SLICE = 0xC8303030;
    private static final int SLICE_HOVER = 0xD8484848;
    private static final int MIDDLE = 0xE0202020;
    private static final int DIM = 0xFFAAAAAA;

    /**
     * Declaration order is the column order in the icon strip, so a new icon goes at the end here
     * and at the right end of the texture.
     */
    enum Icon {
        VISION, VISOR_DOWN, VISOR_UP, LIGHT_OFF, LIGHT_ON, WIPE,
        BACKPACK, POUCH, PLATE,
        SHIELD_LIGHT_OFF, SHIELD_LIGHT_ON,
        GOGGLES_DOWN, GOGGLES_UP
    }

    /**
     * {@code id} identifies the slice across refreshes, so it is never a
     * translated name; {@link #name()} and {@link #state()} are what the
     * player reads.
     *
     * <p>{@code state} is null for actions that have nothing more to say.
     * {@code on} records whether the toggle is currently on.
     */
    record Action(String id, Icon icon, Component name,
                  @Nullable Component state,
                  boolean on, Runnable run) {}

    /**
     * Rebuilt on every refresh, so slice order and count can change while the wheel is open.
     */
    private List<Action> actions = List.of();
    /**
     * Kept as an id, not an index, so a refresh that drops or reorders slices cannot act on a
     * different slice; hoveredAction returns null if the id is gone.
     */
    private @Nullable String hovered;
    private boolean sticky;
    private long opened;
    /**
     * When set, replaces the mouse pick; an id that matches no current slice leaves nothing
     * picked.
     */
    private @Nullable String forced;

    private GearRadialScreen() {
        super(Component.translatable("radial.fracturepoint.title"));
    }

    /** The client handler's path: refuse, say why, or open. */
    public static void open() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        if (actions(mc.player).isEmpty()) {
            mc.player.displayClientMessage(
                    tr("none").copy().withStyle(ChatFormatting.GRAY), true);
            return;
        }

        mc.setScreen(new GearRadialScreen());
    }

    /** The capture path: open already sticky, with one slice drawn as under
     *  the cursor — no mouse to move. */
    public static void openForTest(String hovered) {
        GearRadialScreen screen = new GearRadialScreen();
        // Skips the empty-outfit check in open(); tick() closes the screen if there is nothing to
        // show.
        screen.sticky = true;
        screen.forced = hovered;
        Minecraft.getInstance().setScreen(screen);
    }

    /** The slices the current outfit earns, always in the same order. */
    static List<Action> actions(LocalPlayer player) {
        List<Action> out = new ArrayList<>();

        ItemStack head = player.getItemBySlot(EquipmentSlot.HEAD);
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // Goggles only count on a helmet that can mount them.
        GoggleDefinition goggles = GoggleMount.canMount(head) ? GoggleMount.gogglesDefinition(head) : null;

        if (goggles != null) {
            VisionDefinition vision = PackContent.vision(goggles.vision());
            boolean on = VisionClient.active() != null;
            out.add(new Action("vision", Icon.VISION,
                    vision != null ? vision.name() : tr("goggles"),
                    onOff(on), on, VisionClient::toggle));
        }

        ArmorDefinition.Toggle toggle = Visor.toggle(head);
        if (toggle != null) {
            boolean open = Visor.isOpen(head);
            boolean flips = toggle.disablesVisionWhenOpen() && goggles != null;
            // When raising the visor takes the goggles' vision away, the slice
            // says it flips the goggles rather than calling it a visor.
            out.add(new Action("visor", flips
                    ? (open ? Icon.GOGGLES_UP : Icon.GOGGLES_DOWN)
                    : (open ? Icon.VISOR_UP : Icon.VISOR_DOWN),
                    tr(flips ? "flip_goggles" : "visor"),
                    tr(open ? "up" : "down"), false,
                    () -> FPNetwork.sendToServer(new FPNetwork.ToggleVisor())));
        }

        if (HelmetAccessories.lampSlot(head) != null) {
            boolean on = HelmetAccessories.lightOn(head);
            // Acts on whatever helmet is worn when the slice is chosen.
            out.add(new Action("light", on ? Icon.LIGHT_ON : Icon.LIGHT_OFF,
                    tr("light"), onOff(on), on, () -> {
                // Reads the head slot again when run, and tells the server only if the local
                // toggle reports a change.
                if (HelmetAccessories.toggleLight(player.getItemBySlot(EquipmentSlot.HEAD))) {
                    FPNetwork.sendToServer(new FPNetwork.ToggleHelmetLight());
                }
            }));
        }

        // The carried shield's light gets its own slice.
        ItemStack shield = FsbShieldItem.carried(player);
        if (!shield.isEmpty()) {
            boolean on = FsbShieldItem.lightOn(shield);
            out.add(new Action("shield_light",
                    on ? Icon.SHIELD_LIGHT_ON : Icon.SHIELD_LIGHT_OFF,
                    tr("shield_light"), onOff(on), on, () -> {
                // Looks up the carried shield again when run; the stack captured above may no
                // longer be the one held.
                if (FsbShieldItem.toggleLight(FsbShieldItem.carried(player))) {
                    FPNetwork.sendToServer(new FPNetwork.ToggleShieldLight());
                }
            }));
        }

        if (VisorWeather.wearingGlass()) {
            out.add(new Action("wipe", Icon.WIPE, tr("wipe"), null, false, VisorWeather::wipe));
        }

        // Backpacks and pouches get their own icons; the slice is named after
        // the worn item.
        ItemStack storage = GearMenus.wornStorage(player);
        if (!storage.isEmpty()) {
            ArmorDefinition armor = Gear.of(storage);
            boolean backpack = armor != null && armor.storage() != null
                    && armor.storage().style() == ArmorDefinition.StorageStyle.BACKPACK;
            out.add(new Action("storage", backpack ? Icon.BACKPACK : Icon.POUCH,
                    storage.getHoverName(), tr("open"), false,
                    () -> FPNetwork.sendToServer(new FPNetwork.OpenStorage())));
        }

        if (PlateCarrier.isCarrier(chest)) {
            out.add(new Action("plates", Icon.PLATE, tr("plates"), null, false,
                    () -> Minecraft.getInstance().setScreen(new PlateRemovalScreen())));
        }

        return out;
    }

    private static Component tr(String key) {
        return Component.translatable("radial.fracturepoint." + key);
    }

    private static Component onOff(boolean on) {
        return tr(on ? "on" : "off");
    }

    @Override
    protected void init() {
        // init also runs when the window is resized, which restarts both the grow animation and
        // the tap window.
        opened = Util.getMillis();
        refresh();
    }

    @Override
    public void tick() {
        refresh();
        // Close once nothing is left to offer.
        if (actions.isEmpty()) onClose();
    }

    private void refresh() {
        if (minecraft != null && minecraft.player != null) {
            actions = actions(minecraft.player);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // No fade: the menu has to read as a cursor menu, not a pause screen.
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The key was let go while not sticky: act on the hovered slice, go
        // sticky after a tap, or close.
        if (!sticky && !held()) {
            // release() may close this screen or replace it (plates opens another screen); in
            // either case nothing more is drawn here.
            release();
            if (minecraft == null || minecraft.screen != this) return;
        }

        int n = actions.size();
        if (n == 0) return;

        float cx = width / 2f;
        float cy = height / 2f;
        // Hit-testing uses full-size geometry even while the wheel is still scaled down during the
        // grow.
        int pick = pick(mouseX - cx, mouseY - cy, n);
        if (forced != null) {
            pick = -1;
            for (int i = 0; i < n; i++) if (actions.get(i).id().equals(forced)) pick = i;
        }
        String now = pick < 0 ? null : actions.get(pick).id();
        // Click only when the hovered slice changes, or sweeping the wheel is
        // a machine gun.
        if (now != null && !now.equals(hovered) && minecraft != null) {
            minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.9f, 0.12f));
        }
        hovered = now;

        // The whole wheel grows from the middle rather than opening on a full
        // set, so pulling it up reads as one gesture.
        float t = Mth.clamp((Util.getMillis() - opened) / (float) GROW, 0f, 1f);
        // Ease-out cubic from 0.75 to 1: t = 0 gives 0.75, t = 0.5 gives 0.96875, and t reaches 1
        // after GROW ms.
        float s = 0.75f + 0.25f * (1f - (1f - t) * (1f - t) * (1f - t));

        // Scales about the centre by moving it to the origin, scaling, then moving it back.
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        g.pose().scale(s, s, 1);
        g.pose().translate(-cx, -cy, 0);

        // Slice i is centred on i × slice, clockwise from the top; n = 4 gives π/2 each.
        float slice = Mth.TWO_PI / n;

        // Opaque middle, so nothing outside the ring shows through the hole.
        // It ends four pixels inside INNER so it cannot peek past the inner
        // rim's shallow chords.
        ring(g, cx, cy, 0, INNER - 4, 0, Mth.TWO_PI, MIDDLE);

        for (int i = 0; i < n; i++) {
            boolean hover = i == pick;
            float r0 = INNER;
            float r1 = OUTER + (hover ? LIFT : 0f);
            float mid = i * slice;
            // Each side gives up half of GAP as arc length at its own radius,
            // so the seam between slices keeps the same width from rim to edge.
            float half = n == 1 ? Mth.PI : (slice / 2f - GAP / 2f / OUTER);
            float innerHalf = n == 1 ? Mth.PI : (slice / 2f - GAP / 2f / INNER);
            ringSlice(g, cx, cy, r0, r1, mid, innerHalf, half, hover ? SLICE_HOVER : SLICE);
        }
        // Draws the slices before the icons, so the icons sit on top.
        g.flush();

        if (minecraft != null) {
            // Nearest sampling keeps the 16px icons crisp when drawn at twice
            // their size.
            minecraft.getTextureManager().getTexture(ICONS).setFilter(false, false);
        }
        for (int i = 0; i < n; i++) {
            Action action = actions.get(i);
            boolean hover = i == pick;
            // Midway between INNER and OUTER: (38 + 92) / 2 = 65.
            float r = (INNER + OUTER) / 2f + (hover ? LIFT * 0.5f : 0f);
            float angle = i * slice;
            // Subtracting ICON_CELL centres the 32 px icon on that point.
            int x = Math.round(cx + Mth.sin(angle) * r - ICON_CELL);
            int y = Math.round(cy - Mth.cos(angle) * r - ICON_CELL);
            RenderSystem.enableBlend();
            g.blit(ICONS, x, y, ICON_CELL * 2, ICON_CELL * 2,
                    action.icon().ordinal() * ICON_CELL, 0,
                    ICON_CELL, ICON_CELL, ICON_CELL * ICON_COUNT, ICON_CELL);
            RenderSystem.disableBlend();
        }

        int tx = Math.round(cx);
        int ty = Math.round(cy);
        if (pick >= 0) {
            Action action = actions.get(pick);
            // With a state line, the name moves up and the state goes below it; without one, the
            // name alone is centred.
            g.drawCenteredString(font, action.name(), tx,
                    action.state() == null ? ty - 4 : ty - 9, 0xFFFFFFFF);
            if (action.state() != null) g.drawCenteredString(font, action.state(), tx, ty + 2, DIM);
        } else {
            g.drawCenteredString(font, title, tx, ty - 4, DIM);
        }

        g.pose().popPose();
        // Drawn after popPose, so the hint does not grow with the wheel; it sits 8 px below the
        // outer edge.
        g.drawCenteredString(font, tr(sticky ? "click" : "hold"), tx,
                Math.round(cy + OUTER + LIFT + 8), 0xA0AAAAAA);
    }

    private static int pick(float dx, float dy, int n) {
        // The 18 px dead zone lets the cursor rest at the centre without choosing anything.
        if (dx * dx + dy * dy < DEAD * DEAD) return -1;
        // Screen y grows downward, so this measures clockwise from straight up, matching the sin
        // and −cos used for drawing.
        float a = (float) Math.atan2(dx, -dy); // slice 0 sits at the top
        if (a < 0) a += Mth.TWO_PI;
        float slice = Mth.TWO_PI / n;
        // Adding half a slice centres each range on its slice; % n wraps the sliver just left of
        // the top back to 0. n = 4, a = 350° gives floor(395/90) = 4, and 4 % 4 = 0.
        return Mth.floor((a + slice / 2f) / slice) % n;
    }

    // ------------------------------------------------------------------ input

    private boolean held() {
        if (minecraft == null) return false;
        InputConstants.Key key = Keys.GEAR_MENU.getKey();
        long window = minecraft.getWindow().getWindow();
        // An unbound key never reads as held, so the first render releases at once and, within
        // TAP, the wheel goes sticky.
        if (key.getValue() == InputConstants.UNKNOWN.getValue()) return false;
        // Mouse bindings must be polled as buttons; isKeyDown only asks about keyboard keys.
        if (key.getType() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(window, key.getValue()) == GLFW.GLFW_PRESS;
        }
        return InputConstants.isKeyDown(window, key.getValue());
    }

    private void release() {
        Action action = hoveredAction();
        if (action != null) {
            choose(action);
        } else if (Util.getMillis() - opened < TAP) {
            // A tap, not a decision: leave the wheel up for one click.
            sticky = true;
        } else {
            onClose();
        }
    }

    private @Nullable Action hoveredAction() {
        for (Action action : actions) if (action.id().equals(hovered)) return action;
        return null;
    }

    private void choose(Action action) {
        // Closes first so that an action opening its own screen is not closed straight after.
        onClose();
        action.run().run();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Any click closes whatever the wheel is showing. Only a left click
        // on a slice does anything else.
        Action action = hoveredAction();
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && action != null) {
            choose(action);
        } else {
            onClose();
        }
        // Every click is consumed, whatever it did.
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Before the wheel goes sticky, presses of the gear key are swallowed so they do not reach
        // the default handling.
        if (Keys.GEAR_MENU.matches(key, scan)) {
            Action action = hoveredAction();
            if (sticky && action != null) {
                choose(action);
            } else if (sticky) {
                onClose();
            }
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    // ---------------------------------------------------------------- geometry

    private static void ringSlice(GuiGraphics g, float cx, float cy, float r0, float r1,
                                  float mid, float halfIn, float halfOut, int color) {
        VertexConsumer buffer = g.bufferSource().getBuffer(RenderType.gui());
        Matrix4f pose = g.pose().last().pose();
        // One step per 4° (π/45) of outer arc, at least 2; halfOut ≈ 0.764 gives ceil(1.527 /
        // 0.0698) = 22 steps.
        int steps = Math.max(2, Mth.ceil((halfOut * 2f) / (Mth.PI / 45f)));
        for (int i = 0; i < steps; i++) {
            // t runs from −1 to 1 across the slice, so inner and outer edges taper by their own
            // half-widths.
            float t0 = (i / (float) steps) * 2 - 1;
            float t1 = ((i + 1) / (float) steps) * 2 - 1;
            quad(buffer, pose, cx, cy, r0, r1,
                    mid + t0 * halfIn, mid + t0 * halfOut, mid + t1 * halfIn, mid + t1 * halfOut, color);
        }
    }

    private static void ring(GuiGraphics g, float cx, float cy, float r0, float r1,
                             float a0, float a1, int color) {
        VertexConsumer buffer = g.bufferSource().getBuffer(RenderType.gui());
        Matrix4f pose = g.pose().last().pose();
        // A full circle takes 2π / (π/45) = 90 steps; with r0 = 0 each quad collapses to a wedge.
        int steps = Math.max(2, Mth.ceil((a1 - a0) / (Mth.PI / 45f)));
        for (int i = 0; i < steps; i++) {
            float s = a0 + (a1 - a0) * i / steps;
            float e = a0 + (a1 - a0) * (i + 1) / steps;
            quad(buffer, pose, cx, cy, r0, r1, s, s, e, e, color);
        }
    }

    private static void quad(VertexConsumer buffer, Matrix4f pose, float cx, float cy,
                             float r0, float r1, float in0, float out0, float in1, float out1, int color) {
        // Vertices go outer, inner, inner, outer, so every quad has the same winding for the gui
        // quad buffer.
        vertex(buffer, pose, cx + Mth.sin(out0) * r1, cy - Mth.cos(out0) * r1, color);
        vertex(buffer, pose, cx + Mth.sin(in0) * r0, cy - Mth.cos(in0) * r0, color);
        vertex(buffer, pose, cx + Mth.sin(in1) * r0, cy - Mth.cos(in1) * r0, color);
        vertex(buffer, pose, cx + Mth.sin(out1) * r1, cy - Mth.cos(out1) * r1, color);
    }

    private static void vertex(VertexConsumer buffer, Matrix4f pose, float x, float y, int color) {
        buffer.addVertex(pose, x, y, 0).setColor(color);
    }
}
