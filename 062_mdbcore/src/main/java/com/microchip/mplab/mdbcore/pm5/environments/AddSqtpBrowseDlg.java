/*
 * Lets an option editor pick an SQTP file. display opens a modal chooser that shows only .sqtp
 * files and starts in baseDir, then stores the selected absolute path, which commitChanges and
 * getValue then report.
 */
package com.microchip.mplab.mdbcore.pm5.environments;

import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.swing.DialogBasedOptionEditor;

import java.awt.Window;

public class AddSqtpBrowseDlg implements DialogBasedOptionEditor{

    String chosenFile = "";
    String baseDir = "";
    
    @Override
    public void setBaseDir(String baseDir){
        this.baseDir = baseDir;
    }
    
    /**
     * Does nothing, so only the folder given to setBaseDir decides where the chooser opens.
     */
    @Override
    public void setInitialDir(String initialDir) {
       
    }

    @Override
    public void display() {
        ChooserDialogCreator CDCreator = new ChooserDialogCreator();
        CDCreator.createDialog("Add SQTP File");
        CDCreator.createChooser(false, baseDir, "sqtp");
        CDCreator.displayDialog();
        chosenFile = CDCreator.getChoice();
    }

    @Override
    public boolean commitChanges() {
        // An empty choice means the user cancelled or closed the dialog, so nothing is committed.
        if(chosenFile.isEmpty() == true){
            return false;
        }
        return true;
    }

    @Override
    public String getValue() {
        return chosenFile;
    }
     
    public static class Factory implements DialogBasedOptionEditor.Factory {
        @Override
        public DialogBasedOptionEditor create(Window Wnd, Option Opt) {
            return new AddSqtpBrowseDlg();
        }
    }
    
}
