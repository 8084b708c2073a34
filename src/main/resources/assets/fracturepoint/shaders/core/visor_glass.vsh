#version 150

// VisorGlass draws a unit quad (0..1) in the POSITION format, which covers the screen as is.

in vec3 Position;

out vec2 texCoord;

void main() {
    gl_Position = vec4(Position.xy * 2.0 - 1.0, 0.0, 1.0);
    texCoord = Position.xy;
}
