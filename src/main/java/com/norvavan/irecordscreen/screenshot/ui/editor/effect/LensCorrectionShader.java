package com.norvavan.irecordscreen.screenshot.ui.editor.effect;

import android.opengl.GLSurfaceView;

import com.sherazkhilji.videffects.interfaces.ShaderInterface;

/**
 * Fragment shader that corrects lens distortion over the external video texture, with the same
 * coefficients as its ffmpeg filter (lenscorrection=k1=-0.56:k2=0.3): each pixel reads the texel at
 * r * (1 + k1 * r^2 + k2 * r^4) from the centre.
 */
public class LensCorrectionShader implements ShaderInterface {

    @Override
    public String getShader(GLSurfaceView mGLSurfaceView) {
        return "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n" + "varying vec2 vTextureCoord;\n"
                + "uniform samplerExternalOES sTexture;\n"
                + "void main() {\n"
                + "    vec2 d = vTextureCoord - vec2(0.5);\n"
                + "    float r2 = dot(d, d) * 4.0;\n"
                + "    vec2 src = vec2(0.5) + d * (1.0 - 0.56 * r2 + 0.3 * r2 * r2);\n"
                + "    if (src.x < 0.0 || src.x > 1.0 || src.y < 0.0 || src.y > 1.0) {\n"
                + "        gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n"
                + "    } else {\n"
                + "        gl_FragColor = texture2D(sTexture, src);\n"
                + "    }\n"
                + "}";
    }
}
