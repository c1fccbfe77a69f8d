/*
 * Selects files for a chooser covering C, C++ and header sources: directories pass, extensionless
 * files pass only when detected as headers, and files with an extension go to the inherited check.
 * The singleton and the suffix array are created lazily on first use; the suffixes sit in a static
 * field, so they are built once per class rather than per instance.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.utils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.netbeans.modules.cnd.utils.MIMEExtensions;
import org.netbeans.modules.cnd.utils.MIMESupport;
import org.openide.filesystems.FileUtil;
import org.openide.util.NbBundle;

public class AllMCHPSourceFileFilter extends SourceFileFilter {
    
    private static AllMCHPSourceFileFilter instance = null;
    
    public static AllMCHPSourceFileFilter getInstance(){
        if(instance == null){
            instance = new AllMCHPSourceFileFilter();
        }
        return instance;
    }
            
    private static String[] suffixes = null;
    
    @Override
    public String getDescription() {
        return NbBundle.getMessage(AllMCHPSourceFileFilter.class,"FILECHOOSER_MCHP_All_SOURCES_FILEFILTER", getSuffixesAsString());
    }

    @Override
    public boolean accept(final File f) {
        if(f != null){
            if(f.isDirectory()) {
                return true;
            } else {
                // For a name such as Makefile the extension is empty, so MIME detection replaces
                // suffix matching.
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
        // The set merges C++, C and header suffixes and drops duplicates; the order of the
        // resulting array is not defined.
        Set<String> allSuffixes = new HashSet<String>();
        allSuffixes.addAll(MIMEExtensions.get("text/x-c++").getValues());
        allSuffixes.addAll(MIMEExtensions.get("text/x-c").getValues());
        allSuffixes.addAll(MIMEExtensions.get("text/x-h").getValues());
        return allSuffixes.toArray(new String[allSuffixes.size()]);
    }
    
}
