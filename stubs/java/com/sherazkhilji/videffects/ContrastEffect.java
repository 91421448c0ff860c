// Stand-in for the VidEffects library (com.sherazkhilji.videffects, not served): spreads colours around mid grey; 1 leaves them unchanged.
package com.sherazkhilji.videffects;

import android.opengl.GLSurfaceView;

import com.sherazkhilji.videffects.interfaces.ShaderInterface;

public class ContrastEffect implements ShaderInterface {

    private final float contrast;

    public ContrastEffect(float contrast) {
        this.contrast = contrast;
    }

    /** The contrast factor; 1 leaves the video unchanged. */
    public float getValue() {
        return contrast;
    }

    @Override
    public String getShader(GLSurfaceView view) {
        return Shaders.simple("  vec3 r = (c.rgb - 0.5) * " + Shaders.literal(contrast) + " + 0.5;\n"
                + "  gl_FragColor = vec4(clamp(r, 0.0, 1.0), c.a);\n");
    }
}
