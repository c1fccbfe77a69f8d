package com.microchip.mplab.nbide.embedded.api;

import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;

/**
 * Makes the tools of toolchains: a Compiler for the compiler and assembler kinds, a plain
 * LanguageTool for the others.
 */
public class LanguageToolProvider {

    /**
     * A single instance, made eagerly; the provider holds no state.
     */
    private static final LanguageToolProvider INSTANCE = new LanguageToolProvider();

    /**
     * Private subclass through which this provider makes its Compiler tools.
     */
    private static class DefaultCompiler extends Compiler {

        DefaultCompiler(ExecutionEnvironment env, LanguageToolMeta meta, String path) {
            super(env, meta, path);
        }
    }

    public static LanguageToolProvider getInstance() {
        return INSTANCE;
    }

    /** meta may be null (a kind the toolchain description lacks): the tool is then a plain one. */
    public LanguageTool createCompiler(ExecutionEnvironment env, LanguageToolMeta meta, String path) {
        if (meta != null) {
            // Kind numbers not listed below fall through to a plain LanguageTool.
            switch (meta.getKind()) {
                case 0:     // cCompiler
                case 1:     // ccCompiler
                case 4:     // assembler
                case 11:    // basicCompiler
                    return new DefaultCompiler(env, meta, path);
                default:
                    break;
            }
        }
        return new LanguageTool(env, meta, path);
    }
}
