/*
 * Wraps a JavaFX DirectoryChooser as a dialog-based editor for a string option that names a
 * folder. The chooser and its owner are set only when the option is browsable or has a dialog
 * editor. display opens at the nearest existing ancestor of the current path, stores the folder
 * picked and sets commitChanges, which callers check before reading getValue.
 */
package com.microchip.mplab.ipe.ui.opt;

import com.microchip.crownking.opt.StringOption;
import com.microchip.mplab.ipe.ui.fxdialogs.DialogBasedOptionEditorFX;

import java.io.File;

import javafx.scene.control.Control;
import javafx.scene.layout.AnchorPane;
import javafx.stage.DirectoryChooser;

public class FolderChooserDialogFX extends AnchorPane implements DialogBasedOptionEditorFX {

    private DirectoryChooser dirChooser = null;
    private String path;
    private String baseDir;
    private String initialDir;
    private boolean commitChanges = false;
    private Control ownerNode = null;
    private PathAccessoryFX pathAccess;

    FolderChooserDialogFX(StringOption stringOption, Control owner) {
        if (stringOption.isBrowsable() || stringOption.hasDialogBasedEditor()) {
            dirChooser = new DirectoryChooser();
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
                // Unlike the file chooser, this stops at any path that exists, e.g. C:\a\b when
                // C:\a\b\new is missing; dir ends null if nothing along the chain exists.
                while (dir != null && dir.exists() == false) {
                    dir = dir.getParentFile();
                }
                dirChooser.setInitialDirectory(dir);
            } else {
                dirChooser.setInitialDirectory(new File(initialDir));
            }             
            File file = dirChooser.showDialog(ownerNode.getScene().getWindow());
            if (file != null) {
                path = file.getPath();
                commitChanges = true;
            } else {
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
        // Doubles each backslash, so C:\a\b is returned as C:\\a\\b, while forward slashes are
        // left as they are.
        return path.replace("\\", "\\\\");
    }
}
