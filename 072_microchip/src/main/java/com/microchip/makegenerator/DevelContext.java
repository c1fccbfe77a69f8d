/*
 * Supplies directory paths for running from a build tree, each built from the base path by fixed
 * relative suffixes.
 */
package com.microchip.makegenerator;

class DevelContext extends AbstractContext {

    public DevelContext(String basePath, String mxUserDir) {
        super(basePath, mxUserDir);
    }

    @Override
    public String getHomeDir() {
        return getBasePath() + "/mplabide-nb-platform/nbbuild/netbeans/platform";
    }

    @Override
    public String getUserDir() {
        if(null != mxUserDir) {
            return mxUserDir;
        }
        return getBasePath() + "/MPLAB_IDE/build/testuserdir";
    }

    @Override
    public String getNetbeansDirs() {
        // Resolves to the ide directory beside platform, under nbbuild/netbeans.
        return getHomeDir() + "/../ide";
    }
}
