package com.microchip.mplab.nbide.embedded.api;

import com.microchip.crownking.DocumentIndex;

import java.util.ArrayList;
import java.util.List;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.w3c.dom.Document;

/**
 * The toolchain descriptions of the compiler plug-ins: each file of the layer folder
 * Embedded/LanguageToolchain is one toolchain document (see mpLanguageToolchain), read once.
 */
public class LanguageToolchainMetaManager {

    private static final String CONFIG_FOLDER = "Embedded/LanguageToolchain";
    /**
     * Null until the first call, then the one list for the life of the class; nothing resets it,
     * so files added to the folder later are never read.
     */
    private static List<LanguageToolchainMeta> metas = null;

    private LanguageToolchainMetaManager() {
    }

    /**
     * A file that fails to parse is printed and skipped; a missing folder yields no toolchains.
     */
    private static synchronized List<LanguageToolchainMeta> getMetas() {
        if (metas == null) {
            metas = new ArrayList<LanguageToolchainMeta>();
            FileObject folder = FileUtil.getConfigFile(CONFIG_FOLDER);
            if (folder != null && folder.isFolder()) {
                // Orders the files by their layer position attributes; false only turns off
                // warnings about missing or clashing positions.
                for (FileObject file : FileUtil.getOrder(java.util.Arrays.asList(folder.getChildren()), false)) {
                    try {
                        Document doc = DocumentIndex.openDoc(file.getInputStream());
                        // The loader of whichever thread first asks is handed to every
                        // description.
                        ClassLoader cl = Thread.currentThread().getContextClassLoader();
                        // Only an exact, case-sensitive "true" picks the generic class; a missing
                        // attribute reads as "" and gives the plain one.
                        boolean generic = "true".equals(doc.getDocumentElement().getAttributeNS(LanguageToolchainMeta.URI, "generic"));
                        metas.add(generic ? new LanguageToolchainMetaGeneric(doc.getDocumentElement(), cl) : new LanguageToolchainMeta(doc.getDocumentElement(), cl));
                    } catch (Exception x) {
                        // One unreadable file is dropped without stopping the others.
                        x.printStackTrace();
                    }
                }
            }
        }
        return metas;
    }

    public static List<LanguageToolchainMeta> getAllToolchains() {
        // A new list, so callers can't change the cached one; the descriptions in it are still
        // shared.
        return new ArrayList<LanguageToolchainMeta>(getMetas());
    }

    /** The description with this ID; null when no plug-in has one. */
    public static LanguageToolchainMeta getToolchain(String id) {
        for (LanguageToolchainMeta meta : getMetas()) {
            // The first description in layer order with an equal ID wins; the comparison is
            // case-sensitive.
            if (meta.getID().equals(id)) {
                return meta;
            }
        }
        return null;
    }

    /** The description with this ID; every platform has the same descriptions. */
    public static LanguageToolchainMeta getToolchain(String id, int platform) {
        // platform is not used.
        return getToolchain(id);
    }

    /** The descriptions whose device support names the device. */
    public static List<LanguageToolchainMeta> getToolchainsSupportingDevice(String device) {
        List<LanguageToolchainMeta> res = new ArrayList<LanguageToolchainMeta>();
        for (LanguageToolchainMeta meta : getMetas()) {
            // Exact match on the device name as given, case included.
            if (meta.getSupportedDevices().contains(device)) {
                res.add(meta);
            }
        }
        return res;
    }
}
