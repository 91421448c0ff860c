// Stand-in for the VidEffects library (com.sherazkhilji.videffects, not served): grey pushed towards black and white.
package com.sherazkhilji.videffects;

import android.opengl.GLSurfaceView;

import com.sherazkhilji.videffects.interfaces.ShaderInterface;

public class BlackAndWhiteEffect implements ShaderInterface {

    @Override
    public String getShader(GLSurfaceView view) {
        return Shaders.simple("  float g = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
                + "  g = smoothstep(0.25, 0.75, g);\n"
                + "  gl_FragColor = vec4(g, g, g, c.a);\n");
    }
}
