package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.nbide.embedded.api.Compiler;
import com.microchip.mplab.nbide.embedded.api.LanguageTool;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.netbeans.api.project.Project;
import org.netbeans.modules.cnd.api.project.NativeFileItem;
import org.netbeans.modules.cnd.utils.FSPath;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * A file entry in a project's logical folders: a path, relative to the project folder it was
 * created against, or absolute when no folder was given; with its settings in each
 * configuration and the object file the configuration's toolchain makes of it.
 */
public class Item implements NativeFileItem {

    /**
     * in() compares ignoring case, so "H" and "Cpp" match as well.
     */
    private static final String[] HEADER_EXTENSIONS = {"h", "hpp", "hh", "hxx", "inc"};
    private static final String[] C_EXTENSIONS = {"c"};
    private static final String[] CC_EXTENSIONS = {"cpp", "cc", "cxx"};
    /**
     * The tool index getCompiler asks the toolchain for.
     */
    private static final int C_COMPILER = 0;

    private final FileObject baseDir;
    private final String path;
    private Folder folder;
    /**
     * Keyed by configuration name, so two configurations with the same name share one entry.
     */
    private final Map<String, ItemConfiguration> itemConfigurations = new HashMap<>();

    public Item(FileObject baseDir, String path) {
        this.baseDir = baseDir;
        this.path = path;
    }

    public Item(String path) {
        this(null, path);
    }

    public String getPath() {
        return path;
    }

    /**
     * The last segment of the path.
     */
    public String getName() {
        // Both separators count, so "src\\a.c" and "src/a.c" both give "a.c". With no separator
        // the result is -1 + 1 = 0, which keeps the whole path.
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(slash + 1);
    }

    /**
     * The folder holding the item, once added to one.
     */
    public Folder getFolder() {
        return folder;
    }

    void setFolder(Folder folder) {
        this.folder = folder;
    }

    /**
     * The file on disk, or null when it does not exist.
     */
    public FileObject getFileObject() {
        if (baseDir != null) {
            // A path not found under baseDir (for example an absolute one) falls through to the
            // file built by getFile.
            FileObject fo = baseDir.getFileObject(path);
            if (fo != null) {
                return fo;
            }
        }
        // With no baseDir, a relative path is resolved against the process's working directory, as
        // java.io.File does.
        return FileUtil.toFileObject(FileUtil.normalizeFile(getFile()));
    }

    private File getFile() {
        File file = new File(path);
        if (!file.isAbsolute() && baseDir != null) {
            // Absolute paths are kept as they are; only relative ones are put under baseDir.
            file = new File(FileUtil.toFile(baseDir), path);
        }
        return file;
    }

    public String getAbsPath() {
        return FileUtil.normalizeFile(getFile()).getPath();
    }

    /**
     * The file's settings in the configuration (made on first use).
     */
    public synchronized ItemConfiguration getItemConfiguration(Configuration conf) {
        // Synchronized, so two threads never make two configurations for the same name.
        ItemConfiguration ic = itemConfigurations.get(conf.getName());
        if (ic == null) {
            ic = new ItemConfiguration(conf, this);
            itemConfigurations.put(conf.getName(), ic);
        }
        return ic;
    }

    /**
     * The file's MIME type by its extension: "text/x-h" for a header, "text/x-c" for a C source,
     * "text/x-c++" for a C++ source, else "content/unknown".
     */
    public String getMIMEType() {
        String ext = getExtension();
        if (in(ext, HEADER_EXTENSIONS)) {
            return "text/x-h";
        }
        if (in(ext, C_EXTENSIONS)) {
            return "text/x-c";
        }
        if (in(ext, CC_EXTENSIONS)) {
            return "text/x-c++";
        }
        return "content/unknown";
    }

    private String getExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        // With no dot the extension is "" and matches no list. "x.tar.gz" gives "gz".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    private static boolean in(String ext, String[] exts) {
        for (String e : exts) {
            if (e.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the file is a header, or (when asked) a C or C++ source.
     */
    public boolean hasHeaderOrSourceExtension(boolean cFiles, boolean ccFiles) {
        String ext = getExtension();
        return in(ext, HEADER_EXTENSIONS) || (cFiles && in(ext, C_EXTENSIONS)) || (ccFiles && in(ext, CC_EXTENSIONS));
    }

    /**
     * The extension of the object the configuration's toolchain makes of this file (its makefile
     * writer's input-to-output map), or null when it makes none.
     */
    public String getObjectExtension(MakeConfiguration conf) {
        LanguageToolchainMeta meta = conf.getLanguageToolchain().getToolchainMeta();
        // Null here means the toolchain makes no object of the file; isCompilerToolConfiguration
        // relies on that.
        if (meta == null || meta.getMakefileWriterInfo() == null) {
            return null;
        }
        return meta.getMakefileWriterInfo().getMapInputToOutputExtensions().get(getExtension());
    }

    /**
     * The object file of this file in make's terms: ${OBJECTDIR}/ and the path without its
     * extension (a leading "../" becomes "_ext/"), with the toolchain's object extension. The
     * name holds the make macro either way; a caller that needs it resolved (the trace file,
     * forTrace) expands it itself.
     */
    public String getObjectFilename(MakeConfiguration conf, boolean forTrace) {
        String p = path.replace('\\', '/');
        int dot = p.lastIndexOf('.');
        // Only a dot in the last segment counts, so "v1.2/main" keeps its whole path.
        if (dot > p.lastIndexOf('/')) {
            p = p.substring(0, dot);
        }
        // Each leading "../" becomes "_ext/" so the object stays under OBJECTDIR. "../../lib/x.c"
        // gives "${OBJECTDIR}/_ext/_ext/lib/x.o".
        while (p.startsWith("../")) {
            p = "_ext/" + p.substring(3);
        }
        if (new File(p).isAbsolute()) {
            // "/opt/a.c" gives "_ext/opt/a", again kept under OBJECTDIR.
            p = "_ext" + p;
        }
        String ext = getObjectExtension(conf);
        // Falls back to "o" when the toolchain maps this extension to nothing.
        p = p + "." + (ext == null ? "o" : ext);
        return "${OBJECTDIR}/" + p;
    }

    private Project getProject() {
        // An item not yet in a folder, or a folder tree with no book, passes a null project to the
        // compiler queries.
        if (folder == null || folder.getConfigurationBook() == null) {
            return null;
        }
        return folder.getConfigurationBook().getProject();
    }

    private Compiler getCompiler(MakeConfiguration conf) {
        LanguageToolchain toolchain = conf.getLanguageToolchain().findToolchain();
        // When no toolchain or C compiler is found, the four queries below return empty lists.
        LanguageTool tool = toolchain == null ? null : toolchain.getTool(C_COMPILER);
        return tool instanceof Compiler ? (Compiler) tool : null;
    }

    private static List<FSPath> toPaths(List<String> paths) {
        List<FSPath> res = new ArrayList<>();
        for (String p : paths) {
            res.add(new FSPath(p));
        }
        return res;
    }

    public List<String> getUserMacroDefinitions(MakeConfiguration conf) {
        Compiler c = getCompiler(conf);
        return c == null ? Collections.<String>emptyList() : c.getUserPreprocessorSymbols(getProject(), conf, path);
    }

    public List<String> getSystemMacroDefinitions(MakeConfiguration conf) {
        Compiler c = getCompiler(conf);
        return c == null ? Collections.<String>emptyList() : c.getSystemPreprocessorSymbols(getProject(), conf, path);
    }

    public List<FSPath> getUserIncludePaths(MakeConfiguration conf) {
        Compiler c = getCompiler(conf);
        return c == null ? Collections.<FSPath>emptyList() : toPaths(c.getUserIncludeDirectories(getProject(), conf, path));
    }

    public List<FSPath> getSystemIncludePaths(MakeConfiguration conf) {
        Compiler c = getCompiler(conf);
        return c == null ? Collections.<FSPath>emptyList() : toPaths(c.getSystemIncludeDirectories(getProject(), conf, path));
    }

    /**
     * The extra options the compiler of the active configuration gives the dependency
     * preprocessor.
     */
    public String getDependencyExtraOptions() {
        // Without a book there is no active configuration to ask, so the result is "".
        if (folder == null || folder.getConfigurationBook() == null) {
            return "";
        }
        MakeConfiguration conf = folder.getConfigurationBook().getActiveConfiguration();
        Compiler c = conf == null ? null : getCompiler(conf);
        String res = c == null ? null : c.getDependencyExtraOptions(getProject(), conf);
        return res == null ? "" : res;
    }
}
