/*
 * Keeps each client's patch catalog in step with the server config and acts on patch requests from
 * players. The config loads at server start and on reload. The full catalog, tagged with the
 * config version, is sent to a player on login and on respawn, and to every listed player on
 * reload. handleTextureRequest checks the patch id before sending any texture bytes.
 * handleApplyPatch sends a message to the player whenever a patch action does not succeed.
 */
package com.brarira.warborn.common.event;

import com.brarira.warborn.common.network.ApplyPatchPacket;
import com.brarira.warborn.common.network.ModNetworking;
import com.brarira.warborn.common.network.PatchCatalogPacket;
import com.brarira.warborn.common.network.PatchTexturePacket;
import com.brarira.warborn.common.patch.PatchApplication;
import com.brarira.warborn.common.patch.PatchConfig;
import com.brarira.warborn.common.patch.PatchData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(modid = "fracturepoint", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PatchServerEvents {

    private static final Logger LOGGER = LogManager.getLogger();

    private PatchServerEvents() {
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Loading here puts the catalog in place before sendCatalogToPlayer runs for joining
        // players.
        PatchConfig.load();
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            sendCatalogToPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // The catalog is sent again on respawn, not only at login.
        if (event.getEntity() instanceof ServerPlayer player) {
            sendCatalogToPlayer(player);
        }
    }

    public static void reloadAndBroadcast(MinecraftServer server) {
        PatchConfig.load();
        // Every player in the m_11314_ list gets the new catalog. The log line then reports the
        // count from m_11309_.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            sendCatalogToPlayer(player);
        }
        LOGGER.info("[FracturePoint] Patch config reloaded, catalog sent to {} players",
                server.m_6846_().m_11309_());
    }

    public static void sendCatalogToPlayer(ServerPlayer player) {
        // The entry list is rebuilt from PatchConfig on every call. A null textureHash or texture
        // becomes "", so every entry carries two strings.
        List<PatchCatalogPacket.PatchEntry> entries = new ArrayList<>();
        for (PatchData patch : PatchConfig.getPatches()) {
            entries.add(new PatchCatalogPacket.PatchEntry(
                    patch.id(),
                    patch.slot(),
                    patch.profile(),
                    patch.offsetX(), patch.offsetY(), patch.offsetZ(),
                    patch.scale(),
                    patch.rotX(), patch.rotY(), patch.rotZ(),
                    patch.textureHash() != null ? patch.textureHash() : "",
                    patch.texture() != null ? patch.texture() : ""
            ));
        }
        ModNetworking.sendToPlayer(
                new PatchCatalogPacket(PatchConfig.getConfigVersion(), entries), player);
    }

    public static void handleTextureRequest(ServerPlayer player, String patchId) {
        // Null players and null or empty ids are rejected before any lookup.
        if (player == null || patchId == null || patchId.isEmpty()) return;

        // Ids longer than 64 characters are dropped before the config lookup.
        if (patchId.length() > 64) return;

        PatchData patch = PatchConfig.getPatchById(patchId);
        if (patch == null) return;

        byte[] png = PatchConfig.getTextureBytes(patchId);
        // A missing or empty PNG is only logged at debug level, and the player gets no reply.
        if (png == null || png.length == 0) {
            LOGGER.debug("[FracturePoint] Texture request for patch '{}' has no server PNG", patchId);
            return;
        }

        ModNetworking.sendToPlayer(new PatchTexturePacket(patchId, png), player);
    }

    public static void handleApplyPatch(ServerPlayer player, String patchId, ApplyPatchPacket.Mode mode) {
        if (player == null) return;

        // A missing or empty id also removes everything, whatever the mode. For example, an apply
        // request with "" clears all patches.
        if (mode == ApplyPatchPacket.Mode.REMOVE_ALL || patchId == null || patchId.isEmpty()) {
            PatchApplication.removeAll(player, true);
            return;
        }

        if (mode == ApplyPatchPacket.Mode.REMOVE_ONE) {
            // If removeOne returns false, the player is told the patch is not on their armor.
            if (!PatchApplication.removeOne(player, patchId, true)) {
                player.m_213846_(Component.m_237110_("warborn.message.patch_not_on_armor", patchId));
            }
            return;
        }

        PatchData patchData = PatchConfig.getPatchById(patchId);
        // "?" only fills the slot in the failure message when the id is unknown. apply is still
        // called, and its result picks the message.
        String slot = patchData != null ? patchData.slot() : "?";

        PatchApplication.Result result =
                PatchApplication.apply(player, patchId, true);

        // Success is silent, and every other result sends the player the text from messageFor.
        if (result != PatchApplication.Result.SUCCESS) {
            player.m_213846_(PatchApplication.messageFor(result, patchId, slot));
        }
    }
}
