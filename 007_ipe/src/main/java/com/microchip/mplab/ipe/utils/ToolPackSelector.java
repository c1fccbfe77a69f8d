/*
 * Offers a modal dialog for choosing a tool pack version for the current tool and device and, on
 * OK, switches the programming session to that pack. createDialog builds a ToolPackSelectorPanel
 * from the selected tool ID and the assembly's device. The OK listener stores the choice and
 * queues the switch on the JavaFX thread, which writes the version into the tool properties,
 * clears loaded hex and SQTP state and memory, fires a ClearMemoryEvent, closes the memory view on
 * the Swing thread and notifies listeners. commitChanges and getValue report the stored choice.
 */
package com.microchip.mplab.ipe.utils;

import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.swing.DialogBasedOptionEditor;
import com.microchip.mplab.ipe.BundleMessages;
import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.ipe.events.UINotifier;
import com.microchip.mplab.ipe.ui.opt.OptLanguageHandler;
import com.microchip.mplab.ipelib.IPELibrary;
import com.microchip.mplab.ipelib.common.ChangeEventHandler;
import com.microchip.mplab.ipelib.common.ClearMemoryEvent;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.logging.Level;

import javafx.application.Platform;

import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

public class ToolPackSelector implements DialogBasedOptionEditor {
    private String toolPackSelected;
    private ToolPackSelectorPanel panel;
    /**
     * Both are taken from the shared singleton when the selector is created.
     */
    private IPELibrary ipeLib = SharedData.getSingletonObject().getIPELibs();
    private SharedData sharedData = SharedData.getSingletonObject();
    private String toolSelected = "";
    private final ChangeEventHandler evtH = ChangeEventHandler.getSingleton();

    private void createDialog() {
        final Assembly assembly = getAssembly();
        // Without an assembly there is no device to list packs for, so the dialog is never built
        // and the exception propagates out of display.
        if (assembly == null) {
            throw new RuntimeException("Could not get assembly from project");
        }
        String toolID = SharedData.getSingletonObject().getIDofTheToolSelected();
        // Any tool ID containing pa is looked up as pm5, which changes only the panel's lookup;
        // toolSelected later comes from getCompleteToolName.
        if (toolID.contains("pa")) {
            toolID = "pm5";
        }
        panel = new ToolPackSelectorPanel(toolID, assembly.GetDeviceName());

        final DialogDescriptor[] descriptorPtr = new DialogDescriptor[1];
        final Dialog[] dialogPtr = new Dialog[1];

        ActionListener buttonsActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                // The listener is also called for Cancel; only OK reads the panel.
                if (descriptorPtr[0].getValue() == DialogDescriptor.OK_OPTION) {
                    toolPackSelected = panel.getSelectedToolPack();
                    // The session switch runs later on the JavaFX application thread, so the Swing
                    // callback returns first; a null choice from the panel makes the queued task
                    // do nothing.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            if (toolPackSelected != null) {
                                OptLanguageHandler.getInstance().getToolProperties().setProperty(
                                        "toolpack.updateoptions.packversion", toolPackSelected);
                                // The property is set first, because this call copies the current
                                // tool properties into the session.
                                OptLanguageHandler.getInstance().setToolPropertiesIntoSession();
                                clearHexandSQTPFilePaths();
                                SharedData.getSingletonObject().getIPELibs().clearAll();

                                ChangeEventHandler.DeviceChangeListener devChangeListener = evtH
                                        .getDeviceChangeListener();
                                PropertyChangeEvent propEvent = new ClearMemoryEvent(ev);
                                devChangeListener.stateChanged(propEvent);
                                // Closing the memory component is Swing work, so it is passed back
                                // from the JavaFX thread to the Swing event thread.
                                SwingUtilities.invokeLater(() -> sharedData.closeMemTopCompntIfAllowed());
                                UINotifier.getUINotifierController().toolPackSwitchNotify(toolPackSelected);
                                // With no AT device in the assembly the user gets a red status and
                                // a reconnect request; otherwise a debugger session is rebuilt for
                                // the full tool name and the tool properties are applied again to
                                // that new session.
                                if (!ipeLib.isATDeviceInAssembly()) {
                                    sharedData.setStatusMessage(Color.RED, BundleMessages.getBundleMessage("TOOL_PACK_UPDATE", ""));
                                    UINotifier.getUINotifierController().toolConnectRequest();
                                } else {
                                    toolSelected = sharedData.getCompleteToolName();
                                    ipeLib.createDebuggerSession(toolSelected);
                                    OptLanguageHandler.getInstance().setToolPropertiesIntoSession();
                                }
                            }
                        }
                    });
                }
            }
        };

        DialogDescriptor descriptor = new DialogDescriptor(panel, "", true, DialogDescriptor.OK_CANCEL_OPTION,
                DialogDescriptor.OK_OPTION, DialogDescriptor.DEFAULT_ALIGN, null, buttonsActionListener);

        Dialog d = DialogDisplayer.getDefault().createDialog(descriptor);
        d.setResizable(false);
        d.pack();
        descriptorPtr[0] = descriptor;
        dialogPtr[0] = d;
        // The dialog is modal, so this returns after it closes, though the switch itself may still
        // be waiting on the JavaFX thread.
        d.setVisible(true);
    }

    private Assembly getAssembly() {
        return ipeLib.getAssemblySession();
    }

    static public class Factory implements DialogBasedOptionEditor.Factory {
        @Override
        public DialogBasedOptionEditor create(Window Wnd, Option Opt) {
            return new ToolPackSelector();
        }
    }

    @Override
    public void setBaseDir(String string) {
    }

    @Override
    public void setInitialDir(String string) {
    }

    @Override
    public void display() {
        createDialog();
    }

    @Override
    public boolean commitChanges() {
        // True only when OK gave a non-empty version; the value is assigned in the Swing listener,
        // so it is already set when the modal dialog returns.
        return toolPackSelected != null && !toolPackSelected.isEmpty();
    }

    @Override
    public String getValue() {
        return toolPackSelected;
    }

    /**
     * Resets the hex and SQTP selections only when either one is loaded, restoring the browse
     * prompts and disabling both clear links, while the blank-memory status is set in every case.
     * An exception during the reset is logged at INFO and skips the reset steps that come after
     * it.
     */
    public void clearHexandSQTPFilePaths() {
        final String VALIDATION_TEXT = "Click on browse to select";
        if (this.sharedData.gethexLoaded() || this.sharedData.isSQTPAdded()) {
            try {
                this.sharedData.sethexLoaded(false);
                this.sharedData.getClearHLinkSelectionforHex().setDisable(true);
                this.sharedData.getHexFileLabel().setText(VALIDATION_TEXT + " a hex file");
                this.sharedData.setIsSQTPAdded(false);
                this.sharedData.getClearHLinkSelectionforSQTP().setDisable(true);
                this.sharedData.getSQTPFileLabel().setText(VALIDATION_TEXT + " a SQTP file");
            } catch (Exception e) {
                MPLABLogger.mplog.log(Level.INFO, e.getMessage());
            }
        }
        this.sharedData.setStatusMessage(Color.blue, "MPLAB's device memory is blank.", true);
    }
}
