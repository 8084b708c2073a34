// Stand-in for Minecraft's ResourceLocationException (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft;

/** Thrown when a resource location has invalid characters. */
public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
