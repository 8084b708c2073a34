// Stand-in for packengine's MutableBonePose (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.engine.anim;

import com.brarira.packengine.engine.geo.GeoModel;

import org.jetbrains.annotations.Nullable;

/** A bone pose that can be set bone by bone. */
public class MutableBonePose implements BonePose {
    private float[] rot = new float[0];
    private float[] pos = new float[0];

    /** Sizes the pose to the model and copies {@code from}, or the model's rest pose when null. */
    public void reset(GeoModel model, @Nullable BonePose from) {
        int n = model.boneCount();
        rot = new float[n * 3];
        pos = new float[n * 3];
        for (int i = 0; i < n; i++) {
            var bone = model.bone(i);
            setRotation(i, from == null ? bone.rotX : from.rotX(i), from == null ? bone.rotY : from.rotY(i),
                    from == null ? bone.rotZ : from.rotZ(i));
            if (from != null) setPosition(i, from.posX(i), from.posY(i), from.posZ(i));
        }
    }

    public void setRotation(int bone, float x, float y, float z) {
        rot[bone * 3] = x;
        rot[bone * 3 + 1] = y;
        rot[bone * 3 + 2] = z;
    }

    public void setPosition(int bone, float x, float y, float z) {
        pos[bone * 3] = x;
        pos[bone * 3 + 1] = y;
        pos[bone * 3 + 2] = z;
    }

    @Override public float rotX(int bone) { return rot[bone * 3]; }
    @Override public float rotY(int bone) { return rot[bone * 3 + 1]; }
    @Override public float rotZ(int bone) { return rot[bone * 3 + 2]; }
    @Override public float posX(int bone) { return pos[bone * 3]; }
    @Override public float posY(int bone) { return pos[bone * 3 + 1]; }
    @Override public float posZ(int bone) { return pos[bone * 3 + 2]; }
}
