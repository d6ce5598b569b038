package com.zalsaza.toolbox.gles.shaders;

/**
 * The GLSL sources of the engine's programs. Every vertex shader takes the position and texture
 * coordinate at the attribute locations of AttributeType.
 */
public final class GLShaders {
    private GLShaders() {
    }

    public enum AttributeType {
        ATTRIBUTE_POSITION(0, "aPosition"),
        ATTRIBUTE_TEXTURECOORDINATE(1, "aTextureCoordinate");

        private final int value;
        private final String name;

        AttributeType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /** Position through uModelViewProjMatrix, texture coordinate through uTextureMatrix. */
    static final String VERTEX_TEXTURE =
            "uniform mat4 uModelViewProjMatrix;\n"
            + "uniform mat4 uTextureMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoordinate;\n"
            + "varying vec2 vTextureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = uModelViewProjMatrix * aPosition;\n"
            + "    vTextureCoordinate = (uTextureMatrix * aTextureCoordinate).xy;\n"
            + "}\n";

    /** Position through uModelViewProjMatrix, texture coordinate as given. */
    static final String VERTEX_PLAIN =
            "uniform mat4 uModelViewProjMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoordinate;\n"
            + "varying vec2 vTextureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = uModelViewProjMatrix * aPosition;\n"
            + "    vTextureCoordinate = aTextureCoordinate.xy;\n"
            + "}\n";

    static final String FRAGMENT_TEXTURE =
            "precision mediump float;\n"
            + "uniform sampler2D uInputImageTexture;\n"
            + "varying vec2 vTextureCoordinate;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uInputImageTexture, vTextureCoordinate);\n"
            + "}\n";

    static final String FRAGMENT_TEXTURE_EXT =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES uInputImageTexture;\n"
            + "varying vec2 vTextureCoordinate;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uInputImageTexture, vTextureCoordinate);\n"
            + "}\n";

    /**
     * I420 to RGB: Y, U and V from three luminance textures; video range (uIsFullRange 0) is
     * first stretched from 16..235 (luma) and 16..240 (chroma) to full range, chroma is centred
     * on 0, then uColorConversionMatrix (column-major, e.g. BT.601 or BT.709) turns YUV into RGB.
     */
    static final String FRAGMENT_YUV =
            "precision mediump float;\n"
            + "uniform sampler2D uInputTextureY;\n"
            + "uniform sampler2D uInputTextureU;\n"
            + "uniform sampler2D uInputTextureV;\n"
            + "uniform int uIsFullRange;\n"
            + "uniform mat3 uColorConversionMatrix;\n"
            + "varying vec2 vTextureCoordinate;\n"
            + "void main() {\n"
            + "    vec3 yuv = vec3(texture2D(uInputTextureY, vTextureCoordinate).r,\n"
            + "                    texture2D(uInputTextureU, vTextureCoordinate).r,\n"
            + "                    texture2D(uInputTextureV, vTextureCoordinate).r);\n"
            + "    if (uIsFullRange == 0) {\n"
            + "        yuv.x = (yuv.x - 16.0 / 255.0) * (255.0 / 219.0);\n"
            + "        yuv.yz = (yuv.yz - 16.0 / 255.0) * (255.0 / 224.0);\n"
            + "    }\n"
            + "    yuv.yz -= 0.5;\n"
            + "    gl_FragColor = vec4(clamp(uColorConversionMatrix * yuv, 0.0, 1.0), 1.0);\n"
            + "}\n";
}
