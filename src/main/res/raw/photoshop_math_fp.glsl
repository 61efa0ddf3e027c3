// Photoshop blend modes for the filters that prepend this file; each takes base and blend colours

float BlendColorBurnf(float base, float blend)
{
    return (blend == 0.0) ? blend : max(1.0 - (1.0 - base) / blend, 0.0);
}

float BlendColorDodgef(float base, float blend)
{
    return (blend == 1.0) ? blend : min(base / (1.0 - blend), 1.0);
}

// colour burn for the dark half of blend, colour dodge for the light half
float BlendVividLightf(float base, float blend)
{
    return (blend < 0.5) ? BlendColorBurnf(base, 2.0 * blend) : BlendColorDodgef(base, 2.0 * (blend - 0.5));
}

vec3 BlendVividLight(vec4 base, vec4 blend)
{
    return vec3(BlendVividLightf(base.r, blend.r), BlendVividLightf(base.g, blend.g), BlendVividLightf(base.b, blend.b));
}
