// Stand-in for Minecraft's Property (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block state property with a fixed list of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    public List<T> getPossibleValues() {
        return values;
    }

    @Override
    public String toString() {
        return name;
    }
}
