#version 150

// The visor glass: the scene seen through the glass, what lies on the glass, and the overlay frame
// over it all. Each layer is drawn in its plainest form, a haze, a line or a disc. Passes 1 and 2
// draw the cracks alone, into the textures VisorGlass caches; pass 0 draws the glass.

uniform sampler2D Sampler0; // the scene, mipmapped to level 5
uniform sampler2D Sampler1; // the overlay texture (1x1 transparent for a glass with none)
uniform sampler2D Sampler2; // the rim field: 0 at the frame, rising to 1 inside it
uniform sampler2D Sampler3; // the cached crack pass 1
uniform sampler2D Sampler4; // the cached crack pass 2

uniform vec2 ScreenSize;
uniform vec4 Glass;     // wear, overlay opacity, seed, glass (1) or a plain frame (0)
uniform vec4 Tint;      // rgb, strength
uniform vec4 Optics;    // reflections, smudges, tilt against the turn, pitch
uniform vec4 WetOld;    // rain, snow, water sheet, noise seed: the layer the wipe hasn't reached
uniform vec4 WetNew;    // the same, of the layer behind the wipe
uniform vec4 Wipe;      // sweep 0..1, smear, wiping (1), running water
uniform vec4 Breath;    // exhale, filter fog, cold, seconds
uniform vec4 Style;     // mask of the parts drawn on the pixel grid, lens (1)
uniform vec4 CrackPass; // pass, cracks cached in Sampler3 and 4 (1), broken (1)
uniform vec4 GrimeOld;  // unused, dust, soot, frost: the layer the wipe hasn't reached
uniform vec4 GrimeNew;  // the same, of the layer behind the wipe
uniform vec4 Residue;   // soot left by wipes, unused, the same from before the wipe in flight
uniform vec4 Crack0;    // each: x, y in glass space, the wear it shows from, seed
uniform vec4 Crack1;
uniform vec4 Crack2;
uniform vec4 Crack3;
uniform vec4 Crack4;
uniform vec4 Splat0;    // each: x, y in glass space, radius, amount (negative once smeared)
uniform vec4 Splat1;
uniform vec4 Splat2;
uniform vec4 Splat3;
uniform vec4 Splat4;
uniform vec4 Splat5;
uniform vec4 SplatTint0; // each: rgb, wetness (1 fresh, 0 dried)
uniform vec4 SplatTint1;
uniform vec4 SplatTint2;
uniform vec4 SplatTint3;
uniform vec4 SplatTint4;
uniform vec4 SplatTint5;

in vec2 texCoord;

out vec4 fragColor;

// The parts' bits in Style.x, as FPConfig.GlassPart orders them.
const int SMUDGES = 2, RAIN = 3, BREATH = 6, BLOOD = 7, CRACKS = 11;

// A part drawn PIXEL style takes its position on the overlay's pixel grid (64 rows at the least).
vec2 grid(int part, vec2 p) {
    if ((int(Style.x) & (1 << part)) == 0) return p;
    float cells = max(float(textureSize(Sampler1, 0).y), 64.0) / 2.0;
    return (floor(p * cells) + 0.5) / cells;
}

float hash(vec2 cell, float seed) {
    return fract(sin(dot(cell, vec2(12.9898, 78.233)) + seed) * 43758.5453);
}

// Pass 1: a line through each crack the wear has reached; pass 2: a disc at its point.
float cracks(vec2 p, float pass) {
    vec4 crack[5] = vec4[5](Crack0, Crack1, Crack2, Crack3, Crack4);
    float width = ((int(Style.x) & (1 << CRACKS)) != 0 ? 0.012 : 0.004) * (1.0 + CrackPass.z);
    float ink = 0.0;
    for (int i = 0; i < 5; i++) {
        if (Glass.x <= crack[i].z) continue;
        vec2 d = p - crack[i].xy;
        vec2 across = vec2(-sin(crack[i].w), cos(crack[i].w));
        float line = (1.0 - smoothstep(0.0, width, abs(dot(d, across)))) * (1.0 - smoothstep(0.1, 0.5, length(d)));
        float disc = 1.0 - smoothstep(0.02, 0.04, length(d));
        ink = max(ink, pass < 1.5 ? line : disc);
    }
    return ink;
}

void main() {
    vec2 uv = texCoord;
    // Glass space: y from -1 at the bottom to 1 at the top, x as far as the aspect takes it.
    vec2 p = vec2((uv.x * 2.0 - 1.0) * ScreenSize.x / ScreenSize.y, uv.y * 2.0 - 1.0);
    if (CrackPass.x > 0.5) {
        fragColor = vec4(vec3(cracks(grid(CRACKS, p), CrackPass.x)), 1.0);
        return;
    }
    // The overlay and the rim field are images, read top row first.
    vec2 image = vec2(uv.x, 1.0 - uv.y);
    vec4 frame = texture(Sampler1, image);
    // 0 in the middle of the glass, 1 at its rim (or the screen's corners).
    float edge = max(1.0 - texture(Sampler2, image).r, length(uv * 2.0 - 1.0) * 0.7071);

    // During a wipe, the new layer shows where the sweep has passed and the old one ahead of it.
    float behind = Wipe.z > 0.5 ? step(uv.x, Wipe.x) : 1.0;
    vec4 wet = mix(WetOld, WetNew, behind);
    vec4 grime = mix(GrimeOld, GrimeNew, behind);
    float residue = mix(Residue.z, Residue.x, behind);

    // Water blurs what is behind it: drops where the noise puts them, the sheet, the smear and
    // the streaks of running water.
    vec2 q = grid(RAIN, p);
    float drops = wet.x * step(0.5, hash(floor(q * 24.0), wet.w));
    float running = Wipe.w * step(0.95, hash(vec2(floor(q.x * 40.0), 1.0), wet.w));
    float blur = clamp(3.0 * drops + 5.0 * wet.z + 3.0 * Wipe.y + 2.0 * running, 0.0, 5.0);

    // The scene through the glass: shifted by its tilt and pitch, pulled in toward the rim by the lens.
    vec2 at = uv + Optics.zw * 0.01;
    at = 0.5 + (at - 0.5) * (1.0 - 0.03 * Style.y * edge);
    vec3 scene = textureLod(Sampler0, uv, 0.0).rgb;
    vec3 color = textureLod(Sampler0, at, blur).rgb;

    color = mix(color, vec3(0.95), 0.5 * wet.y);
    color = mix(color, vec3(0.8), 0.15 * Optics.y * hash(floor(grid(SMUDGES, p) * 12.0), Glass.z));
    color += 0.15 * Optics.x * (1.0 - smoothstep(0.0, 0.25, abs(p.x * 0.5 + p.y - 0.6 + Optics.z + Optics.w)));

    vec2 b = grid(BREATH, p);
    float fog = Breath.x * (0.3 + 0.7 * Breath.z) * (1.0 - smoothstep(-1.0, 0.2, b.y)) * (0.9 + 0.1 * sin(Breath.w * 6.0));
    color = mix(color, vec3(0.85), 0.6 * clamp(fog + Breath.y, 0.0, 1.0));

    vec4 splat[6] = vec4[6](Splat0, Splat1, Splat2, Splat3, Splat4, Splat5);
    vec4 tint[6] = vec4[6](SplatTint0, SplatTint1, SplatTint2, SplatTint3, SplatTint4, SplatTint5);
    vec2 s = grid(BLOOD, p);
    for (int i = 0; i < 6; i++) {
        // A smeared splat has a softer edge.
        float soft = splat[i].w < 0.0 ? 0.6 : 0.1;
        float disc = 1.0 - smoothstep(splat[i].z * (1.0 - soft), splat[i].z, distance(s, splat[i].xy));
        color = mix(color, tint[i].rgb, disc * abs(splat[i].w) * (0.7 + 0.3 * tint[i].a));
    }

    color = mix(color, vec3(0.62, 0.52, 0.38), 0.6 * grime.y);
    color = mix(color, vec3(0.06, 0.05, 0.05), 0.8 * grime.z);
    color = mix(color, vec3(0.1), 0.4 * residue);
    color = mix(color, vec3(0.88, 0.93, 1.0), 0.8 * smoothstep(1.0 - grime.w, 1.3 - grime.w, edge));

    float crack = CrackPass.y > 0.5 ? texture(Sampler3, uv).r + texture(Sampler4, uv).r : 0.0;
    color = mix(color, vec3(0.9), clamp(crack, 0.0, 1.0) * (CrackPass.z > 0.5 ? 0.9 : 0.6));

    // A plain frame (no glass) shows the scene as it is.
    color = mix(scene, color, Glass.w);
    color = mix(color, color * Tint.rgb, Tint.a);
    fragColor = vec4(mix(color, frame.rgb, frame.a * Glass.y), 1.0);
}
