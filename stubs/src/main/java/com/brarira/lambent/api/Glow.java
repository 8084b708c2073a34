// Stand-in for Lambent's Glow (the mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.lambent.api;

import org.joml.Vector3f;

/** A glow sprite at a camera-relative point, facing dir. */
public record Glow(Vector3f at, Vector3f dir, Vector3f color, float size, float streak, float rotation) {
}
