// Stand-in for Minecraft's GuiGraphics (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.ItemDecoratorHandler;
import net.neoforged.neoforge.client.gui.ClientTooltipComponentManager;

import org.joml.Vector3f;

/**
 * GUI drawing. Nothing is painted: every draw is recorded, in order, as a {@link Drawn} whose
 * corners are already moved by the current pose, so a test can read what a frame drew. Items are
 * also drawn through the item renderer into {@link #bufferSource()}.
 */
public class GuiGraphics {
    /**
     * One recorded draw: kind is text, fill, gradient, blit, item, fake_item, decorations, tooltip,
     * scissor or scissor_end; (x, y)-(x2, y2) the screen rectangle; colour ARGB; text the string
     * drawn (tooltip lines joined by newlines); what the texture, stack, tooltip lines or render type.
     */
    public record Drawn(String kind, int x, int y, int x2, int y2, int color, String text, Object what) {}

    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();
    private float[] color = {1, 1, 1, 1};

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    /** Everything drawn so far, in order. */
    public List<Drawn> drawn() {
        return drawn;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public void flush() {
        bufferSource.endBatch();
    }

    public void drawManaged(Runnable drawer) {
        drawer.run();
        flush();
    }

    public void setColor(float red, float green, float blue, float alpha) {
        color = new float[]{red, green, blue, alpha};
    }

    private void record(String kind, int x1, int y1, int x2, int y2, int color, String text, Object what) {
        Vector3f a = pose.last().pose().transformPosition(x1, y1, 0, new Vector3f());
        Vector3f b = pose.last().pose().transformPosition(x2, y2, 0, new Vector3f());
        drawn.add(new Drawn(kind, Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y)), color, text, what));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill", x1, y1, x2, y2, color, null, null);
    }

    public void fill(RenderType type, int x1, int y1, int x2, int y2, int color) {
        record("fill", x1, y1, x2, y2, color, null, type);
    }

    /** A 1-pixel frame just inside the width×height box at (x, y). */
    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** A vertical gradient; what holds the bottom colour. */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        record("gradient", x1, y1, x2, y2, colorFrom, null, colorTo);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        record("scissor", x1, y1, x2, y2, 0, null, null);
    }

    public void disableScissor() {
        drawn.add(new Drawn("scissor_end", 0, 0, 0, 0, 0, null, null));
    }

    private int text(Font font, String text, int x, int y, int color, Object what) {
        int width = font.width(text);
        record("text", x, y, x + width, y + font.lineHeight, color, text, what);
        return x + width;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return text(font, text, x, y, color, null);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return text(font, text.getString(), x, y, color, text);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return text(font, Font.plain(text), x, y, color, text);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x - font.width(text) / 2, y, color, text);
    }

    /** Draws a width×height part of a textureWidth×textureHeight texture from (u, v). */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    /** Draws the uWidth×vHeight texture part at (u, v) stretched over width×height. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        int argb = Math.round(color[3] * 255) << 24 | Math.round(color[0] * 255) << 16
                | Math.round(color[1] * 255) << 8 | Math.round(color[2] * 255);
        record("blit", x, y, x + width, y + height, argb, u + "," + v + "," + uWidth + "," + vHeight, texture);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        renderItem("item", stack, x, y);
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
        renderItem("fake_item", stack, x, y);
    }

    /**
     * Records the draw, then draws the stack through the item renderer in the GUI context, in a
     * 16-pixel slot with y up, full bright. The game ends the batch here; it stays open so the
     * vertices can be read until the frame's flush.
     */
    private void renderItem(String kind, ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        record(kind, x, y, x + 16, y + 16, -1, null, stack.copy());
        pose.pushPose();
        pose.translate(x + 8, y + 8, 150);
        pose.scale(16, -16, 16);
        minecraft.getItemRenderer().render(stack, ItemDisplayContext.GUI, false, pose, bufferSource,
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    /** The count (when not 1), then the registered item decorators. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        String count = stack.getCount() == 1 ? null : String.valueOf(stack.getCount());
        record("decorations", x, y, x + 16, y + 16, -1, count, stack.copy());
        ItemDecoratorHandler.of(stack).render(this, font, stack, x, y);
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        renderComponentTooltip(font, List.of(text), x, y);
    }

    /** The stack's tooltip lines, then its tooltip image through the registered factories. */
    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        Item.TooltipContext context = minecraft.level == null ? Item.TooltipContext.EMPTY : Item.TooltipContext.of(minecraft.level);
        renderComponentTooltip(font, stack.getTooltipLines(context, minecraft.player, TooltipFlag.NORMAL), x, y);
        stack.getTooltipImage().ifPresent(image -> {
            ClientTooltipComponent component = ClientTooltipComponentManager.createClientTooltipComponent(image);
            record("tooltip_image", x + 12, y - 12, x + 12 + component.getWidth(font),
                    y - 12 + component.getHeight(), -1, null, component);
            component.renderImage(font, x + 12, y - 12, this);
        });
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        int width = 0;
        for (Component line : lines) width = Math.max(width, font.width(line));
        String text = lines.stream().map(Component::getString).collect(Collectors.joining("\n"));
        record("tooltip", x + 12, y - 12, x + 12 + width, y - 12 + lines.size() * 10, -1, text, List.copyOf(lines));
    }
}
