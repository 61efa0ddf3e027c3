precision highp float;

// inner glow of the frame's edges: glowColor fades in towards each edge over glow (a fraction of
// the shorter side); pixelWidth and pixelHeight are the frame's size
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec4 glowColor;
uniform float glow;
uniform float pixelWidth;
uniform float pixelHeight;

void main()
{
    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
    highp vec2 pixel = textureCoordinate * vec2(pixelWidth, pixelHeight);
    highp float edge = min(min(pixel.x, pixelWidth - pixel.x), min(pixel.y, pixelHeight - pixel.y));
    highp float size = max(glow * min(pixelWidth, pixelHeight), 1.0);
    lowp float amount = (1.0 - clamp(edge / size, 0.0, 1.0)) * glowColor.a;
    gl_FragColor = vec4(mix(textureColor.rgb, glowColor.rgb, amount), textureColor.a);
}
