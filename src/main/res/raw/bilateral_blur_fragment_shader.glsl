precision mediump float;

// Gaussian weights, each lowered by how far the tap's colour is from the centre's, so edges stay
uniform sampler2D inputImageTexture;
uniform mediump float distanceNormalizationFactor;

varying highp vec2 textureCoordinate;
varying highp vec2 blurCoordinates[9];

float gaussianWeight(int d)
{
    if (d == 0) return 0.18;
    if (d == 1) return 0.15;
    if (d == 2) return 0.12;
    if (d == 3) return 0.09;
    return 0.05;
}

void main()
{
    lowp vec4 centralColor = texture2D(inputImageTexture, blurCoordinates[4]);
    lowp float weightTotal = 0.18;
    lowp vec4 sum = centralColor * 0.18;
    for (int i = 0; i < 9; i++) {
        if (i != 4) {
            lowp vec4 sampleColor = texture2D(inputImageTexture, blurCoordinates[i]);
            lowp float distanceFromCentralColor = min(distance(centralColor, sampleColor) * distanceNormalizationFactor, 1.0);
            lowp float weight = gaussianWeight(i < 4 ? 4 - i : i - 4) * (1.0 - distanceFromCentralColor);
            weightTotal += weight;
            sum += sampleColor * weight;
        }
    }
    gl_FragColor = sum / weightTotal;
}
