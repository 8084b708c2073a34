/*
 * A patch item driven by a PatchDefinition that sets its name, lore, stack size and flags. Custom
 * patches store a 16×16 grid of palette indices and an author in the stack's custom data. Using a
 * custom patch opens a client editor on that grid, gated by a config switch. Non-custom patches
 * pass the use. paletteColor turns each stored index into an opaque dye colour or transparent.
 */
package com.brarira.fracturepoint.item;

import com.brarira.fracturepoint.client.gui.PatchEditorScreen;
import com.brarira.fracturepoint.client.render.GearClientExtensions;
import com.brarira.fracturepoint.config.FPConfig;
import com.brarira.fracturepoint.pack.PatchDefinition;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class PatchItem extends Item {

    /**
     * Grid side length; every stored or accepted pixel array must hold SIZE * SIZE = 256 entries.
     */
    public static final int SIZE = 16;
    /**
     * Zero as an ARGB value has zero alpha, so it draws nothing.
     */
    public static final int TRANSPARENT = 0;
    private static final String PIXELS = "PatchPixels";
    private static final String AUTHOR = "PatchAuthor";
    private static final String AUTHOR_ID = "PatchAuthorId";

    private final PatchDefinition definition;

    public PatchItem(PatchDefinition definition) {
        // Custom patches are capped at one per stack whatever the definition's stack size says.
        super(new Properties().stacksTo(definition.custom() ? 1 : definition.info().stackSize()));
        this.definition = definition;
    }

    public PatchDefinition definition() {
        return definition;
    }

    // Pixel values 1..16 map to the dye colors; 0 and anything out of range is transparent
    public static int paletteColor(int value) {
        // Example: value 3 reads DyeColor.values()[2], and OR-ing 0xFF000000 adds full alpha to
        // the dye's RGB text colour.
        if (value <= 0 || value > DyeColor.values().length) return TRANSPARENT;
        return 0xFF000000 | DyeColor.values()[value - 1].getTextColor();
    }

    public static byte[] pixels(ItemStack stack) {
        CompoundTag tag = StackData.tag(stack);
        byte[] pixels = tag == null ? null : tag.getByteArray(PIXELS);
        // A missing tag or key, or a stored array of the wrong length, gives a fresh all-zero
        // grid, which is fully transparent.
        return pixels == null || pixels.length != SIZE * SIZE ? new byte[SIZE * SIZE] : pixels;
    }

    public static void setPixels(ItemStack stack, byte[] pixels) {
        // Wrong-length input is silently ignored; cloning keeps later edits to the caller's array
        // out of the stored tag.
        if (pixels.length != SIZE * SIZE) return;
        StackData.edit(stack, tag -> tag.putByteArray(PIXELS, pixels.clone()));
    }

    public static void setAuthor(ItemStack stack, String name, UUID id) {
        StackData.edit(stack, tag -> {
            tag.putString(AUTHOR, name);
            tag.putUUID(AUTHOR_ID, id);
        });
    }

    public static String author(ItemStack stack) {
        CompoundTag tag = StackData.tag(stack);
        // Null when no author was ever recorded.
        return tag != null && tag.contains(AUTHOR) ? tag.getString(AUTHOR) : null;
    }

    public static boolean isPainted(ItemStack stack) {
        CompoundTag tag = StackData.tag(stack);
        // True once any grid has been stored, even an all-transparent one.
        return tag != null && tag.contains(PIXELS);
    }

    @Override
    public Component getName(ItemStack stack) {
        return definition.info().name();
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Non-custom patches have no use action and let the interaction fall through.
        if (!definition.custom()) return InteractionResultHolder.pass(stack);
        if (!FPConfig.customPatches()) {
            // Both sides fail, but only the client shows the message, so it appears once.
            if (level.isClientSide) player.displayClientMessage(Component.translatable("message.fracturepoint.patch.disabled"), true);
            return InteractionResultHolder.fail(stack);
        }
        // The editor gets the hand and the current grid so it starts from what is already painted.
        if (level.isClientSide) PatchEditorScreen.open(hand, pixels(stack));
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        definition.info().appendLore(tooltip);
        // Paint and author lines appear only on custom patches; the author line is skipped when
        // none is stored.
        if (definition.custom()) {
            tooltip.add(Component.translatable("tooltip.fracturepoint.patch.paint").withStyle(ChatFormatting.GRAY));
            String author = author(stack);
            if (author != null) tooltip.add(Component.translatable("tooltip.fracturepoint.patch.author", author)
                    .withStyle(ChatFormatting.GRAY));
        }
        if (definition.infrared()) tooltip.add(Component.translatable("tooltip.fracturepoint.patch.infrared")
                .withStyle(ChatFormatting.DARK_GREEN));
        tooltip.add(Component.translatable("tooltip.fracturepoint.patch.attach").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(GearClientExtensions.patch());
    }
}
