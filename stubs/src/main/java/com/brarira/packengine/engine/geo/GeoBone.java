// Stand-in for packengine's GeoBone (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.engine.geo;

import java.util.List;

/** A bone: pivot in pixels, rest rotation in radians (applied Z, Y, X about the pivot), cubes and child bone indexes. */
public final class GeoBone {
    public final String name;
    public final int index;
    /** The parent's index, -1 for a root. */
    public final int parent;
    public final float pivotX, pivotY, pivotZ;
    public final float rotX, rotY, rotZ;
    public final boolean neverRender;
    public final List<GeoCube> cubes;
    int[] children = new int[0];

    public GeoBone(String name, int index, int parent, float[] pivot, float[] rotation, boolean neverRender, List<GeoCube> cubes) {
        this.name = name;
        this.index = index;
        this.parent = parent;
        pivotX = pivot[0];
        pivotY = pivot[1];
        pivotZ = pivot[2];
        rotX = rotation[0];
        rotY = rotation[1];
        rotZ = rotation[2];
        this.neverRender = neverRender;
        this.cubes = cubes;
    }

    public int childCount() {
        return children.length;
    }

    /** The bone index of the i-th child. */
    public int child(int i) {
        return children[i];
    }
}
