/*
 * Loads platform tool metadata from the XML files in the "Embedded/PlatformTool" configuration
 * folder into one lazily created instance. It offers static lookups by ID, class name, USB VID+PID
 * or vendor+product. The first static call builds the instance and parses every child file of the
 * folder; files that fail to parse are skipped after a printed stack trace. Each lookup scans the
 * loaded entries in load order and returns the first match, or null when none matches.
 */
package com.microchip.mplab.mdbcore.platformtool;

import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.mplabinfo.mpPlatformTool;

import java.util.ArrayList;
import java.util.List;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.w3c.dom.Document;

public class PlatformToolMetaManager {

    public static List<PlatformToolMeta> getAllTools() {
        return getSingleton().getAllPlatformToolsImpl();
    }

    public static PlatformToolMeta getTool(String id) {
        return getSingleton().getPlatformToolImpl(id);
    }
    public static PlatformToolMeta getToolWithClassName(String className) {
        for (PlatformToolMeta toolMeta : getSingleton().getAllPlatformToolsImpl()) {
            // Returns the first entry in load order whose class name is equal.
            if (className.equals(toolMeta.getClassName())) return toolMeta;
        }
        return null;
    }
    
    /**
     * Expects vidpid as plain concatenated hex, as built in PlatformToolBrowser. A leading "0x" is
     * stripped from the stored VID and from each PID, so VID "0x04D8" with PID "0x8101" matches
     * "04D88101". The comparison is case-sensitive.
     */
    public static PlatformToolMeta getToolWithVIDPID(String vidpid) {
        for (PlatformToolMeta pt : getSingleton().getAllPlatformToolsImpl()) {
            String vid = pt.getUSBVendorID();
            if (vid.startsWith("0x")) vid = vid.substring(2);
            for (String pid : pt.getUSBProductIDs()) {
                if (pid.startsWith("0x")) pid = pid.substring(2);
                if (vidpid.equals(vid + pid)) return pt;
            }
        }
        return null;
    }
    
    public static PlatformToolMeta getToolWithManAndProd(String man, String prod) {
        for (PlatformToolMeta pt : getSingleton().getAllPlatformToolsImpl()) {
            String vendor = pt.getVendor();
            String product = pt.getProduct();
            // Both strings must match exactly and case-sensitively; the first matching entry wins.
            if (man.equals(vendor) && prod.equals(product)) return pt;
        }
        return null;
    }

    /**
     * Creates the instance on first use; all later calls share it and the metadata loaded at that
     * moment.
     */
    private static final PlatformToolMetaManager getSingleton() {
        if (singleton == null) {
            singleton = new PlatformToolMetaManager();
        }
        return singleton;
    }
    private static PlatformToolMetaManager singleton = null;
    private static final String CONFIG_FOLDER = "Embedded/PlatformTool";

    private PlatformToolMetaManager() {
        init();
    }
    private List<PlatformToolMeta> metas = new ArrayList<PlatformToolMeta>();

    private void init() {
        try {
            // If the folder is absent or is not a folder, metas stays empty and every lookup
            // returns null.
            FileObject folder = FileUtil.getConfigFile(CONFIG_FOLDER);
            if (folder != null && folder.isFolder()) {
                FileObject[] files = folder.getChildren();
                for (FileObject file : files) {
                    mpPlatformTool platformTool = read(file);
                    if (platformTool != null) {
                        // Each entry wraps the parsed document's root element together with the
                        // calling thread's context class loader.
                        metas.add(new PlatformToolMeta(platformTool.getDoc().getDocumentElement(), 
                                Thread.currentThread().getContextClassLoader()));
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void reinit() {
        // Clearing first means a reload replaces the entries rather than duplicating them.
        metas.clear();
        init();
    }

    private PlatformToolMeta getPlatformToolImpl(String id) {
        for (PlatformToolMeta meta : metas) {
            if (id.equals(meta.getID())) {
                return meta;
            }
        }
        return null;
    }

    private List<PlatformToolMeta> getAllPlatformToolsImpl() {
        // Lookups iterate this copy, so callers cannot change the stored list through the returned
        // one.
        return new ArrayList<PlatformToolMeta>(metas);
    }

    private mpPlatformTool read(FileObject file) {
        try {
            Document doc = DocumentIndex.openDoc(file.getInputStream());
            return new mpPlatformTool(doc);
        } catch (Exception x) {
            // A file that cannot be opened or parsed yields null, which init skips.
            x.printStackTrace();
            return null;
        }
    }
}
