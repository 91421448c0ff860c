/*
 * Supplies a fragment shader that blurs each video frame with a 15 by 15 Gaussian-weighted kernel,
 * sampling the external video texture 225 times per pixel. getShader ignores its GLSurfaceView
 * argument and returns the same source each time.
 */
package com.norvavan.irecordscreen.screenshot.ui.editor.effect;

import android.opengl.GLSurfaceView;

import com.sherazkhilji.videffects.interfaces.ShaderInterface;

public class GaussianBlurShader implements ShaderInterface {

    @Override
    public String getShader(GLSurfaceView mGLSurfaceView) {
        // Weights come from normpdf with sigma 7 for offsets 0 to 7, mirrored about the centre,
        // and Z sums the 15 weights. Each sample's weight is the product of a row and a column
        // weight, so dividing by Z * Z makes all weights add up to 1. Offsets step through texture
        // coordinates by the two appended constants, i along x and j along y, and alpha is fixed
        // at 1.0.
        return new StringBuilder().append("#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n" + "varying vec2 vTextureCoord;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "float normpdf(in float x, in float sigma) {\n"
                + "    return 0.39894 * exp(-0.5 * x * x / (sigma * sigma)) / sigma;\n"
                + "}\n" + "void main() {\n"
                + "    vec3 c = texture2D(sTexture, vTextureCoord).rgb;\n"
                + "    const int mSize = 15;\n"
                + "    const int kSize = (mSize - 1) / 2;\n" + "    float kernel[ mSize];\n"
                + "    vec3 final_colour = vec3(0.0);\n" + "    float sigma = 7.0;\n"
                + "    float Z = 0.0;\n" + "    for (int j = 0; j <= kSize; ++j) {\n"
                + "        kernel[kSize + j] = kernel[kSize - j] = normpdf(float(j), sigma);\n"
                + "    }\n" + "    for (int j = 0; j < mSize; ++j) {\n"
                + "        Z += kernel[j];\n" + "    }\n"
                + "    for (int i = -kSize; i <= kSize; ++i) {\n"
                + "        for (int j = -kSize; j <= kSize; ++j) {\n"
                + "            final_colour += kernel[kSize + j] * kernel[kSize + i] * texture2D(sTexture, (vTextureCoord.xy + vec2(float(i)*").append(
                0.00078125f).append(", float(j)*").append(0.0013888889f).append(
                "))).rgb;\n" + "        }\n" + "    }\n"
                        + "    gl_FragColor = vec4(final_colour / (Z * Z), 1.0);\n" + "}").toString();
    }
}
