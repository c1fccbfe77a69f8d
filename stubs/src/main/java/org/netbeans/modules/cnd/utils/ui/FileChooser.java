// Stands in for the NetBeans C/C++ support's file chooser (org.netbeans.modules.cnd.utils.ui),
// which is not published to Maven Central: a plain Swing file chooser that remembers the last
// file chosen, with only the members the project's code calls.
package org.netbeans.modules.cnd.utils.ui;

import java.io.File;

import javax.swing.JFileChooser;

public class FileChooser extends JFileChooser {

    private static File currentChooserFile;

    public FileChooser(String title, String buttonText, int mode, javax.swing.filechooser.FileFilter[] filters, String seed, boolean useParent) {
        super(seed);
        setDialogTitle(title);
        setApproveButtonText(buttonText);
        setFileSelectionMode(mode);
        if (filters != null) {
            for (javax.swing.filechooser.FileFilter f : filters) {
                addChoosableFileFilter(f);
            }
        }
    }

    /** The file chosen last in any chooser of this kind; null before the first. */
    public static File getCurrentChooserFile() {
        return currentChooserFile;
    }

    @Override
    public void approveSelection() {
        currentChooserFile = getSelectedFile();
        super.approveSelection();
    }
}
