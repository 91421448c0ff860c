// Stand-in for the VidEffects library (com.sherazkhilji.videffects, not served): sepia tone.
package com.sherazkhilji.videffects;

import android.opengl.GLSurfaceView;

import com.sherazkhilji.videffects.interfaces.ShaderInterface;

public class SepiaEffect implements ShaderInterface {

    @Override
    public String getShader(GLSurfaceView view) {
        return Shaders.simple("  vec3 s = vec3(dot(c.rgb, vec3(0.393, 0.769, 0.189)),\n"
                + "                dot(c.rgb, vec3(0.349, 0.686, 0.168)),\n"
                + "                dot(c.rgb, vec3(0.272, 0.534, 0.131)));\n"
                + "  gl_FragColor = vec4(min(s, vec3(1.0)), c.a);\n");
    }
}
