// Stand-in for packengine's BonePose (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.engine.anim;

/** A pose of a model's bones, by bone index: absolute rotations (radians) and position offsets (pixels). */
public interface BonePose {
    float rotX(int bone);

    float rotY(int bone);

    float rotZ(int bone);

    default float posX(int bone) {
        return 0;
    }

    default float posY(int bone) {
        return 0;
    }

    default float posZ(int bone) {
        return 0;
    }
}
