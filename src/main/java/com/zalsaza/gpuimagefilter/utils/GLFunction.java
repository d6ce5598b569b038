package com.zalsaza.gpuimagefilter.utils;

import android.opengl.GLES20;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalsaza.toolbox.gles.utils.GLUtils;

/**
 * A GL transition from JSON {"name":..,"glsl":..}: the glsl defines vec4 transition(vec2 uv)
 * over getFromColor(uv), getToColor(uv) and progress (0..1), drawn over the whole target.
 */
public class GLFunction {
    private static final String VERTEX = "attribute vec4 aPosition;attribute vec2 aTexCoord;varying vec2 vUv;"
            + "void main(){gl_Position=aPosition;vUv=aTexCoord;}";
    private static final String FRAGMENT_HEAD = "precision mediump float;varying vec2 vUv;uniform sampler2D from;"
            + "uniform sampler2D to;uniform float progress;uniform float ratio;"
            + "vec4 getFromColor(vec2 uv){return texture2D(from,uv);}vec4 getToColor(vec2 uv){return texture2D(to,uv);}\n";
    private static final String FRAGMENT_MAIN = "\nvoid main(){gl_FragColor=transition(vUv);}";

    private String name;
    private String glsl;
    private int program;

    public void parse(String json) {
        JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
        name = obj.get("name").getAsString();
        glsl = obj.get("glsl").getAsString();
    }

    public String getName() {
        return name;
    }

    /** Blends from otherTexture (percent 0) to currentTexture (percent 1) into the bound frame buffer. */
    public void draw(int otherTexture, int currentTexture, float percent, int width, int height) {
        if (program == 0) {
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
            GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_HEAD + glsl + FRAGMENT_MAIN));
            GLES20.glLinkProgram(program);
        }
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        bind(0, otherTexture, "from");
        bind(1, currentTexture, "to");
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "progress"), percent);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "ratio"), height == 0 ? 1f : (float) width / height);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, GLUtils.VERTEX_BUFFER);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, GLUtils.TEXTURE_BUFFER);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glUseProgram(0);
    }

    private void bind(int unit, int texture, String uniform) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, uniform), unit);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public void destroy() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
