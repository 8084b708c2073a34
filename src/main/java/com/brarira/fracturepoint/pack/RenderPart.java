package com.brarira.fracturepoint.pack;

/**
 * The body part a piece of gear is drawn on. Gear maps PackEngine's render part onto this by
 * name, so it has every one of the engine's constants.
 */
public enum RenderPart { HEAD, CHEST, LEGS, FEET, BODY }
