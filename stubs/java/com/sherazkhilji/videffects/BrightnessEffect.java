// Stand-in for the VidEffects library (com.sherazkhilji.videffects, not served): scales the colour; 1 leaves it unchanged.
package com.sherazkhilji.videffects;

import android.opengl.GLSurfaceView;

import com.sherazkhilji.videffects.interfaces.ShaderInterface;

public class BrightnessEffect implements ShaderInterface {

    private final float brightness;

    public BrightnessEffect(float brightness) {
        this.brightness = brightness;
    }

    /** The brightness factor; 1 leaves the video unchanged. */
    public float getValue() {
        return brightness;
    }

    @Override
    public String getShader(GLSurfaceView view) {
        return Shaders.simple("  gl_FragColor = vec4(clamp(c.rgb * " + Shaders.literal(brightness)
                + ", 0.0, 1.0), c.a);\n");
    }
}
