package com.brarira.fracturepoint;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLauncher;

/**
 * What the tests share: the mod started by the host with the test packs (src/test/resources/packs),
 * a dedicated server, fresh players, and the client with a world open.
 */
public final class TestWorld {
    private static int players;

    private TestWorld() {
    }

    /** The started dedicated server (booting the mod first). */
    public static MinecraftServer server() {
        return StandInLauncher.startServer();
    }

    /** A new player joined to the server, at the origin, facing +Z, with an empty inventory. */
    public static ServerPlayer player() {
        MinecraftServer server = server();
        String name = "Tester" + ++players;
        ServerPlayer player = new ServerPlayer(server, server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        server.getPlayerList().placeNewPlayer(player);
        player.moveTo(0, 0, 0, 0, 0);
        return player;
    }

    /** One item of the registered item {@code id} (e.g. "packengine:fptest_alpha_vest"). */
    public static ItemStack stack(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    /** Ticks the server n times. */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) server().tickServer();
    }

    /** The client, booted, with a world open and its local player in it. */
    public static Minecraft client() {
        StandInLauncher.boot(Dist.CLIENT);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            mc.openWorld("Test World");
            mc.runTick();
        }
        return mc;
    }
}
