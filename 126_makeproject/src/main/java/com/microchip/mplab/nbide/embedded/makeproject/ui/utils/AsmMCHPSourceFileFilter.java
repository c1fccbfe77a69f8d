/*
 * Selects files for a chooser of assembler sources: directories pass, files without an extension
 * pass when detected as the header MIME type, and the rest go to the inherited check. The instance
 * and the suffix array are created lazily and cached, the array in a static field shared by the
 * class.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.utils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.netbeans.modules.cnd.utils.MIMEExtensions;
import org.netbeans.modules.cnd.utils.MIMESupport;
import org.openide.filesystems.FileUtil;
import org.openide.util.NbBundle;

public class AsmMCHPSourceFileFilter extends SourceFileFilter {
    
    private static AsmMCHPSourceFileFilter instance = null;
    
    /**
     * Returns the same object on every call after the first one creates it.
     */
    public static AsmMCHPSourceFileFilter getInstance(){
        if(instance == null){
            instance = new AsmMCHPSourceFileFilter();
        }
        return instance;
    }
            
    private static String[] suffixes = null;
    
    @Override
    public String getDescription() {
        return NbBundle.getMessage(AsmMCHPSourceFileFilter.class,"FILECHOOSER_MCHP_ASM_SOURCES_FILEFILTER", getSuffixesAsString());
    }

    @Override
    public boolean accept(final File f) {
        if(f != null){
            if(f.isDirectory()) {
                return true;
            } else {
                if (FileUtil.getExtension(f.getPath()).length() == 0) { 
                    return "text/x-h".equals(MIMESupport.getSourceFileMIMEType(f));
                } else {
                    return super.accept(f);
                }
            }
        } else {
            return false;
        }
    }
    
    @Override
    public String[] getSuffixes() {
        if (suffixes == null) {
            suffixes = getAllSuffixes();
        }
        return suffixes;
    }
    
    private String[] getAllSuffixes() {
        Set<String> allSuffixes = new HashSet<String>();
        // Only the assembler MIME type contributes suffixes; the set removes any repeated entries
        // before conversion to an array.
        allSuffixes.addAll(MIMEExtensions.get("text/x-asm").getValues());
        return allSuffixes.toArray(new String[allSuffixes.size()]);
    }
    
}
