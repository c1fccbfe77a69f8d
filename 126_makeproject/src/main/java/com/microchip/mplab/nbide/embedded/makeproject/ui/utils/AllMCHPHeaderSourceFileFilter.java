/*
 * Decides which files a chooser shows for header sources: directories always, extensionless files
 * when their detected MIME type is a C header or assembler include, and other files through the
 * inherited check. A single lazily created instance is shared, and its suffix list is built once
 * on first request.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.utils;

import com.microchip.mplab.mdbcore.common.debug.MicrochipMIMENames;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.netbeans.modules.cnd.utils.MIMEExtensions;
import org.netbeans.modules.cnd.utils.MIMESupport;
import org.openide.filesystems.FileUtil;
import org.openide.util.NbBundle;

public class AllMCHPHeaderSourceFileFilter extends SourceFileFilter {
    
    private static AllMCHPHeaderSourceFileFilter instance = null;
    private String[] suffixList = null;
    
    public static AllMCHPHeaderSourceFileFilter getInstance(){
        if (instance == null){
            instance = new AllMCHPHeaderSourceFileFilter();
        }
        return instance;
    }
    
    @Override
    public boolean accept(final File f) {
        if (f != null){
            if (f.isDirectory()) {
                return true;
            } else {
                // With no extension, suffix matching has nothing to test, so the detected MIME
                // type decides; the detection call runs again for the second comparison.
                if(FileUtil.getExtension(f.getPath()).length() == 0){
                    return "text/x-h".equals(MIMESupport.getSourceFileMIMEType(f)) || "text/x-asminc".equals(MIMESupport.getSourceFileMIMEType(f));
                } else {
                    return super.accept(f);
                }
            }
        } else {
            return false;
        }
    }
    
    @Override
    public String getDescription() {
        return NbBundle.getMessage(AllMCHPHeaderSourceFileFilter.class,"FILECHOOSER_MCHP_HEADER_SOURCES_FILEFILTER", getSuffixesAsString());
    }
    
    @Override
    public String[] getSuffixes(){
        if (suffixList == null){
            // Header suffixes come first, then assembler include suffixes; a suffix present in
            // both lists appears twice.
            List<String> ll = new LinkedList<String>(MIMEExtensions.get("text/x-h").getValues());
            ll.addAll(MicrochipMIMENames.getMimeFileExtensions("text/x-asminc"));
            suffixList = ll.toArray(new String[0]);
        }
        return suffixList;
    }
    
}
