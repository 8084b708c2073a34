// Stand-in for packengine's GeoCube (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.engine.geo;

/**
 * A cube of a bone: its own pivot (pixels) and rotation (radians, applied Z, Y, X), its size in pixels
 * (0 on an axis for a plane) and its faces (north, south, east, west, up, down; null where the model has none).
 */
public final class GeoCube {
    public final float pivotX, pivotY, pivotZ;
    public final float rotX, rotY, rotZ;
    public final float sizeX, sizeY, sizeZ;
    public final GeoQuad[] quads;

    public GeoCube(float[] pivot, float[] rotation, float[] size, GeoQuad[] quads) {
        pivotX = pivot[0];
        pivotY = pivot[1];
        pivotZ = pivot[2];
        rotX = rotation[0];
        rotY = rotation[1];
        rotZ = rotation[2];
        sizeX = size[0];
        sizeY = size[1];
        sizeZ = size[2];
        this.quads = quads;
    }
}
