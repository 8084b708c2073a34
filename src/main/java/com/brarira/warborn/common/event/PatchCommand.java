/*
 * Registers the /fracturepoint patch command tree with Brigadier and carries out each branch. The
 * bare command and adjust only send packets to the calling player. list is open to any source.
 * reload, set, remove and give are gated by m_6761_(2) on the source. Handlers return Brigadier
 * result counts: 1 on success, 0 on failure, and list returns the number of patches. The set and
 * give branches check the patch id against PatchConfig first, so an unknown id gets an error that
 * names it.
 */
package com.brarira.warborn.common.event;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.brarira.warborn.common.network.ModNetworking;
import com.brarira.warborn.common.network.OpenPatchAdjustPacket;
import com.brarira.warborn.common.network.OpenPatchMenuPacket;
import com.brarira.warborn.common.patch.PatchApplication;
import com.brarira.warborn.common.patch.PatchConfig;
import com.brarira.warborn.common.patch.PatchData;
import com.brarira.warborn.common.patch.PatchItemHelper;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class PatchCommand {

    /**
     * The list is read from PatchConfig each time suggestions are asked for, so ids added by a
     * reload show up without registering again.
     */
    private static final SuggestionProvider<CommandSourceStack> PATCH_SUGGESTIONS =
            (context, builder) -> {
                for (PatchData patch : PatchConfig.getPatches()) {
                    builder.suggest(patch.id());
                }
                return builder.buildFuture();
            };

    private PatchCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The root is "fracturepoint" with a single "patch" child. Its sub-branches (adjust,
        // reload, list, set, remove, give) each hang directly off "patch". set and give take a
        // player and then a one-word patch_id, while remove takes only a player.
        dispatcher.register(Commands.m_82127_("fracturepoint")
                .then(Commands.m_82127_("patch")
                        .executes(PatchCommand::openMenu)
                        .then(Commands.m_82127_("adjust")
                                .executes(PatchCommand::openAdjust))
                        .then(Commands.m_82127_("reload")
                                .requires(source -> source.m_6761_(2))
                                .executes(PatchCommand::reload))
                        .then(Commands.m_82127_("list")
                                .executes(PatchCommand::list))
                        .then(Commands.m_82127_("set")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("patch_id", StringArgumentType.word())
                                                .suggests(PATCH_SUGGESTIONS)
                                                .executes(PatchCommand::setPatch))))
                        .then(Commands.m_82127_("remove")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(PatchCommand::removePatches)))
                        .then(Commands.m_82127_("give")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("patch_id", StringArgumentType.word())
                                                .suggests(PATCH_SUGGESTIONS)
                                                .executes(PatchCommand::givePatchItem))))));
    }

    private static int openMenu(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        // The menu is opened client-side by OpenPatchMenuPacket. An exception from m_81375_ is
        // passed on to Brigadier, as the throws clause allows.
        ServerPlayer player = context.getSource().m_81375_();
        ModNetworking.sendToPlayer(new OpenPatchMenuPacket(), player);
        return 1;
    }

    private static int openAdjust(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        ModNetworking.sendToPlayer(new OpenPatchAdjustPacket(), player);
        return 1;
    }

    private static int reload(CommandContext<CommandSourceStack> context) {
        // Reloading here also pushes the new catalog to every online player before success is
        // reported. The true flag on the feedback call below is the same one used by the other
        // admin branches.
        PatchServerEvents.reloadAndBroadcast(context.getSource().m_81377_());
        context.getSource().m_288197_(
                () -> Component.m_237115_("warborn.command.patch_reload_success"),
                true);
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> context) {
        // An empty catalog sends one message and still returns 1, not 0.
        if (PatchConfig.getPatches().isEmpty()) {
            context.getSource().m_288197_(
                    () -> Component.m_237115_("warborn.command.patch_list_empty"),
                    false);
            return 1;
        }
        context.getSource().m_288197_(
                () -> Component.m_237110_("warborn.command.patch_list_header",
                        PatchConfig.getConfigVersion()),
                false);
        // Each patch gets its own line, in the form " - id [slot, profile]", for example " - eagle
        // [left_arm, default]".
        for (PatchData patch : PatchConfig.getPatches()) {
            context.getSource().m_288197_(
                    () -> Component.m_237113_(" - " + patch.id()
                            + " [" + patch.slot() + ", " + patch.profile() + "]"),
                    false);
        }
        // The result equals the patch count, so 3 patches return 3.
        return PatchConfig.getPatches().size();
    }

    private static int setPatch(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.m_91474_(context, "player");
        String patchId = StringArgumentType.getString(context, "patch_id");

        // patchData is kept because its slot goes into both the success and the failure messages.
        PatchData patchData = PatchConfig.getPatchById(patchId);
        if (patchData == null) {
            context.getSource().m_81352_(
                    Component.m_237110_("warborn.command.unknown_patch", patchId));
            return 0;
        }

        // The last argument is false here. The packet path in PatchServerEvents passes true.
        PatchApplication.Result result =
                PatchApplication.apply(player, patchId, false);

        if (result == PatchApplication.Result.SUCCESS) {
            context.getSource().m_288197_(
                    () -> Component.m_237110_("warborn.command.set_patch_success",
                            player.m_7755_().getString(), patchId, patchData.slot()),
                    true);
            return 1;
        }

        // The error text comes from PatchApplication.messageFor for the specific result.
        context.getSource().m_81352_(
                PatchApplication.messageFor(result, patchId, patchData.slot()));

        // ALREADY_ON_ARMOR still counts as 1 after its message, so only the other failures return
        // 0.
        if (result == PatchApplication.Result.ALREADY_ON_ARMOR) return 1;
        return 0;
    }

    private static int givePatchItem(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.m_91474_(context, "player");
        String patchId = StringArgumentType.getString(context, "patch_id");

        if (PatchConfig.getPatchById(patchId) == null) {
            context.getSource().m_81352_(
                    Component.m_237110_("warborn.command.unknown_patch", patchId));
            return 0;
        }

        // The id has been checked against PatchConfig above, so the stack is built only for known
        // patches.
        ItemStack stack = PatchItemHelper.createPatchStack(patchId);
        // When m_36054_ on the player's m_150109_ returns false, the same stack is passed to
        // m_36176_ instead.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }

        context.getSource().m_288197_(
                () -> Component.m_237110_("warborn.command.give_patch_success",
                        player.m_7755_().getString(), patchId),
                true);
        return 1;
    }

    private static int removePatches(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.m_91474_(context, "player");

        // Success is reported whatever removeAll did, including when the player had no patches.
        PatchApplication.removeAll(player, false);

        context.getSource().m_288197_(
                () -> Component.m_237110_("warborn.command.remove_patches_success",
                        player.m_7755_().getString()),
                true);
        return 1;
    }
}
