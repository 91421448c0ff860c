// Stand-in for the VidEffects library (com.sherazkhilji.videffects, not served): shared shader text.
package com.sherazkhilji.videffects;

import java.util.Locale;

/** Pieces shared by the effect shaders. */
final class Shaders {

    private Shaders() {
    }

    static final String HEADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "varying vec2 vTextureCoord;\n";

    /** A GLSL float literal, always with a '.' separator. */
    static String literal(float value) {
        return String.format(Locale.US, "%f", value);
    }

    /** A shader whose main() reads the texel into c and then runs body. */
    static String simple(String body) {
        return HEADER
                + "void main() {\n"
                + "  vec4 c = texture2D(sTexture, vTextureCoord);\n"
                + body
                + "}\n";
    }
}
