/*
 * Splits the stimulus signals, the controller's pins followed by its SFRs and their fields, into
 * two lists. The names passed as selected go on the right in the given order. Every other signal
 * goes on the left, in the order signalNames builds. The add and remove buttons move the
 * highlighted names across, appending them to the other list. The signal lists are read from the
 * controller once, in the constructor. getSelectedSignals reads the right list when called, so it
 * returns the names in the order shown.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.openide.DialogDescriptor;
import org.openide.util.NbBundle;

/**
 * Chooser of the pins and registers shown: the ones available on the left, the chosen ones, in order, on
 * the right. The caller reads {@link #getSelectedSignals()} after the dialog closed with OK.
 */
@SuppressWarnings("serial")
public class SignalColumnsEditPanel extends JPanel {

    private final DefaultListModel<String> availableModel = new DefaultListModel<>();
    private final DefaultListModel<String> selectedModel = new DefaultListModel<>();
    private final JList<String> availableList = new JList<>(availableModel);
    private final JList<String> selectedList = new JList<>(selectedModel);
    private DialogDescriptor dialogDescriptor;

    /**
     * ctrl must not be null.
     */
    public SignalColumnsEditPanel(com.microchip.mplab.nbide.simdisplays.stimulus.StimulusController ctrl, String[] selected) {
        super(new BorderLayout(6, 6));
        // A null selection starts with an empty right list; a selected name not offered by the
        // controller still appears there.
        if (selected != null) {
            for (String s : selected) {
                selectedModel.addElement(s);
            }
        }
        for (String s : signalNames(ctrl)) {
            // contains compares with equals, so a signal that is already chosen is not listed as
            // available.
            if (!selectedModel.contains(s)) {
                availableModel.addElement(s);
            }
        }
        JButton add = new JButton(NbBundle.getMessage(SignalColumnsEditPanel.class, "SignalColumnsEditPanel.add.text"));
        JButton remove = new JButton(NbBundle.getMessage(SignalColumnsEditPanel.class, "SignalColumnsEditPanel.remove.text"));
        // Moved names go to the end of the target list, not back to their earlier place; e.g.
        // removing A from [A, B] on the right into [C] on the left gives [C, A].
        add.addActionListener(e -> move(availableList, availableModel, selectedModel));
        remove.addActionListener(e -> move(selectedList, selectedModel, availableModel));
        JPanel buttons = new JPanel(new GridLayout(2, 1, 4, 4));
        buttons.add(add);
        buttons.add(remove);
        JScrollPane left = new JScrollPane(availableList);
        left.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(SignalColumnsEditPanel.class, "SignalColumnsEditPanel.available.text")));
        JScrollPane right = new JScrollPane(selectedList);
        right.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(SignalColumnsEditPanel.class, "SignalColumnsEditPanel.selected.text")));
        JPanel lists = new JPanel(new GridLayout(1, 2, 6, 6));
        lists.add(left);
        lists.add(right);
        add(lists, BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    }

    private static void move(JList<String> from, DefaultListModel<String> fromModel, DefaultListModel<String> toModel) {
        // getSelectedValuesList returns its own list, so removing from the model inside the loop
        // does not disturb it; e.g. moving B and D from [A, B, C, D] into [X] leaves [A, C] and
        // [X, B, D].
        for (String s : from.getSelectedValuesList()) {
            fromModel.removeElement(s);
            toModel.addElement(s);
        }
    }

    /**
     * The pins, then the SFRs and their fields, that a stimulus can drive.
     */
    private static List<String> signalNames(com.microchip.mplab.nbide.simdisplays.stimulus.StimulusController ctrl) {
        // Builds a new list, so adding the SFR names does not change the list getPins returned.
        // The pins come first, and a name found in both lists is offered twice.
        List<String> names = new ArrayList<>(ctrl.getPins());
        names.addAll(ctrl.getSFRAndFields());
        return names;
    }

    public void setDialogDescriptor(DialogDescriptor dd) {
        dialogDescriptor = dd;
    }

    /**
     * @return the chosen names, in the order shown
     */
    public String[] getSelectedSignals() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < selectedModel.size(); i++) {
            list.add(selectedModel.get(i));
        }
        // Returns a new array, so the caller's changes do not reach the list.
        return list.toArray(new String[0]);
    }
}
