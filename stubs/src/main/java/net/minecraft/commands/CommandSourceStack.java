// Stand-in for Minecraft's CommandSourceStack (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** The context a command runs in: its source, place, level, permission and the entity running it. */
public class CommandSourceStack {
    private final CommandSource source;

    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel,
            MinecraftServer server, @Nullable Entity entity) {
        this.source = source;
    }

    /** Sends feedback for a command that worked; the message is made only if the source shows it. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (source.acceptsSuccess()) source.sendSystemMessage(message.get());
    }
}
