// Stand-in for Minecraft's GameRules (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

/** The rule values of a world; each rule starts at its default. */
public class GameRules {
    public static final Key<BooleanValue> RULE_DAYLIGHT = new Key<>("doDaylightCycle", true);

    private final Map<Key<?>, BooleanValue> rules = new HashMap<>();

    public BooleanValue getRule(Key<BooleanValue> key) {
        return rules.computeIfAbsent(key, k -> new BooleanValue(k.defaultValue));
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    /** A rule's id and default. */
    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    /** An on/off rule value. */
    public static final class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        public void set(boolean value, @Nullable MinecraftServer server) {
            this.value = value;
        }
    }
}
