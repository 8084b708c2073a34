package com.brarira.fracturepoint.client.vision;

import com.brarira.fracturepoint.FracturePoint;
import com.brarira.fracturepoint.gear.GoggleMount;
import com.brarira.fracturepoint.gear.Visor;
import com.brarira.fracturepoint.mixin.client.PostChainAccessor;
import com.brarira.fracturepoint.network.FPNetwork;
import com.brarira.fracturepoint.pack.PackContent;
import com.brarira.fracturepoint.pack.VisionDefinition;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side state of goggle vision.
 *
 * <p>Goggles are <b>opt-in</b>: nothing runs automatically. Pressing the
 * toggle while a compatible, powered helmet is worn turns on that goggles'
 * vision; pressing it again turns it off. Each vision has its own toggle
 * sound, and failures (no helmet, dead battery, goggles removed) switch the
 * view off with a message to the player.
 */
public final class VisionClient {
    private VisionClient() {}

    /** Minimum ticks between reloads of the same post chain. */
    private static final int RELOAD_COOLDOWN_TICKS = 10;

    /** The active vision, or null when the view is off. */
    private static VisionDefinition active;

    /** Name of the chain {@link #process()} loaded, read back from the
     * installed PostChain. {@code null} when no chain of ours is loaded. */
    private static String loadedChain;

    /** Player tick of the last reload, for {@link #RELOAD_COOLDOWN_TICKS}. */
    private static int lastReloadTick = -RELOAD_COOLDOWN_TICKS;

    /** Last energy value set through {@link #setLiveEnergy(int)}; -1 when unknown. */
    private static int liveEnergy = -1;

    /** Ids of entities currently marked as glowing. */
    private static final java.util.Set<Integer> GLOWING = new java.util.HashSet<>();

    /**
     * The active vision if it is currently visible: a player exists, the visor
     * doesn't block it, and the first-person-only option doesn't hide it.
     * Null otherwise.
     */
    public static VisionDefinition showing() {
        var mc = Minecraft.getInstance();
        // No player or a lowered visor both hide the vision without switching it off.
        if (active == null || mc.player == null
                || Visor.blocksVision(mc.player)) return null;
        // First-person-only option: hide the vision outside first person. The
        // option is only consulted once the client config is loaded.
        if (!mc.options.getCameraType().isFirstPerson()
                && com.brarira.fracturepoint.config.FPConfig.CLIENT_SPEC.isLoaded()
                && com.brarira.fracturepoint.config.FPConfig.VISION_FIRST_PERSON_ONLY.get())
            return null;
        return active;
    }

    /** Whether the visible vision uses this entity rendering. */
    public static boolean isShowing(VisionDefinition.EntityRendering rendering)
    {
        var showing = showing();
        return showing != null && showing.entityRendering() == rendering;
    }

    /** Whether the visible vision is of this kind. */
    public static boolean isShowingKind(VisionDefinition.Kind kind)
    {
        var showing = showing();
        return showing != null && showing.kind() == kind;
    }

    /**
     * Whether the active vision is of this kind and not blocked by the visor,
     * regardless of camera view or config.
     */
    public static boolean isOnKind(VisionDefinition.Kind kind)
    {
        var mc = Minecraft.getInstance();
        return active != null && active.kind() == kind
                && mc.player != null
                && !Visor.blocksVision(mc.player);
    }

    /** Marks or unmarks an entity as glowing. */
    public static void setGlowing(int entityId, boolean on)
    {
        // Set semantics: marking twice or unmarking an unmarked id changes nothing.
        if (on) GLOWING.add(entityId);
        else GLOWING.remove(entityId);
    }

    /** Whether an entity is marked as glowing. */
    public static boolean isGlowing(int entityId)
    {
        return GLOWING.contains(entityId);
    }

    /** Last reported energy (-1 = unknown). */
    public static int liveEnergy() { return liveEnergy; }

    /**
     * tick() reads this value when the helmet reports no power.
     */
    public static void setLiveEnergy(int energy) { liveEnergy = energy; }

    /** The vision currently switched on at all (showing or not). */
    public static VisionDefinition active() { return active; }

    /**
     * The toggle. When on, switches the vision off. When off, checks the
     * helmet for powered, compatible goggles and turns on their vision, or
     * tells the player why it can't.
     */
    public static void toggle() {
        var player = Minecraft.getInstance().player;
        if (player == null) return;

        if (active != null) {
            switchOff(Component.translatable("message.fracturepoint.vision.off"));
            return;
        }

        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        var problem = problem(helmet);
        if (problem != null) {
            player.displayClientMessage(problem.copy().withStyle(ChatFormatting.RED), true);
            return;
        }

        // problem() returned null, so the helmet has goggles and their vision is known; neither
        // lookup here can be null.
        var goggles = GoggleMount.gogglesDefinition(helmet);
        var def = PackContent.vision(goggles.vision());
        // The vision is set before the server is told and the sound plays, so a second press in
        // the same tick switches it off.
        active = def;
        FPNetwork.sendToServer(new FPNetwork.SetVision(true));
        playToggle(def);
        // With the visor up the vision is still switched on, but showing() returns null, so no
        // post effect loads until the visor is lowered.
        String key = Visor.blocksVision(player)
                ? "message.fracturepoint.vision.on_up" // helm is up: on standby
                : "message.fracturepoint.vision.on";
        player.displayClientMessage(Component.translatable(key, def.name())
                .withStyle(style -> style.withColor(net.minecraft.network.chat.TextColor.fromRgb(def.color()))), true);
    }

    /** Why goggles cannot start here, or null when they could. */
    private static Component problem(ItemStack helmet) {
        if (!GoggleMount.canMount(helmet))
            return Component.translatable("message.fracturepoint.vision.no_helmet");
        var goggles = GoggleMount.gogglesDefinition(helmet);
        if (goggles == null)
            return Component.translatable("message.fracturepoint.vision.no_goggles");
        if (PackContent.vision(goggles.vision()) == null)
            return Component.translatable("message.fracturepoint.vision.unknown",
                    goggles.vision().toString());
        if (goggles.requiresBattery() && !GoggleMount.hasBattery(helmet))
            return Component.translatable("message.fracturepoint.vision.no_battery");
        if (!GoggleMount.isPowered(helmet))
            return Component.translatable("message.fracturepoint.vision.battery_dead");
        return null;
    }

    /** Switch the view off with `message` (null for a quiet drop). */
    public static void switchOff(Component message) {
        if (active == null) return;
        var was = active;
        // Cleared before the server message and sound, so anything that reads active during them
        // already sees the view off.
        active = null;
        // Reset so an energy value reported for this vision cannot keep the next one alive in
        // tick().
        liveEnergy = -1;
        FPNetwork.sendToServer(new FPNetwork.SetVision(false));
        // Plays the toggle sound of the vision being switched off, not of any new one.
        playToggle(was);
        var player = Minecraft.getInstance().player;
        if (player != null && message != null)
            player.displayClientMessage(message.copy().withStyle(ChatFormatting.YELLOW), true);
    }

    /**
     * Drops the vision without notifying the server or playing a sound, and
     * tells the player it was lost.
     */
    public static void forceOff() {
        if (active == null) return;
        // Unlike switchOff, no SetVision(false) is sent and no sound plays.
        active = null;
        liveEnergy = -1;
        var player = Minecraft.getInstance().player;
        if (player != null)
            player.displayClientMessage(Component.translatable("message.fracturepoint.vision.lost")
                    .withStyle(ChatFormatting.YELLOW), true);
    }

    /** Clears all vision state. */
    public static void reset() {
        active = null;
        loadedChain = null;
        liveEnergy = -1;
        GLOWING.clear();
    }

    private static void playToggle(VisionDefinition def) {
        var player = Minecraft.getInstance().player;
        var sound = def.toggleSound() == null ? null
                : net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.get(def.toggleSound());
        if (player != null && sound != null)
            player.playSound(sound, 1.0f, 1.0f);
    }

    /**
     * Test hook: force `def` on without a helmet — null forces off — and
     * exempt it from {@link #tick()}'s checks.
     */
    public static void holdForTest(VisionDefinition def) {
        active = def;
        // Passing null clears both the vision and the test exemption.
        heldForTest = def != null;
    }

    private static boolean heldForTest;

    /**
     * Per-tick check: switches the vision off when the worn goggles no longer
     * provide it, or when the helmet is unpowered and no energy is reported.
     */
    public static void tick() {
        var player = Minecraft.getInstance().player;
        if (player == null || active == null || heldForTest) return;

        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        var goggles = GoggleMount.gogglesDefinition(helmet);
        // Also ends the vision when the goggles were swapped for ones with a different vision id.
        if (goggles == null || !active.id().equals(goggles.vision())) {
            switchOff(Component.translatable("message.fracturepoint.vision.removed"));
            return;
        }
        if (!GoggleMount.isPowered(helmet)) {
            // A reported energy above zero keeps the vision on even while isPowered says no;
            // unknown (-1) and 0 both end it.
            if (liveEnergy <= 0)
                switchOff(Component.translatable("message.fracturepoint.vision.battery_dead"));
        }
    }

    /**
     * Keeps the game renderer's post effect in line with the visible vision:
     * loads its chain and sets its uniforms, or shuts down our chain when no
     * vision is visible.
     */
    public static void process() {
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        PostChain current = mc.gameRenderer.currentEffect();
        VisionDefinition showing = showing();
        if (showing == null) {
            // Nothing visible: shut down the installed chain only if it is ours.
            if (loadedChain != null && current != null && loadedChain.equals(current.getName()))
                mc.gameRenderer.shutdownEffect();
            // Forgotten even when the installed chain was not ours, so the next visible vision
            // reloads.
            loadedChain = null;
            return;
        }

        String wanted = showing.postEffect().toString();
        // The authority is the chain actually installed, not our memory of it.
        if (current != null && wanted.equals(current.getName()) && wanted.equals(loadedChain))
            return; // already loaded and configured

        // Throttle repeated reloads of the same chain.
        int sinceReload = mc.player.tickCount - lastReloadTick;
        if (wanted.equals(loadedChain) && sinceReload >= 0 && sinceReload < RELOAD_COOLDOWN_TICKS)
            return;
        lastReloadTick = mc.player.tickCount;
        mc.gameRenderer.loadEffect(showing.postEffect());
        // Read back after loading, because a failed load leaves no current effect.
        PostChain installed = mc.gameRenderer.currentEffect();
        if (installed == null) {
            FracturePoint.LOGGER.error("Vision {} could not load post effect {}",
                    showing.id(), showing.postEffect());
            active = null; // give up on a vision whose chain can't load
            FPNetwork.sendToServer(new FPNetwork.SetVision(false));
            return;
        }
        // Kept as the installed chain's name so the check above matches on the next call.
        loadedChain = installed.getName();
        // Uniforms are set only when a chain loads, not on every call.
        applyUniforms(installed, showing.uniforms());
    }

    /**
     * Sets each uniform on every pass of the chain; the number of values
     * picks the setter.
     */
    private static void applyUniforms(PostChain chain, Map<String, float[]> uniforms) {
        // The passes are reached through the mixin accessor on PostChain.
        var passes = ((PostChainAccessor) chain).fracturepoint$passes();
        for (PostPass pass : passes) {
            for (var uniform : uniforms.entrySet()) {
                // A pass without this uniform gets a handle that ignores set calls, so every pass
                // can be visited.
                var handle = pass.getEffect().safeGetUniform(uniform.getKey());
                float[] v = uniform.getValue();
                switch (v.length) {
                    case 1 -> handle.set(v[0]);
                    case 2 -> handle.set(v[0], v[1]);
                    case 3 -> handle.set(v[0], v[1], v[2]);
                    // Four or more values use the first four; an empty array throws at v[0].
                    default -> handle.set(v[0], v[1], v[2], v[3]);
                }
            }
        }
    }

    /**
     * The configured light floor while a light-amplifying vision is visible
     * and the light floor option is on; 0 otherwise.
     */
    public static float lightFloor() {
        VisionDefinition v = showing();
        if (v == null || !v.amplifyLight()
                || !com.brarira.fracturepoint.config.FPConfig.CLIENT_SPEC.isLoaded()
                || !com.brarira.fracturepoint.config.FPConfig.LIGHT_FLOOR.get()) return 0f;
        // The config holds a Double, narrowed here to float.
        return com.brarira.fracturepoint.config.FPConfig.LIGHT_FLOOR_LEVEL.get().floatValue();
    }
}
