package com.microchip.mplab.nbide.embedded.api;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironmentFactory;
import org.w3c.dom.Node;

/**
 * The toolchains installed on one execution environment. A toolchain is an installation folder
 * (the folder of its executables) with a toolchain description: it becomes known when a project
 * configuration names it (description ID and folder) and the folder holds the description's
 * tools, when it is added, or when its tools are in a folder of the PATH.
 */
public class LanguageToolchainManager {

    /**
     * Made lazily by getDefault, under the class lock.
     */
    private static LanguageToolchainManager defaultManager = null;

    private final ExecutionEnvironment env;
    private final List<LanguageToolchain> toolchains = new ArrayList<LanguageToolchain>();

    public LanguageToolchainManager(ExecutionEnvironment env) {
        this.env = env;
    }

    /** The manager of this machine. */
    public static synchronized LanguageToolchainManager getDefault() {
        if (defaultManager == null) {
            defaultManager = new LanguageToolchainManager(ExecutionEnvironmentFactory.getLocal());
            // The PATH is scanned once, when the default manager is first made; later PATH changes
            // are not seen.
            defaultManager.addToolchainsOnPath();
        }
        return defaultManager;
    }

    /**
     * The toolchains whose tools are in the folders of the PATH: the compilers installed on this
     * machine, offered (e.g. by the new-project wizard) before a project names them.
     */
    private void addToolchainsOnPath() {
        String path = System.getenv("PATH");
        if (path == null) {
            return;
        }
        // Every non-generic description is tried in every PATH folder, and a folder with none of
        // its tools adds nothing. getToolchain rejects empty PATH entries.
        for (String dir : path.split(File.pathSeparator)) {
            for (LanguageToolchainMeta meta : LanguageToolchainMetaManager.getAllToolchains()) {
                if (!meta.isGenericToolchain()) {
                    // Version is null because getToolchain does not compare it.
                    getToolchain(meta.getID(), dir, null);
                }
            }
        }
    }

    public ExecutionEnvironment getExecutionEnvironment() {
        return env;
    }

    /** A manager with copies of this one's toolchains. */
    public synchronized LanguageToolchainManager deepCopy() {
        LanguageToolchainManager copy = new LanguageToolchainManager(env);
        for (LanguageToolchain tc : toolchains) {
            // add makes the first copy the default when no copied toolchain already is one.
            copy.add(tc.createCopy());
        }
        return copy;
    }

    public synchronized List<LanguageToolchain> getToolchains() {
        // Returns a copy, so callers can iterate while the list changes.
        return new ArrayList<LanguageToolchain>(toolchains);
    }

    public synchronized void add(LanguageToolchain tc) {
        toolchains.add(tc);
        // A toolchain added when there is no default becomes the default.
        if (getDefaultToolchain() == null) {
            tc.setAsDefault(true);
        }
    }

    public synchronized void remove(LanguageToolchain tc) {
        // Removing the default leaves no default until setDefault is called or the next add.
        toolchains.remove(tc);
    }

    public synchronized LanguageToolchain getDefaultToolchain() {
        for (LanguageToolchain tc : toolchains) {
            if (tc.isDefault()) {
                return tc;
            }
        }
        return null;
    }

    /**
     * Makes the toolchain the default one (none when it is null or not known here).
     */
    public synchronized void setDefault(LanguageToolchain tc) {
        for (LanguageToolchain t : toolchains) {
            // tc is compared by identity, and every other toolchain loses its default flag.
            t.setAsDefault(t == tc);
        }
    }

    public synchronized boolean hasToolchainWithMetaID(String metaID) {
        for (LanguageToolchain tc : toolchains) {
            if (tc.getMeta().getID().equals(metaID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The toolchain of this description in this folder: a known one, else one made for the folder
     * when it holds the description's tools; null when neither. The version is not compared.
     */
    public synchronized LanguageToolchain getToolchain(String metaID, String dir, String version) {
        // A null or empty folder is never looked up or made.
        if (metaID == null || dir == null || dir.isEmpty()) {
            return null;
        }
        for (LanguageToolchain tc : toolchains) {
            // Folders are compared as absolute paths, so a relative path matches its absolute
            // form.
            if (tc.getMeta().getID().equals(metaID) && sameDir(tc.getDirectory(), dir)) {
                return tc;
            }
        }
        LanguageToolchainMeta meta = LanguageToolchainMetaManager.getToolchain(metaID);
        if (meta == null) {
            return null;
        }
        // Only a folder with at least one of the description's tools is added, so misses do not
        // fill the list.
        LanguageToolchain tc = makeToolchain(meta, dir);
        if (tc != null) {
            add(tc);
        }
        return tc;
    }

    /**
     * As getToolchain; when that folder has no such toolchain, a known toolchain of the same
     * description (the one of that version if there is one).
     */
    public synchronized LanguageToolchain findToolchain(String metaID, String dir, String version) {
        LanguageToolchain tc = getToolchain(metaID, dir, version);
        if (tc != null) {
            return tc;
        }
        LanguageToolchain sameMeta = null;
        for (LanguageToolchain t : toolchains) {
            if (t.getMeta().getID().equals(metaID)) {
                // A version match returns at once. Otherwise the first toolchain of that
                // description, in list order, is kept.
                if (version != null && version.equals(t.getVersion())) {
                    return t;
                }
                if (sameMeta == null) {
                    sameMeta = t;
                }
            }
        }
        return sameMeta;
    }

    /**
     * A toolchain for the folder, with one tool for each language tool of the description whose
     * executable is in the folder; null when none is.
     */
    private LanguageToolchain makeToolchain(LanguageToolchainMeta meta, String dir) {
        // A folder that does not exist gives null before any toolchain is made.
        if (!new File(dir).isDirectory()) {
            return null;
        }
        LanguageToolchain tc = LanguageToolchain.getCustomCompilerSet(dir, meta);
        for (Node n : meta.getLanguageTools()) {
            // Generic descriptions get tool metadata tied to the folder.
            LanguageToolMeta toolMeta = meta.isGenericToolchain() ? new LanguageToolMetaGeneric(n, dir) : new LanguageToolMeta(n);
            String path = toolMeta.findActualExecutableFilename(dir);
            if (path != null) {
                tc.addTool(env, meta.getID(), path, toolMeta.getKind());
            }
        }
        // A toolchain with none of its tools found is dropped, and never added.
        return tc.getTools().isEmpty() ? null : tc;
    }

    private static boolean sameDir(String a, String b) {
        return new File(a).getAbsoluteFile().equals(new File(b).getAbsoluteFile());
    }
}
