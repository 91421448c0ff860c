// Stand-in for the VidEffects library (com.sherazkhilji.videffects, not served): changes colour saturation; 0 leaves it unchanged, -1 is grey.
package com.sherazkhilji.videffects;

import android.opengl.GLSurfaceView;

import com.sherazkhilji.videffects.interfaces.ShaderInterface;

public class SaturationEffect implements ShaderInterface {

    private final float saturation;

    public SaturationEffect(float saturation) {
        this.saturation = saturation;
    }

    /** The saturation shift; 0 leaves the video unchanged, -1 gives grey. */
    public float getValue() {
        return saturation;
    }

    @Override
    public String getShader(GLSurfaceView view) {
        return Shaders.simple("  float g = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
                + "  vec3 r = mix(vec3(g), c.rgb, " + Shaders.literal(saturation + 1f) + ");\n"
                + "  gl_FragColor = vec4(clamp(r, 0.0, 1.0), c.a);\n");
    }
}
