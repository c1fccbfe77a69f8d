/*
 * Supplies directory paths for a packaged installation under the base path's mplab_ide directory.
 * When no user directory was given, getUserDir reads the default from the installation's config
 * file, takes the Mac entry on a Mac, and then expands the ${HOME} and ${APPNAME} placeholders.
 */
package com.microchip.makegenerator;

import com.microchip.mplab.nbide.toolchainCommon.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

class ReleaseContext extends AbstractContext {
    public static final String DEFAULT_USERDIR = "default_userdir=";
    public static final String DEFAULT_MAC_USERDIR = "default_mac_userdir=";

    public ReleaseContext(String basePath, String mxUserDir) {
        super(basePath, mxUserDir);
    }

    @Override
    public String getHomeDir() {
        return getBasePath() + "/mplab_ide";
    }

    @Override
    public String getUserDir() {
        if(null != mxUserDir) {
            return mxUserDir;
        }
        File f = new File(getBasePath() + "/mplab_ide/etc/mplab_ide.conf");
        // Returns null after printing the path when the config file is missing.
        if(!f.exists() || !f.isFile()) {
            System.err.println("Config file does not exist:" + f.getAbsolutePath());
            return null;
        }
        
        String ret = defaultUserDir(f);
        ret = postprocess(ret);
        return ret;
    }

    private String postprocess(String ret) {
        // With a user.home of /home/u, ${HOME}/.x becomes /home/u/.x.
        ret = ret.replace("${HOME}", System.getProperty("user.home"));
        ret = ret.replace("${APPNAME}", "mplab_ide");
        return ret;
    }
    
    private String defaultUserDir(File f) {
        String defaultUserdir = null;
        String defaultMacUserdir = null;
        
        try {
            BufferedReader r = new BufferedReader(new FileReader(f));
            String line;
            while(null != (line=r.readLine())) {
                line = line.trim();
                // values are quoted; drop the surrounding quotes
                if(line.startsWith(DEFAULT_USERDIR)) {
                    // The +1 and -1 drop the character after = and the last character, so
                    // default_userdir="/a/b" yields /a/b; a later matching line overrides an
                    // earlier one.
                    defaultUserdir = line.substring(DEFAULT_USERDIR.length()+1, line.length()-1);
                } else if(line.startsWith(DEFAULT_MAC_USERDIR)) {
                    defaultMacUserdir = line.substring(DEFAULT_MAC_USERDIR.length()+1, line.length()-1);
                }
            }
            r.close();
        } catch(Exception ex) {
            // A read error keeps whatever values were found before it.
            System.err.println("Exception: " + ex.getMessage());
        }
        return Util.isMac()? defaultMacUserdir : defaultUserdir;
    }
    
    @Override
    public String getNetbeansDirs() {
        return getHomeDir() + "/ide";
    }
}
