// Stand-in for Minecraft's CommandSourceStack (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** The context a command runs in: its source, place, level, permission and the entity running it. */
public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel,
            MinecraftServer server, @Nullable Entity entity) {
        this.source = source;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.server = server;
        this.entity = entity;
    }

    /** Sends feedback for a command that worked; the message is made only if the source shows it. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (source.acceptsSuccess()) source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        if (source.acceptsFailure()) source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    public void sendSystemMessage(Component message) {
        source.sendSystemMessage(message);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }
}
