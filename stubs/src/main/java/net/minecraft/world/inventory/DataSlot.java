// Stand-in for Minecraft's DataSlot (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.world.inventory;

/** One synced int of a menu; remembers the last value sent so changes can be found. */
public abstract class DataSlot {
    private int prevValue;

    public abstract int get();

    public abstract void set(int value);

    /** True (once) when the value differs from the last one seen. */
    public boolean checkAndClearUpdateFlag() {
        int now = get();
        boolean changed = now != prevValue;
        prevValue = now;
        return changed;
    }

    public static DataSlot forContainer(ContainerData data, int index) {
        return new DataSlot() {
            @Override
            public int get() {
                return data.get(index);
            }

            @Override
            public void set(int value) {
                data.set(index, value);
            }
        };
    }
}
