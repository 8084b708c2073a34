package com.brarira.fracturepoint.client.hand;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.packengine.client.PackEngineRig;
import com.brarira.packengine.common.item.PackEngineItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderHandEvent;

/**
 * A short-lived first-person held item played with a one-off engine animation, drawn
 * in place of the player's hand for a fixed number of ticks.
 */
public final class PhantomHand {
    /**
     * All phantom state is static, so only one phantom exists at a time and a new start replaces
     * the running one; an empty stack means inactive.
     */
    private static ItemStack stack = ItemStack.EMPTY;
    private static int remaining;
    private static boolean keepHeld;

    private static final String RIG = "fracturepoint_phantom";

    /** The engine asks for the first-person stack — we hand it our phantom. */
    static {
        // The supplier reads the field on every call, so the engine always sees the current
        // phantom, or EMPTY after clear.
        PackEngineRig.firstPersonSource(() -> stack);
    }

    private PhantomHand() {}

    /** Cancels the real arm so only the animated one reads. */
    public static void start(ItemStack item, String clip, int duration) { start(item, clip, duration, false); }

    /**
     * With keepVanilla true the real hands are not cancelled, and the phantom is drawn on top of
     * them.
     */
    public static void start(ItemStack item, String clip, int duration, boolean keepVanilla) {
        Minecraft mc = Minecraft.getInstance();
        // A rejected start still clears, so a bad request also ends any phantom already running.
        if (mc.player == null || item.isEmpty() || duration <= 0 || !(item.getItem() instanceof PackEngineItem)) {
            clear();
            return;
        }
        // The phantom is the engine's rigged stack under RIG, not the caller's item stack.
        stack = PackEngineRig.stack(item.getItem(), RIG);
        remaining = duration;
        keepHeld = keepVanilla;
        // The engine refuses anything it can't animate; don't leave a dead hand on screen.
        if (!PackEngineRig.play(stack, clip, 0)) clear();
    }

    public static void clear() { stack = ItemStack.EMPTY; remaining = 0; keepHeld = false; }

    public static boolean isActive() { return !stack.isEmpty(); }

    /** Counts down the phantom's lifetime, clearing it when it runs out. */
    public static void tick() {
        if (stack.isEmpty()) return;
        // Pre-decrement: a duration of N clears on the Nth tick, so a duration of 1 lasts a single
        // tick.
        if (--remaining <= 0) clear();
    }

    public static void render(RenderHandEvent event) {
        if (stack.isEmpty()) return;
        // Cancelling comes before the hand check, so the offhand event also hides the real offhand
        // item unless keepHeld is set.
        if (!keepHeld) event.setCanceled(true);
        // Paint it once — the offhand event would otherwise draw the item a second time.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;
        PoseStack pose = event.getPoseStack();
        // Push and pop keep the offset below from leaking into whatever draws next on this stack.
        pose.pushPose();
        // Fixed first-person hand position for the phantom item.
        pose.translate(0.56F, -0.52F, -0.72F);
        // Always drawn in the right-hand display context with leftHand false, whichever arm is the
        // player's main one.
        mc.getItemRenderer().renderStatic(player, stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, false, pose, event.getMultiBufferSource(), player.level(), event.getPackedLight(), OverlayTexture.NO_OVERLAY, player.getId());
        pose.popPose();
    }
}
