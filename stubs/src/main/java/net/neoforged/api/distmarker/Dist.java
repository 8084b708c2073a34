// Stand-in for NeoForge's Dist (the loader isn't available here): the two physical sides.
package net.neoforged.api.distmarker;

/** The physical side a program runs as. */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
