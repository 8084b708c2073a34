// Stand-in for Minecraft's TitleScreen (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The main menu: Singleplayer opens the world "New World", Quit stops the client. */
public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("menu.singleplayer"),
                b -> minecraft.createWorldOpenFlows().openWorld("New World", () -> minecraft.setScreen(new TitleScreen())))
                .bounds(width / 2 - 100, height / 4 + 48, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.quit"), b -> minecraft.stop())
                .bounds(width / 2 - 100, height / 4 + 72, 200, 20).build());
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
