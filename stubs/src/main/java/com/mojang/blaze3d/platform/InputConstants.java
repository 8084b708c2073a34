// Stand-in for Minecraft's InputConstants (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Key identities and the key-state table that isKeyDown reads (set by the keyboard handler or a test). */
public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_RSHIFT = 344;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);
    private static final Set<Integer> DOWN = new HashSet<>();

    public static boolean isKeyDown(long window, int key) {
        return DOWN.contains(key);
    }

    public static void setKeyDown(int key, boolean down) {
        if (down) DOWN.add(key);
        else DOWN.remove(key);
    }

    /** Where a key code comes from. */
    public enum Type {
        KEYSYM, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        /** One shared Key per value, so keys compare by identity. */
        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    /** A key or mouse button. */
    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return "key." + type.name().toLowerCase() + "." + value;
        }

        @Override
        public String toString() {
            return getName();
        }
    }
}
