// Stand-in for packengine's ExtraAnimation (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.pack.definition;

/** A named extra animation: the clip in the animation file and how long it plays, in ticks. */
public record ExtraAnimation(String animation, int duration) {
}
