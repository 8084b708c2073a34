// Stand-in for Minecraft's AttributeMap (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/**
 * An entity's attribute instances. An instance is made on first use with the attribute's default
 * value, so every registered attribute is available on every living entity.
 */
public class AttributeMap {
    // Keyed by the attribute itself: holders for one attribute may be different objects.
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.computeIfAbsent(attribute.value(), a -> new AttributeInstance(attribute));
    }

    public double getValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getValue();
    }
}
