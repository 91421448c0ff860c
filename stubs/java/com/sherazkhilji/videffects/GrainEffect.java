// Stand-in for the VidEffects library (com.sherazkhilji.videffects, not served): adds random noise of the given strength.
package com.sherazkhilji.videffects;

import android.opengl.GLSurfaceView;

import com.sherazkhilji.videffects.interfaces.ShaderInterface;

public class GrainEffect implements ShaderInterface {

    private final float strength;

    public GrainEffect(float strength) {
        this.strength = strength;
    }

    @Override
    public String getShader(GLSurfaceView view) {
        return Shaders.HEADER
                + "float rand(vec2 p) {\n"
                + "  return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);\n"
                + "}\n"
                + "void main() {\n"
                + "  vec4 c = texture2D(sTexture, vTextureCoord);\n"
                + "  float n = (rand(vTextureCoord) - 0.5) * 0.5 * " + Shaders.literal(strength) + ";\n"
                + "  gl_FragColor = vec4(clamp(c.rgb + n, 0.0, 1.0), c.a);\n"
                + "}\n";
    }
}
