// Stand-in for the VidEffects library (com.sherazkhilji.videffects, not served): grey from weighted channels.
package com.sherazkhilji.videffects;

import android.opengl.GLSurfaceView;

import com.sherazkhilji.videffects.interfaces.ShaderInterface;

public class GreyScaleEffect implements ShaderInterface {

    @Override
    public String getShader(GLSurfaceView view) {
        return Shaders.simple("  float g = dot(c.rgb, vec3(0.3, 0.59, 0.11));\n"
                + "  gl_FragColor = vec4(g, g, g, c.a);\n");
    }
}
