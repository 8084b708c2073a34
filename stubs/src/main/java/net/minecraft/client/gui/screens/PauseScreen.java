// Stand-in for Minecraft's PauseScreen (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The game menu: Back to Game closes it, Save and Quit leaves the world for the title screen. */
public class PauseScreen extends Screen {
    public PauseScreen() {
        super(Component.translatable("menu.game"));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), b -> onClose())
                .bounds(width / 2 - 102, height / 4 + 24, 204, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToMenu"), b -> {
            minecraft.disconnect();
            minecraft.setScreen(new TitleScreen());
        }).bounds(width / 2 - 102, height / 4 + 48, 204, 20).build());
    }
}
