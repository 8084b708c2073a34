// Stand-in for packengine's GeoQuad (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.engine.geo;

/** One face of a cube: 4 corners (x, y, z in blocks, in the bone's frame), their uvs (0..1) and the face normal. */
public final class GeoQuad {
    public final float[] positions;
    public final float[] uvs;
    public final float normalX, normalY, normalZ;

    public GeoQuad(float[] positions, float[] uvs, float normalX, float normalY, float normalZ) {
        this.positions = positions;
        this.uvs = uvs;
        this.normalX = normalX;
        this.normalY = normalY;
        this.normalZ = normalZ;
    }
}
