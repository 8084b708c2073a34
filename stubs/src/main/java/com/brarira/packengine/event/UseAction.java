// Stand-in for packengine's UseAction (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** What an item use event does; parsed from its JSON by the parser registered for its type. */
public interface UseAction {
    /** {@code stack} is a one-item copy of the used stack, with its components. */
    void execute(Player user, LivingEntity target, ItemStack stack);
}
