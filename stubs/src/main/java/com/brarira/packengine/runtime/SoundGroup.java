// Stand-in for packengine's SoundGroup (the author's mod isn't available here): only the members FracturePoint uses, plain working behaviour.
package com.brarira.packengine.runtime;

/** A channel of engine sounds per player; a new sound in a group replaces the old one. */
public enum SoundGroup { ACTION }
