/*
 * Loads tool descriptions once, on first use, from the files in a configuration folder. Lookups by
 * ID, class name and USB vendor-plus-product ID search linearly in load order and return the first
 * match or null.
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
    public static List<PlatformToolMeta> getAllTools(){
        return getSingleton().getAllPlatformToolsImpl();
    }
    public static PlatformToolMeta getTool( String id){
        return getSingleton().getPlatformToolImpl(id);
    }
    public static PlatformToolMeta getToolWithClassName(String className){
        for (PlatformToolMeta toolMeta : getSingleton().getAllPlatformToolsImpl()){
            // className must not be null, because equals is called on it; the same holds for id in
            // getPlatformToolImpl.
            if (className.equals(toolMeta.getClassName())){
                return toolMeta;
            }
        }
        return null;
    }
    
    
    /**
     * Strips a leading "0x" from the description's vendor ID and from each product ID before
     * joining them, so "0xAAAA" with "0x1234" matches the argument "AAAA1234". The comparison is
     * case-sensitive, so the argument must use the same hex case as the descriptions.
     */
    public static PlatformToolMeta getToolWithVIDPID(String vidpid){
        for (PlatformToolMeta pt : getSingleton().getAllPlatformToolsImpl()) {
            String vid = pt.getUSBVendorID();
            if (vid.startsWith("0x")) {vid = vid.substring(2);}
            for (String pid : pt.getUSBProductIDs()){
                if (pid.startsWith("0x")) {pid = pid.substring(2);}
                if (vidpid.equals(vid + pid)) {
                    return pt;
                }
            }
        }
        return null;
    }
    
    /**
     * Created on the first static call; construction reads every description file, so the first
     * lookup pays the loading cost.
     */
    private static final PlatformToolMetaManager getSingleton(){
        if (singleton == null ){
            singleton = new PlatformToolMetaManager();
        }
        return singleton;
    }
    
    private static PlatformToolMetaManager singleton = null;
    private static final String CONFIG_FOLDER = "Embedded/PlatformTool";
    
    private PlatformToolMetaManager(){
        init();
    }
    
    private List<PlatformToolMeta> metas = new ArrayList<PlatformToolMeta>();
    private void init(){
        try {
            // A missing folder leaves the list empty. A file that read fails to parse is skipped,
            // while any other throwable ends loading and keeps the descriptions read so far.
            FileObject folder = FileUtil.getConfigFile(CONFIG_FOLDER);
            if (folder != null && folder.isFolder()){
                FileObject[] files = folder.getChildren();
                for(FileObject file : files){
                    mpPlatformTool mpPlatformTool = read(file);
                    if (mpPlatformTool != null){
                        metas.add(new PlatformToolMeta(mpPlatformTool.getDoc().getDocumentElement(), Thread.currentThread().getContextClassLoader()));
                    }
                }
            }
        } catch(Throwable t){
            t.printStackTrace();
        }        
    }
    private void reinit(){
        metas.clear();
        init();
    }
    private PlatformToolMeta getPlatformToolImpl(String id){
        for (PlatformToolMeta meta  : metas){
            if (id.equals(meta.getID())){
                return meta;
            }
        }
        return null;
    }
    private List<PlatformToolMeta> getAllPlatformToolsImpl(){
        // Returns a copy, so callers cannot change the loaded list.
        return new ArrayList<PlatformToolMeta>(metas);
    }
    
    private mpPlatformTool read(FileObject file) {
        try {
            Document doc = DocumentIndex.openDoc(file.getInputStream());
            return new mpPlatformTool(doc);
        } catch (Exception x) {
            x.printStackTrace();
        }
        return null;
    }    
}
