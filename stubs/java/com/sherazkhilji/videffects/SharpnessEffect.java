// Stand-in for the VidEffects library (com.sherazkhilji.videffects, not served): sharpens by subtracting the neighbours; 0 leaves the video unchanged.
package com.sherazkhilji.videffects;

import android.opengl.GLSurfaceView;

import com.sherazkhilji.videffects.interfaces.ShaderInterface;

public class SharpnessEffect implements ShaderInterface {

    private final float sharpness;

    public SharpnessEffect(float sharpness) {
        this.sharpness = sharpness;
    }

    /** The sharpening amount; 0 leaves the video unchanged. */
    public float getValue() {
        return sharpness;
    }

    @Override
    public String getShader(GLSurfaceView view) {
        // One texel step, from the view size (a view not laid out yet counts as 1080x1920).
        float stepX = 1f / (view != null && view.getWidth() > 0 ? view.getWidth() : 1080);
        float stepY = 1f / (view != null && view.getHeight() > 0 ? view.getHeight() : 1920);
        return Shaders.HEADER
                + "void main() {\n"
                + "  vec2 dx = vec2(" + Shaders.literal(stepX) + ", 0.0);\n"
                + "  vec2 dy = vec2(0.0, " + Shaders.literal(stepY) + ");\n"
                + "  vec4 c = texture2D(sTexture, vTextureCoord);\n"
                + "  vec3 around = texture2D(sTexture, vTextureCoord - dx).rgb\n"
                + "      + texture2D(sTexture, vTextureCoord + dx).rgb\n"
                + "      + texture2D(sTexture, vTextureCoord - dy).rgb\n"
                + "      + texture2D(sTexture, vTextureCoord + dy).rgb;\n"
                + "  vec3 r = c.rgb + (4.0 * c.rgb - around) * " + Shaders.literal(sharpness) + ";\n"
                + "  gl_FragColor = vec4(clamp(r, 0.0, 1.0), c.a);\n"
                + "}\n";
    }
}
