// Stand-in for Lambent's Lens (the mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.lambent.api;

import org.joml.Vector3f;

/** A lens flare box: 8 corners (camera-relative) and its colour. */
public record Lens(Vector3f[] corners, Vector3f color) {
}
