// Stand-in for Minecraft's AttributeInstance (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** One entity's value of one attribute: a base value plus modifiers keyed by id. */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public void setBaseValue(double value) { baseValue = value; }

    public AttributeModifier getModifier(ResourceLocation id) { return modifiers.get(id); }

    /** Throws if a modifier with the same id is already applied, as the game does. */
    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        removeModifier(modifier.id());
        addTransientModifier(modifier);
    }

    public boolean removeModifier(ResourceLocation id) {
        return modifiers.remove(id) != null;
    }

    /** base + ADD_VALUE, then + base' * ADD_MULTIPLIED_BASE, then * (1 + ADD_MULTIPLIED_TOTAL) each. */
    public double getValue() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) base += m.amount();
        }
        double total = base;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) total += base * m.amount();
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) total *= 1 + m.amount();
        }
        return attribute.value().sanitizeValue(total);
    }
}
