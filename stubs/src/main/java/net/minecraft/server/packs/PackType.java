// Stand-in for Minecraft's PackType (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.server.packs;

/** The two kinds of pack content: client assets and server data. */
public enum PackType {
    CLIENT_RESOURCES("assets"),
    SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    /** The top folder of this kind in a pack. */
    public String getDirectory() {
        return directory;
    }
}
