// Stand-in for packengine's PackEngineItem (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.common.item;

import com.brarira.packengine.event.AnimationEvent;
import com.brarira.packengine.pack.definition.ItemDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The engine's item, built from its definition. Using one consumes it (not in creative) and runs its use
 * events: those at tick 0 at once, later ones as the user's ticks pass; the user is busy until the last
 * event and {@code use_time} are over.
 */
public class PackEngineItem extends Item {
    /** A running use: the one-item copy that was used, the events still due, and when it started and ends. */
    private record Use(ItemStack used, List<AnimationEvent> due, int start, int end) {}

    private static final Map<UUID, Use> USES = new HashMap<>();

    private final ItemDefinition definition;

    public PackEngineItem(ItemDefinition definition) {
        super(new Item.Properties().stacksTo(definition.stackSize()));
        this.definition = definition;
    }

    public ItemDefinition getDefinition() {
        return definition;
    }

    /** Whether the player is in the middle of an engine item use. */
    public static boolean isBusy(Player player) {
        return USES.containsKey(player.getUUID());
    }

    @Override
    public Component getName(ItemStack stack) {
        return definition.translationKey().isBlank() ? Component.literal(definition.displayName())
                : Component.translatable(definition.translationKey());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> lines, TooltipFlag flag) {
        for (String line : definition.lore()) lines.add(Component.literal(line).withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (definition.useEvents().isEmpty()) return super.use(level, player, hand);
        // The server runs the use; the client only swings.
        if (level.isClientSide) return InteractionResultHolder.sidedSuccess(stack, true);
        if (isBusy(player)) return InteractionResultHolder.fail(stack);
        ItemStack used = stack.copyWithCount(1);
        if (!player.getAbilities().instabuild) stack.shrink(1);
        List<AnimationEvent> due = new ArrayList<>();
        int end = definition.useTime();
        for (AnimationEvent event : definition.useEvents()) {
            end = Math.max(end, event.tick());
            if (event.tick() <= 0) event.action().execute(player, player, used);
            else due.add(event);
        }
        if (end > 0) USES.put(player.getUUID(), new Use(used, due, player.tickCount, player.tickCount + end));
        return InteractionResultHolder.consume(stack);
    }

    /** Runs the events that came due; listens on the game bus. */
    public static void tickUses(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        Use use = USES.get(player.getUUID());
        if (use == null || player.level().isClientSide) return;
        int elapsed = player.tickCount - use.start();
        for (AnimationEvent due : List.copyOf(use.due())) {
            if (due.tick() > elapsed) continue;
            use.due().remove(due);
            due.action().execute(player, player, use.used());
        }
        if (player.tickCount >= use.end()) USES.remove(player.getUUID());
    }
}
