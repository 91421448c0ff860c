// Stand-in for the VidEffects library (com.sherazkhilji.videffects, not served): an effect is a
// fragment shader for the video's external texture.
package com.sherazkhilji.videffects.interfaces;

import android.opengl.GLSurfaceView;

public interface ShaderInterface {

    /**
     * GLSL fragment shader source. It reads samplerExternalOES sTexture at varying vec2
     * vTextureCoord and writes gl_FragColor. The view gives the size, for effects that need it.
     */
    String getShader(GLSurfaceView view);
}
