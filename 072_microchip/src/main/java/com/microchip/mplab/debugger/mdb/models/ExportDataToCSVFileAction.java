/*
 * Lets the user pick a CSV file for one node of the watches or variables views and hands the path
 * and node to the watch manager's export, which writes the file. Without a watch manager, or when
 * no path comes back, nothing is written. An I/O failure is shown as an error dialog rather than
 * passed up to the caller.
 */
package com.microchip.mplab.debugger.mdb.models;

import com.microchip.mplab.debugger.mdb.MdbWatchManager;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

/**
 * Context menu action of the watches and variables views: writes the node's data (and its
 * fields) to a CSV file the user chooses.
 */
@SuppressWarnings("serial")
public class ExportDataToCSVFileAction extends AbstractAction {

    /**
     * Held as a plain Object and passed unchanged to the export, so any node type the manager's
     * export accepts works here.
     */
    private final Object node;

    public ExportDataToCSVFileAction(Object node) {
        super(NbBundle.getMessage(ExportDataToCSVFileAction.class, "CTL_ExportDataToCSVFile"));
        this.node = node;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        MdbWatchManager manager = MdbWatchManager.getDefault();
        if (manager == null) {
            return;
        }
        String path = manager.displayWatchDataExportFileChooser("csv",
                NbBundle.getMessage(ExportDataToCSVFileAction.class, "CTL_ExportDataToCSVFile_Dialog_Title"), true);
        // A null path ends the action without writing anything.
        if (path == null) {
            return;
        }
        try {
            MdbWatchManager.ExportWatchDataToCSVFile(path, node, false);
        } catch (IOException ex) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(ex.getLocalizedMessage(), NotifyDescriptor.ERROR_MESSAGE));
        }
    }
}
