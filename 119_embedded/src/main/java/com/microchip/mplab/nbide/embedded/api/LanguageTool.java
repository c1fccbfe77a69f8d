package com.microchip.mplab.nbide.embedded.api;

import com.microchip.crownking.opt.Version;

import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;

/**
 * One tool (compiler, assembler, linker, archiver) of an installed toolchain: its metadata from
 * the toolchain description and the path of its executable.
 */
public class LanguageTool {

    private final ExecutionEnvironment env;
    private final LanguageToolMeta meta;
    private final String path;
    /**
     * Null until the tool is put into a toolchain; the constructor never sets it.
     */
    private LanguageToolchain toolchain;

    public LanguageTool(ExecutionEnvironment env, LanguageToolMeta meta, String path) {
        this.env = env;
        this.meta = meta;
        this.path = path;
    }

    public ExecutionEnvironment getExecutionEnvironment() {
        return env;
    }

    public LanguageToolMeta getMeta() {
        return meta;
    }

    /** The path of the executable. */
    public String getPath() {
        return path;
    }

    public LanguageToolchain getToolchain() {
        return toolchain;
    }

    public void setToolchain(LanguageToolchain toolchain) {
        this.toolchain = toolchain;
    }

    /** The version of the toolchain the tool belongs to; "" when it has none. */
    public String getVersion() {
        return toolchain == null ? "" : toolchain.getVersion();
    }

    public Version createVersion() {
        // With no toolchain, the version is built from "".
        return new Version(getVersion());
    }

    /** The prefix of include paths cached from a remote host; "" on this machine. */
    public String getIncludeFilePathPrefix() {
        return "";
    }

    /** A tool of the same kind, metadata and path, not yet in any toolchain. */
    public LanguageTool createCopy() {
        // Goes through the provider, so the copy is a Compiler whenever the kind calls for one.
        // The toolchain link is not carried over.
        return LanguageToolProvider.getInstance().createCompiler(env, meta, path);
    }

    @Override
    public String toString() {
        // Meta ID "a" and path "/p/cc" give "a [/p/cc]". With no metadata, only the path is shown.
        return meta == null ? path : meta.getID() + " [" + path + "]";
    }
}
