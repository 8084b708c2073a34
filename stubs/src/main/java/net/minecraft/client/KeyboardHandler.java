// Stand-in for Minecraft's KeyboardHandler (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** Keyboard input: keys go to the open screen, or to the key mappings when none is open. */
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A key event: action 1 press, 2 repeat, 0 release. */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        InputConstants.setKeyDown(key, action != 0);
        InputConstants.Key mapped = InputConstants.Type.KEYSYM.getOrCreate(key);
        if (minecraft.screen != null) {
            if (action == 0) minecraft.screen.keyReleased(key, scanCode, modifiers);
            else minecraft.screen.keyPressed(key, scanCode, modifiers);
            return;
        }
        KeyMapping.set(mapped, action != 0);
        if (action == 1) {
            KeyMapping.click(mapped);
            if (key == InputConstants.KEY_ESCAPE) minecraft.pauseGame();
        }
    }

    public void charTyped(long window, int codePoint, int modifiers) {
        if (minecraft.screen != null) minecraft.screen.charTyped((char) codePoint, modifiers);
    }
}
