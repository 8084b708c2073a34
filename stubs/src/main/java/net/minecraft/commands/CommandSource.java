// Stand-in for Minecraft's CommandSource (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Who runs a command and receives its feedback. */
public interface CommandSource {
    void sendSystemMessage(Component message);

    boolean acceptsSuccess();
}
