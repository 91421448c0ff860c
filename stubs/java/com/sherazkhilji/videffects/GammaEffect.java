// Stand-in for the VidEffects library (com.sherazkhilji.videffects, not served): a power curve on the colour; 1 leaves it unchanged.
package com.sherazkhilji.videffects;

import android.opengl.GLSurfaceView;

import com.sherazkhilji.videffects.interfaces.ShaderInterface;

public class GammaEffect implements ShaderInterface {

    private final float gamma;

    public GammaEffect(float gamma) {
        this.gamma = gamma;
    }

    /** The gamma exponent; 1 leaves the video unchanged. */
    public float getValue() {
        return gamma;
    }

    @Override
    public String getShader(GLSurfaceView view) {
        // A zero gamma would divide by zero, so it is kept just above 0.
        float g = Math.max(gamma, 0.01f);
        return Shaders.simple("  gl_FragColor = vec4(pow(c.rgb, vec3(1.0 / " + Shaders.literal(g) + ")), c.a);\n");
    }
}
