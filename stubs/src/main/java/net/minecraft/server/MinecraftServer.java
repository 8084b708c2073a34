// Stand-in for Minecraft's MinecraftServer (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A server with three empty flat levels (overworld, nether, end) kept in memory. The host drives
 * it: {@link #start()} once, then {@link #tickServer()} 20 times a second, then {@link #stop()}.
 * As a command source it is the console: feedback is printed to standard output.
 */
public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private final PackRepository packRepository;
    private final RegistryAccess registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final RecipeManager recipeManager = new RecipeManager(registryAccess);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private MultiPackResourceManager resources = new MultiPackResourceManager(PackType.SERVER_DATA, List.of());
    private Commands commands;
    private boolean running;

    /** A server for the world in worldDir whose data packs come from the repository. */
    public MinecraftServer(Path worldDir, PackRepository packRepository) {
        this.packRepository = packRepository;
        this.playerList = new PlayerList(this);
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
    }

    /**
     * Loads the data packs (tags for every registry, recipes), builds the commands (posting
     * RegisterCommandsEvent) and posts ServerStartingEvent.
     */
    public void start() {
        packRepository.reload();
        resources = new MultiPackResourceManager(PackType.SERVER_DATA, packRepository.openAllSelected());
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) loadTags(registry);
        loadRecipes();
        commands = new Commands(isDedicatedServer() ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED);
        running = true;
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    /**
     * Tag files {@code data/<ns>/tags/<registry path>/<tag>.json} ({@code tags/<registry ns>/<path>}
     * for registries outside minecraft): lists of ids and #tags, merged over the packs unless a
     * later file says "replace". Ids not in the registry are left out.
     */
    private <T> void loadTags(Registry<T> registry) {
        ResourceLocation key = registry.key().location();
        String dir = "tags/" + (key.getNamespace().equals("minecraft") ? "" : key.getNamespace() + "/") + key.getPath();
        Map<ResourceLocation, List<String>> entries = new LinkedHashMap<>();
        resources.listResourceStacks(dir, id -> id.getPath().endsWith(".json")).forEach((file, stack) -> {
            String path = file.getPath();
            List<String> values = new ArrayList<>();
            for (Resource resource : stack) {
                try (Reader reader = resource.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        values.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                    }
                } catch (Exception e) {
                    LOGGER.warn("Couldn't read tag file {} from {}: {}", file, resource.sourcePackId(), e.toString());
                }
            }
            entries.put(ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path.substring(dir.length() + 1, path.length() - 5)), values);
        });
        Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();
        for (ResourceLocation id : entries.keySet()) {
            tags.put(TagKey.create(registry.key(), id), List.copyOf(resolveTag(registry, id, entries, new HashSet<>())));
        }
        registry.bindTags(tags);
    }

    private static <T> Set<Holder<T>> resolveTag(Registry<T> registry, ResourceLocation id, Map<ResourceLocation, List<String>> entries,
            Set<ResourceLocation> visiting) {
        Set<Holder<T>> members = new LinkedHashSet<>();
        if (!visiting.add(id)) return members; // a tag naming itself adds nothing more
        for (String entry : entries.getOrDefault(id, List.of())) {
            if (entry.startsWith("#")) {
                members.addAll(resolveTag(registry, ResourceLocation.parse(entry.substring(1)), entries, visiting));
            } else {
                ResourceLocation element = ResourceLocation.parse(entry);
                if (registry.containsKey(element)) members.add(registry.wrapAsHolder(registry.get(element)));
            }
        }
        visiting.remove(id);
        return members;
    }

    /** Recipe files {@code data/<ns>/recipe/<path>.json}, each recipe id {@code <ns>:<path>}. */
    private void loadRecipes() {
        Map<ResourceLocation, JsonElement> recipes = new LinkedHashMap<>();
        resources.listResources("recipe", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            try (Reader reader = resource.openAsReader()) {
                recipes.put(ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path.substring(7, path.length() - 5)),
                        JsonParser.parseReader(reader));
            } catch (Exception e) {
                LOGGER.warn("Couldn't read recipe file {} from {}: {}", file, resource.sourcePackId(), e.toString());
            }
        });
        recipeManager.replaceRecipes(recipes);
    }

    /** One tick: the tasks queued before it, then every level (entities, players, block entities). */
    public void tickServer() {
        for (int queued = tasks.size(); queued > 0; queued--) tasks.poll().run();
        for (ServerLevel level : levels.values()) level.tick();
    }

    /** Queues a task for the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Every player leaves (PlayerLoggedOutEvent each), then the server stops. */
    public void stop() {
        if (!running) return;
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) playerList.remove(player);
        running = false;
        resources.close();
    }

    public boolean isDedicatedServer() {
        return true;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ResourceManager getResourceManager() {
        return resources;
    }

    public Commands getCommands() {
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    /** The console as a command source: full permission, at the overworld spawn. */
    public CommandSourceStack createCommandSourceStack() {
        BlockPos spawn = overworld().getSharedSpawnPos();
        return new CommandSourceStack(this, new Vec3(spawn.getX(), spawn.getY(), spawn.getZ()), overworld(), 4, this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }
}
