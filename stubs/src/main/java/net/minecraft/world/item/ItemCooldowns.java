// Stand-in for Minecraft's ItemCooldowns (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Per-player item cooldowns, counted in ticks; the owner calls tick() once per tick. */
public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        return getCooldownPercent(item, 0) > 0;
    }

    /** 1 at the start, falling to 0 when the cooldown ends. */
    public float getCooldownPercent(Item item, float partialTick) {
        int[] c = cooldowns.get(item);
        if (c == null) return 0;
        float left = c[1] - (tickCount + partialTick);
        return Math.max(0, Math.min(1, left / (c[1] - c[0])));
    }

    public void addCooldown(Item item, int ticks) {
        if (ticks > 0) cooldowns.put(item, new int[] {tickCount, tickCount + ticks});
    }

    public void removeCooldown(Item item) {
        cooldowns.remove(item);
    }

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(c -> c[1] <= tickCount);
    }
}
