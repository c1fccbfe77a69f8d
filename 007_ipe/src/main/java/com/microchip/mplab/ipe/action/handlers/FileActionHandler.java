/*
 * Lazily created singleton that lets the user edit the list of hex files for a multi-hex load
 * through a modal JavaFX dialog, then stores the result in SharedData both as the semicolon-joined
 * string and as a token list. Each committed edit replaces the stored list and notifies the UI of
 * a multi-hex load. A clear-memory event empties the list, the stored paths and the dialog's
 * commit flag. The constructor needs SharedData's device controller main pane to be in a window
 * already, because that window owns the dialog.
 */
package com.microchip.mplab.ipe.action.handlers;

import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.UINotifier;
import com.microchip.mplab.ipelib.common.ChangeEventHandler;
import com.microchip.mplab.ipelib.common.ClearMemoryEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.prefs.Preferences;

public class FileActionHandler implements PropertyChangeListener {

    private final Preferences userProps;
    private final SharedData sharedData = SharedData.getSingletonObject();
    private static FileActionHandler inst;
    private StringListEditorDialogFX dialog;
    private ArrayList<String> stringList;

    private FileActionHandler() {
        userProps = sharedData.getUserProps().getPreferences();
        /* register for clear memory event */
        ChangeEventHandler.addPropertyChangeListener(this);
        stringList = new ArrayList<>();
        sharedData.setPathsOfMultiHexFiles("", stringList);
        dialog = new StringListEditorDialogFX(sharedData.getDeviceController().getMainPane());
        dialog.setInitialDir(sharedData.getLastVisitedFolder());
    }

    public static FileActionHandler getInstance() {
        if (inst == null) {
            inst = new FileActionHandler();
        }
        return inst;
    }

    public void importMultiHexFiles() {
        try {
            dialog.setList(sharedData.getHexList());
            dialog.display();
            // Cancel clears the controller's commit flag, so the stored paths stay as they were.
            if (dialog.commitChanges()) {
                /* remove all the previous entries */
                stringList.clear();
                String valueWithSemicolons = dialog.getValue();
                String tboxString = dialog.getValue();
                // Empty tokens from doubled or leading separators are dropped. For example,
                // "a.hex;;b.hex;" yields [a.hex, b.hex].
                String[] tokens = tboxString.trim().split(";");
                for (String token : tokens) {
                    if (token.length() > 0) {
                        stringList.add(token);
                    }
                }
                sharedData.setPathsOfMultiHexFiles(valueWithSemicolons, stringList);
                UINotifier.getUINotifierController().notifyMultiHexLoad();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt instanceof ClearMemoryEvent) {
            stringList.clear();
            // This resets only the dialog's commit flag. The next setList replaces its entries.
            dialog.clearEditor();
            sharedData.setPathsOfMultiHexFiles("", stringList);
        }
    }
}
