precision highp float;

// the lomo circle: darkens outside a circle round the centre; aspectRatio (height / width) keeps it round
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float aspectRatio;

void main()
{
    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
    highp vec2 point = vec2(textureCoordinate.x - 0.5, (textureCoordinate.y - 0.5) * aspectRatio);
    lowp float shade = 1.0 - smoothstep(0.35, 0.6, length(point));
    gl_FragColor = vec4(textureColor.rgb * shade, textureColor.a);
}
