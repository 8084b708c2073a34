// Stand-in for NeoForge's ConfigurationScreen (NeoForge isn't available here): a plain screen editing a mod's config values.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Lists every value of the mod's registered configs, a page at a time: switches and choices
 * are buttons that cycle, other values are text in TOML form (a list as {@code ["a", "b"]}).
 * Closing saves the loaded configs and returns to the previous screen.
 */
public class ConfigurationScreen extends Screen {
    private static final int ROW = 24;

    private final Screen parent;
    private final List<ModConfig> configs = new ArrayList<>();
    private final List<ModConfigSpec.ConfigValue<?>> values = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private int page;

    /**
     * Unlike NeoForge's ConfigurationScreen, which first lists the config types and opens a
     * separate section screen for each, this gathers every value of all the mod's configs into one
     * paged list, labelled by type and dotted path.
     */
    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " config"));
        this.parent = parent;
        for (ModConfig config : ModConfig.ALL) {
            if (!config.getModId().equals(mod.getModId())) continue;
            configs.add(config);
            for (ModConfigSpec.ConfigValue<?> value : config.getSpec().getValues()) {
                values.add(value);
                labels.add(config.getType().name().toLowerCase(Locale.ROOT) + ": " + String.join(".", value.getPath()));
            }
        }
    }

    /** The number of value rows one page shows at this height. */
    public int perPage() {
        return Math.max(1, (height - 64) / ROW);
    }

    @Override
    protected void init() {
        int first = page * perPage();
        for (int i = first; i < Math.min(values.size(), first + perPage()); i++) {
            ModConfigSpec.ConfigValue<?> value = values.get(i);
            int x = width / 2 + 10;
            int y = 30 + (i - first) * ROW;
            if (value.getDefault() instanceof Boolean || value.getDefault() instanceof Enum<?>) {
                addRenderableWidget(Button.builder(Component.literal(String.valueOf(value.get())), b -> {
                    cycle(value);
                    init(minecraft, width, height);
                }).bounds(x, y, 150, 20).build());
            } else {
                EditBox box = new EditBox(font, x, y, 150, 20, Component.literal(labels.get(i)));
                box.setMaxLength(1000);
                box.setValue(value.getText());
                box.setResponder(value::setText);
                addRenderableWidget(box);
            }
        }
        int bottom = height - 28;
        Button back = Button.builder(Component.literal("<"), b -> turn(-1)).bounds(width / 2 - 130, bottom, 20, 20).build();
        Button next = Button.builder(Component.literal(">"), b -> turn(1)).bounds(width / 2 + 110, bottom, 20, 20).build();
        back.active = page > 0;
        next.active = first + perPage() < values.size();
        addRenderableWidget(back);
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(width / 2 - 100, bottom, 200, 20).build());
        addRenderableWidget(next);
    }

    private void turn(int by) {
        page += by;
        init(minecraft, width, height);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void cycle(ModConfigSpec.ConfigValue<?> value) {
        Object now = value.get();
        if (now instanceof Boolean b) {
            ((ModConfigSpec.ConfigValue<Boolean>) value).set(!b);
        } else {
            Enum<?>[] all = ((Enum<?>) now).getDeclaringClass().getEnumConstants();
            ((ModConfigSpec.ConfigValue) value).set(all[(((Enum<?>) now).ordinal() + 1) % all.length]);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 10, 0xFFFFFF);
        int first = page * perPage();
        for (int i = first; i < Math.min(values.size(), first + perPage()); i++) {
            graphics.drawCenteredString(font, Component.literal(labels.get(i)), width / 4, 36 + (i - first) * ROW, 0xFFFFFF);
        }
    }

    /** Saves the configs that are loaded (a SERVER config only inside a world) and goes back. */
    @Override
    public void onClose() {
        for (ModConfig config : configs) {
            if (config.getSpec().isLoaded()) config.getSpec().save();
        }
        minecraft.setScreen(parent);
    }
}
