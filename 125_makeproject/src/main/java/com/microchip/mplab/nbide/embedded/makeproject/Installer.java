/*
 * On module restore, creates an MPLABXProjects folder in the user's home directory if it is
 * missing and sets it as netbeans.projects.dir, logging any failure at INFO.
 */
package com.microchip.mplab.nbide.embedded.makeproject;

import com.microchip.mplab.logger.MPLABLogger;

import java.io.File;
import java.util.logging.Level;

import org.openide.modules.ModuleInstall;

/**
 * Manages a module's lifecycle.
 */
public class Installer extends ModuleInstall {

    @Override
    public void restored() {
	try {
	    File userHome = new File(System.getProperty("user.home"));
	    File mplabXDir = new File(userHome, "MPLABXProjects");
	    if (!mplabXDir.exists()) {
		mplabXDir.mkdirs();
	    }
	    System.setProperty("netbeans.projects.dir", mplabXDir.getAbsolutePath());
	} catch (Exception ex) {
	    MPLABLogger.mplog.log(Level.INFO, ex.getMessage());
	}
    }
}
