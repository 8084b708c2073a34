// Stand-in for Minecraft's OptionInstance (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client;

/** One option value with a name. */
public class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }
}
