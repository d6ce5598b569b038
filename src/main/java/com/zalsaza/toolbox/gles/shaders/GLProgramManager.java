package com.zalsaza.toolbox.gles.shaders;

import java.util.EnumMap;
import java.util.Map;

/**
 * Builds each kind of program once on the current GL context and hands out the same one after.
 */
public class GLProgramManager {
    public enum ProgramType {
        ORIGIN_TEXTURE_PROGRAM,
        ORIGIN_TEXTURE_EXT_PROGRAM,
        YUV_PROGRAM
    }

    private final Map<ProgramType, GLProgram> programs = new EnumMap<>(ProgramType.class);

    /** The program of the type, or null when it does not build on this context. */
    public GLProgram getProgram(ProgramType type) {
        GLProgram program = programs.get(type);
        if (program == null) {
            switch (type) {
                case ORIGIN_TEXTURE_PROGRAM:
                    program = GLProgram.create(GLShaders.VERTEX_TEXTURE, GLShaders.FRAGMENT_TEXTURE);
                    break;
                case ORIGIN_TEXTURE_EXT_PROGRAM:
                    program = GLProgram.create(GLShaders.VERTEX_TEXTURE, GLShaders.FRAGMENT_TEXTURE_EXT);
                    break;
                default:
                    program = GLProgram.create(GLShaders.VERTEX_PLAIN, GLShaders.FRAGMENT_YUV);
                    break;
            }
            if (program != null) {
                programs.put(type, program);
            }
        }
        return program;
    }

    public void release() {
        for (GLProgram program : programs.values()) {
            program.release();
        }
        programs.clear();
    }
}
