// Stand-in for the VidEffects library (com.sherazkhilji.videffects, not served): darkens towards the corners; 0 leaves the video unchanged, 1 is strongest.
package com.sherazkhilji.videffects;

import android.opengl.GLSurfaceView;

import com.sherazkhilji.videffects.interfaces.ShaderInterface;

public class VignetteEffect implements ShaderInterface {

    private final float scale;

    public VignetteEffect(float scale) {
        this.scale = scale;
    }

    /** The vignette strength, 0 (none) to 1. */
    public float getValue() {
        return scale;
    }

    @Override
    public String getShader(GLSurfaceView view) {
        return Shaders.simple("  float d = distance(vTextureCoord, vec2(0.5));\n"
                + "  float f = 1.0 - " + Shaders.literal(scale) + " * smoothstep(0.2, 0.75, d);\n"
                + "  gl_FragColor = vec4(c.rgb * f, c.a);\n");
    }
}
