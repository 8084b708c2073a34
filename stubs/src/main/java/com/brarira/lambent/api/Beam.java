// Stand-in for Lambent's Beam (the mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.lambent.api;

/** A spotlight's shape and strength (angles in radians, range in blocks). */
public record Beam(float range, float angle, float roll, float intensity, float inner, float outer,
                   float near, float bias, float falloff) {
}
