// Stand-in for Minecraft's OptionInstance (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client;

/** One option value with a name. */
public class OptionInstance<T> {
    private T value;

    public OptionInstance(String key, T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
