package com.brarira.fracturepoint.pack;

import java.util.List;

/**
 * Glow drawn at lens positions on one bone.
 */
public record TubeGlow(String bone, List<float[]> lenses, float size, int color, float intensity) {}
