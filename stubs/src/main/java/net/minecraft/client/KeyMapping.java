// Stand-in for Minecraft's KeyMapping (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A key binding: counts clicks. */
public class KeyMapping {
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.key = type.getOrCreate(keyCode);
        MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    /** A press of the key: every mapping on it gets one click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : sameKey(key)) mapping.clickCount++;
    }

    /** Sets the held state of every mapping on the key. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : sameKey(key)) mapping.setDown(down);
    }

    /** The mappings bound to the key (the same-key list). */
    public static List<KeyMapping> sameKey(InputConstants.Key key) {
        return MAP.getOrDefault(key, List.of());
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public void setDown(boolean down) {
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public boolean matches(int keyCode, int scanCode) {
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }
}
