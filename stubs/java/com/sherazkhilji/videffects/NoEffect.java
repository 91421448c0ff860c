// Stand-in for the VidEffects library (com.sherazkhilji.videffects, not served): the video unchanged.
package com.sherazkhilji.videffects;

import android.opengl.GLSurfaceView;

import com.sherazkhilji.videffects.interfaces.ShaderInterface;

public class NoEffect implements ShaderInterface {

    @Override
    public String getShader(GLSurfaceView view) {
        return Shaders.simple("  gl_FragColor = c;\n");
    }
}
