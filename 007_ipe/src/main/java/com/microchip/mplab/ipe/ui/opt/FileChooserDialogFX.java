/*
 * Wraps a JavaFX FileChooser as a dialog-based editor for a string option that holds a file path.
 * The chooser exists only when the option is browsable or has a dialog editor; otherwise display
 * and displaySQTPUploadWindow do nothing. Each dialog opens at the nearest existing directory of
 * the current path, or at initialDir when the path is empty. On confirmation it stores the picked
 * path and sets commitChanges, which callers check before calling getValue.
 */
package com.microchip.mplab.ipe.ui.opt;

import com.microchip.crownking.opt.StringOption;
import com.microchip.mplab.ipe.ui.fxdialogs.DialogBasedOptionEditorFX;

import java.io.File;

import javafx.scene.control.Control;
import javafx.scene.layout.AnchorPane;
import javafx.stage.FileChooser;

public class FileChooserDialogFX extends AnchorPane implements DialogBasedOptionEditorFX {

    private FileChooser dirChooser = null;
    private String path;
    private String baseDir;
    private String initialDir;
    private boolean commitChanges = false;
    private Control ownerNode = null;
    private PathAccessoryFX pathAccess;

    FileChooserDialogFX(StringOption stringOption, Control owner) {
        if (stringOption.isBrowsable() || stringOption.hasDialogBasedEditor()) {
            dirChooser = new FileChooser();
            dirChooser.setTitle(stringOption.getName());
            ownerNode = owner;
        }
    }

    @Override
    public void setBaseDir(String referenceDir) {
        baseDir = referenceDir;
    }

    @Override
    public void setInitialDir(String initialDir) {
        this.initialDir = initialDir;
        if (dirChooser != null) {
            dirChooser.setInitialDirectory(new File(initialDir));
        }
    }

    @Override
    public void display() {
        if (dirChooser != null) {
            if (path != null && !path.equals("")) {
                File dir = new File(path);
                // Walks up to the nearest existing directory, e.g. C:\a\b\x.hex becomes C:\a\b;
                // if no ancestor exists, dir ends null.
                while (dir != null && dir.isDirectory() == false) {
                    dir = dir.getParentFile();
                }
                dirChooser.setInitialDirectory(dir);
            } else {
                // initialDir must already be set through setInitialDir, since new File(null)
                // throws.
                dirChooser.setInitialDirectory(new File(initialDir));
            }             
            // Shows a save dialog, so a file name not yet on disk can be picked; the window of
            // ownerNode becomes its parent.
            File file = dirChooser.showSaveDialog(ownerNode.getScene().getWindow());
            if (file != null) {
                path = file.getPath();
                commitChanges = true;
            } else {
                // Cancelling clears commitChanges but leaves path unchanged.
                commitChanges = false;
            }
        }
    }

    @Override
    public boolean commitChanges() {
        return commitChanges;
    }

    @Override
    public String getValue() {
        return path;
    }
    
    /**
     * Returns the directory given to setBaseDir, or the parent folder of the last SQTP file
     * picked.
     */
    public String getParentValue() {
        return baseDir;
    }
    
    /**
     * This method will display the SQTP upload window only for '.NUM' file
     **/
    public void displaySQTPUploadWindow() {       
        if (dirChooser != null) {
            // Unlike display, a path made only of blanks also counts as empty here.
            if (path != null && !path.trim().isEmpty()) {
                File dir = new File(path);
                while (dir != null && dir.isDirectory() == false) {
                    dir = dir.getParentFile();
                }
                dirChooser.setInitialDirectory(dir);
            } else {
                dirChooser.setInitialDirectory(new File(initialDir));
            }  
            // Restricts the open dialog to files ending in .num or .NUM.
            dirChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("SQTP File", "*.num","*.NUM"));
            File file = dirChooser.showOpenDialog(ownerNode.getScene().getWindow());
            if (file != null) {
                 path = file.getPath();
                 // Also records the file's folder as baseDir, which getParentValue then returns.
                 baseDir = file.getParent();
                 commitChanges = true;
            } else {
                commitChanges = false;
            }
        }
    }
}
