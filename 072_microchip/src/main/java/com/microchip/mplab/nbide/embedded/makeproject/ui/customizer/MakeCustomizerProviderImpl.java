/*
 * Shows the project properties dialog, at most one at a time per provider. Before the pages edit
 * the book, showCustomizer copies every configuration. OK stores the pages, saves the book and
 * notifies the listeners. Cancel, or closing the window without a choice, puts the copies back and
 * notifies the listeners. The window listener disposes the customizer and clears dialog, so the
 * next call builds a fresh one.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.customizer;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.MakeCustomizerProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.NbBundle;

/**
 * The project's properties dialog: the MakeCustomizer of the project's book with OK and Cancel.
 * OK saves the customizer's panels into the book and writes nbproject/configurations.xml. The
 * action listeners hear "OK" or "CANCEL" when the dialog closes.
 */
public class MakeCustomizerProviderImpl implements MakeCustomizerProvider {

    /**
     * Action commands carried by the events sent to the listeners.
     */
    public static final String COMMAND_OK = "OK";          // NOI18N
    public static final String COMMAND_CANCEL = "CANCEL";  // NOI18N

    private final MakeProject project;
    /**
     * A copy-on-write list lets a listener add or remove listeners while fire is iterating.
     */
    private final List<ActionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Non-null only while a dialog exists; it is cleared in windowClosed.
     */
    private Dialog dialog;

    public MakeCustomizerProviderImpl(MakeProject project) {
        this.project = project;
    }

    /**
     * Opens the dialog on the active configuration's node.
     */
    @Override
    public void showCustomizer() {
        // With no active configuration, the customizer gets an empty node name to preselect.
        Configuration active = getBook().getConfs().getActive();
        showCustomizer(active == null ? "" : active.getName());
    }

    @Override
    public void showCustomizer(String preselectedNodeName) {
        // A second call only shows the existing dialog again and builds nothing new.
        if (dialog != null) {
            dialog.setVisible(true);
            return;
        }
        final MakeConfigurationBook book = getBook();
        // The pages change the book's configurations as they are edited; Cancel puts back copies
        // of them as they were.
        final Configuration[] before = book.getConfs().getConfs();
        final Configuration[] copies = new Configuration[before.length];
        // Index of the default configuration, restored on cancel. It stays 0 if none is default,
        // and if several are default the last one wins. Example: with the default third of three,
        // it is 2.
        int activeIndex = 0;
        for (int i = 0; i < before.length; i++) {
            copies[i] = before[i].copy();
            if (before[i].isDefault()) {
                activeIndex = i;
            }
        }
        final int activeBefore = activeIndex;
        // A one-element array so the two lambdas can share the flag. It makes sure the cancel path
        // runs only once when a button answer is followed by the window closing.
        final boolean[] answered = {false};
        JButton okButton = new JButton(NbBundle.getMessage(MakeCustomizerProviderImpl.class, "LBL_Customizer_Ok_Option"));
        ArrayList<JComponent> controls = new ArrayList<>();
        controls.add(okButton);
        final MakeCustomizer innerPane = new MakeCustomizer(project, preselectedNodeName, book, null, null, controls, project.canCustomize());
        DialogDescriptor dd = new DialogDescriptor(innerPane,
                NbBundle.getMessage(MakeCustomizerProviderImpl.class, "LBL_Customizer_Title", project.getName()),
                true, new Object[]{okButton, DialogDescriptor.CANCEL_OPTION}, okButton,
                DialogDescriptor.DEFAULT_ALIGN, null, null);
        dd.setButtonListener(e -> {
            answered[0] = true;
            if (e.getSource() == okButton) {
                // The order matters: the panels write into the book, the book is saved, and only
                // then do the listeners hear OK.
                innerPane.save();
                book.save();
                fire(COMMAND_OK);
            } else {
                // The configurations are restored from the copies taken before editing, with the
                // earlier default active again.
                book.getConfs().init(copies, activeBefore);
                fire(COMMAND_CANCEL);
            }
        });
        innerPane.setDialogDescriptor(dd);
        dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // The window was closed without a button, so it is treated as Cancel.
                if (!answered[0]) {
                    answered[0] = true;
                    book.getConfs().init(copies, activeBefore);
                    fire(COMMAND_CANCEL);
                }
                // Clearing dialog makes the next showCustomizer build a new customizer rather than
                // reuse the disposed one.
                innerPane.dispose();
                dialog = null;
            }
        });
        // The descriptor is modal, so this call returns only after the dialog is hidden.
        dialog.setVisible(true);
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    @Override
    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    private void fire(String command) {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
        // The copy-on-write list is iterated over a snapshot; each listener gets the same event
        // instance.
        for (ActionListener l : listeners) {
            l.actionPerformed(event);
        }
    }

    private MakeConfigurationBook getBook() {
        return project.getLookup().lookup(ConfigurationBookProvider.class).getConfigurationBook();
    }
}
