// Stand-in for Minecraft's StateDefinition (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Every state of one owner: one state per combination of its properties' values, made once,
 * so states compare by identity.
 */
public class StateDefinition<O, S> {
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new LinkedHashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties,
            BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(Map.of());
        for (Property<?> property : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> more = new LinkedHashMap<>(combo);
                    more.put(property, value);
                    next.add(more);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            Map<Property<?>, Comparable<?>> values = Collections.unmodifiableMap(combo);
            states.put(values, factory.apply(owner, values));
        }
    }

    /** The first state: every property at its first value. */
    public S any() {
        return states.values().iterator().next();
    }

    /** The state with exactly these values, or null if a value isn't one of its property's. */
    S with(Map<Property<?>, Comparable<?>> values) {
        return states.get(values);
    }

    /** Collects the properties an owner's states have. */
    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... more) {
            properties.addAll(Arrays.asList(more));
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
