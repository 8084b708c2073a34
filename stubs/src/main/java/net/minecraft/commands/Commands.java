// Stand-in for Minecraft's Commands (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** A server's command tree; mods add their commands through RegisterCommandsEvent when it is built. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(CommandSelection selection) {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, selection));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Which servers a command is for. */
    public enum CommandSelection {
        DEDICATED, INTEGRATED
    }
}
