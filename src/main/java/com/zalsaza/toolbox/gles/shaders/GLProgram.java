package com.zalsaza.toolbox.gles.shaders;

import android.opengl.GLES20;

import com.zalsaza.toolbox.gles.utils.GLTrace;
import com.zalsaza.toolbox.log.Logger;

/**
 * A linked GL program with its uniforms looked up by name.
 */
public class GLProgram {
    private static final String TAG = "GLProgram";
    private final int programId;

    private GLProgram(int programId) {
        this.programId = programId;
    }

    /** Compiles and links the two shaders; null when either fails. */
    static GLProgram create(String vertexSource, String fragmentSource) {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) {
            return null;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        for (GLShaders.AttributeType attribute : GLShaders.AttributeType.values()) {
            GLES20.glBindAttribLocation(program, attribute.getValue(), attribute.getName());
        }
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (linked[0] != GLES20.GL_TRUE) {
            Logger.error(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return null;
        }
        return new GLProgram(program);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] != GLES20.GL_TRUE) {
            Logger.error(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public void use() {
        GLES20.glUseProgram(programId);
        GLTrace.checkGlError("glUseProgram");
    }

    public void unuse() {
        GLES20.glUseProgram(0);
    }

    public void setUniformInt(String name, int value) {
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, name), value);
    }

    public void setUniformMatrix(String name, int count, boolean transpose, float[] matrix) {
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programId, name), count, transpose, matrix, 0);
    }

    public void setUniformMatrix3(String name, int count, boolean transpose, float[] matrix) {
        GLES20.glUniformMatrix3fv(GLES20.glGetUniformLocation(programId, name), count, transpose, matrix, 0);
    }

    void release() {
        GLES20.glDeleteProgram(programId);
    }
}
