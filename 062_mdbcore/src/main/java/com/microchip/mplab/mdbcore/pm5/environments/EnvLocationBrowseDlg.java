/*
 * Lets an option editor pick an environment folder. display opens a modal chooser that shows only
 * directories, with no extension filter, starting in baseDir. It then stores the selected absolute
 * path for commitChanges and getValue.
 */
package com.microchip.mplab.mdbcore.pm5.environments;

import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.swing.DialogBasedOptionEditor;

import java.awt.Window;

public class EnvLocationBrowseDlg implements DialogBasedOptionEditor{
    
    String chosenFile = "";
    String baseDir = "";
    
    @Override
    public void setBaseDir(String baseDir){
        this.baseDir = baseDir;
    }
    
    @Override
    public void setInitialDir(String initialDir) {
       
    }

    @Override
    public void display() {
        ChooserDialogCreator CDCreator = new ChooserDialogCreator();
        CDCreator.createDialog("Environment Location");
        // true limits selection to directories, and the null type leaves the chooser without a
        // file filter.
        CDCreator.createChooser(true, baseDir, null);
        CDCreator.displayDialog();
        chosenFile = CDCreator.getChoice();
    }

    @Override
    public boolean commitChanges() {
        // An empty choice means cancel or close, so nothing is committed.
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
            return new EnvLocationBrowseDlg();
        }
    }
            
}
