// Stand-in for Minecraft's Minecraft (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.locale.Language;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.LoggerFactory;

/**
 * The client: one window-less game at 20 ticks a second. {@link #runTick()} is one client tick
 * (queued tasks, the integrated server's tick, ClientTickEvent.Pre, the level and player, the
 * screen, ClientTickEvent.Post) followed by one frame: the level through the game renderer, then
 * the HUD layers and the screen into a recording {@link GuiGraphics} (kept as {@link #lastFrame}).
 */
public class Minecraft {
    public static final boolean ON_OSX = false;
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public final ParticleEngine particleEngine;
    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Entity cameraEntity;
    /** What the last frame drew. */
    public GuiGraphics lastFrame;
    /** Client ticks run so far. */
    public int tickCount;
    private final Window window = new Window(1920, 1080);
    private final RenderTarget mainRenderTarget = new RenderTarget(1920, 1080);
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager;
    private final TextureManager textureManager;
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(entityModels);
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private IntegratedServer singleplayerServer;
    private ClientPacketListener connection;
    private boolean running = true;
    private boolean started;

    /** The client of the game directory; its resources are the mods' assets and the client packs mods added. */
    public Minecraft(Path gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory.toFile();
        this.gameDirectory.mkdirs();
        PackRepository packs = new PackRepository(
                StandInLauncher.packSources(PackType.CLIENT_RESOURCES).toArray(RepositorySource[]::new));
        packs.reload();
        resourceManager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, packs.openAllSelected());
        textureManager = new TextureManager(resourceManager);
        gameRenderer = new GameRenderer(this);
        levelRenderer = new LevelRenderer(this);
        particleEngine = new ParticleEngine(null, textureManager);
        resizeDisplay();
        setScreen(new TitleScreen());
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Ticks 20 times a second until stop(), then leaves the world. */
    public void run() {
        long next = System.nanoTime();
        while (running) {
            runTick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    running = false;
                }
            } else {
                next = System.nanoTime();
            }
        }
        disconnect();
    }

    public void stop() {
        running = false;
    }

    /** One client tick, then one frame. The first call also loads resources (running the reload listeners). */
    public void runTick() {
        if (!started) {
            started = true;
            reloadResourcePacks();
        }
        tick();
        renderFrame();
    }

    private void tick() {
        tickCount++;
        for (int queued = tasks.size(); queued > 0; queued--) tasks.poll().run();
        boolean paused = isPaused();
        if (singleplayerServer != null && !paused) singleplayerServer.tickServer();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        gui.tick();
        if (level != null && !paused) {
            level.tickEntities();
            particleEngine.tick();
            levelRenderer.tick();
        }
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void renderFrame() {
        timer.updatePauseState(isPaused());
        gameRenderer.render(timer, true);
        GuiGraphics graphics = new GuiGraphics(this, new MultiBufferSource.BufferSource());
        if (level != null) gui.render(graphics, timer);
        if (screen != null) {
            screen.render(graphics, (int) mouseHandler.guiX(), (int) mouseHandler.guiY(),
                    timer.getGameTimeDeltaPartialTick(false));
        }
        graphics.flush();
        lastFrame = graphics;
    }

    /** Queues a task for the start of the next client tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * Shows a screen (init at the GUI-scaled window size, the cursor released) after the old one is
     * removed; null grabs the cursor for the world, or in no world shows the title screen.
     */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        if (screen == null && level == null) screen = new TitleScreen();
        this.screen = screen;
        if (screen != null) {
            mouseHandler.releaseMouse();
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else {
            mouseHandler.grabMouse();
        }
    }

    /** Applies the GUI scale option to the window and lays the screen out again. */
    public void resizeDisplay() {
        window.setGuiScale(window.calculateScale(options.guiScale().get(), false));
        mainRenderTarget.resize(window.getWidth(), window.getHeight());
        if (screen != null) screen.resize(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void pauseGame() {
        if (screen == null) setScreen(new PauseScreen());
    }

    /** Singleplayer with a pausing screen open: the game (and the integrated server) stands still. */
    public boolean isPaused() {
        return singleplayerServer != null && screen != null && screen.isPauseScreen();
    }

    /** Collects a listener that runs on every resource reload (and once at start). */
    public void registerReloadListener(PreparableReloadListener listener) {
        reloadListeners.add(listener);
    }

    /** Reloads the language (every pack's lang/en_us.json, later packs winning) and runs the reload listeners. */
    public void reloadResourcePacks() {
        Map<String, String> lang = new HashMap<>();
        resourceManager.listResourceStacks("lang", id -> id.getPath().equals("lang/en_us.json")).values()
                .forEach(stack -> stack.forEach(resource -> {
                    try (Reader reader = resource.openAsReader()) {
                        JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                .forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
                    } catch (IOException | RuntimeException e) {
                        LoggerFactory.getLogger(Minecraft.class).warn("Couldn't read {}", resource.sourcePackId(), e);
                    }
                }));
        Language.inject(new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return lang.getOrDefault(key, fallback);
            }

            @Override
            public boolean has(String key) {
                return lang.containsKey(key);
            }
        });
        for (PreparableReloadListener listener : reloadListeners) listener.reload(resourceManager);
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows(this);
    }

    /**
     * Starts the integrated server for {@code <gameDir>/saves/<name>} (empty flat levels), logs the
     * player in on both sides and posts ClientPlayerNetworkEvent.LoggingIn.
     */
    public void openWorld(String name) {
        disconnect();
        Path world = gameDirectory.toPath().resolve("saves").resolve(name);
        IntegratedServer server = new IntegratedServer(world);
        singleplayerServer = server;
        ModConfig.loadAll(ModConfig.Type.SERVER, world.resolve("serverconfig"));
        server.start();
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));
        ServerPlayer serverPlayer = new ServerPlayer(server, server.overworld(), new GameProfile(id, "Dev"));
        server.getPlayerList().placeNewPlayer(serverPlayer);
        level = new ClientLevel(this, serverPlayer.serverLevel());
        connection = new ClientPacketListener(this);
        gameMode = new MultiPlayerGameMode(this);
        player = new LocalPlayer(this, level, connection, serverPlayer);
        level.addFreshEntity(player);
        cameraEntity = player;
        particleEngine.setLevel(level);
        setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /** Leaves the world: ClientPlayerNetworkEvent.LoggingOut, then the integrated server stops. */
    public void disconnect() {
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        if (singleplayerServer != null) singleplayerServer.stop();
        singleplayerServer = null;
        player = null;
        level = null;
        gameMode = null;
        connection = null;
        cameraEntity = null;
        tasks.clear();
        particleEngine.setLevel(null);
        if (!(screen instanceof TitleScreen)) setScreen(null);
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public DeltaTracker.Timer getTimer() {
        return timer;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }
}
