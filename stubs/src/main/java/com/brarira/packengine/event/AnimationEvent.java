// Stand-in for packengine's AnimationEvent (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.event;

/** One entry of an item's use events: the action runs {@code tick} ticks after the use starts. */
public record AnimationEvent(int tick, UseAction action) {
}
