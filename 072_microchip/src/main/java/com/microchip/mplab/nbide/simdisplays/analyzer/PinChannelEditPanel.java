/*
 * Splits the controller's pins into two lists. The names passed as selected go on the right in the
 * given order. Each controller pin not already on the right goes on the left, in the controller's
 * order. The add and remove buttons move the highlighted names across, appending them to the other
 * list. getSelectedSignals reads the right list when called, so it reflects every move made so
 * far.
 */
package com.microchip.mplab.nbide.simdisplays.analyzer;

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
 * Chooser of the pins shown: the ones available on the left, the chosen ones, in order, on
 * the right. The caller reads {@link #getSelectedSignals()} after the dialog closed with OK.
 */
@SuppressWarnings("serial")
public class PinChannelEditPanel extends JPanel {

    /**
     * A selected name need not be one of the controller's pins; it still appears on the right.
     */
    private final DefaultListModel<String> availableModel = new DefaultListModel<>();
    private final DefaultListModel<String> selectedModel = new DefaultListModel<>();
    private final JList<String> availableList = new JList<>(availableModel);
    private final JList<String> selectedList = new JList<>(selectedModel);
    private DialogDescriptor dialogDescriptor;

    public PinChannelEditPanel(SimulatorController ctrl, String[] selected) {
        super(new BorderLayout(6, 6));
        // A null selection starts with an empty right list.
        if (selected != null) {
            for (String s : selected) {
                selectedModel.addElement(s);
            }
        }
        for (String s : ctrl.getPins()) {
            // contains compares with equals, so a pin that is already chosen is not listed as
            // available.
            if (!selectedModel.contains(s)) {
                availableModel.addElement(s);
            }
        }
        JButton add = new JButton(NbBundle.getMessage(PinChannelEditPanel.class, "PinChannelEditPanel.add.text"));
        JButton remove = new JButton(NbBundle.getMessage(PinChannelEditPanel.class, "PinChannelEditPanel.remove.text"));
        // Moved names go to the end of the target list, not back to their earlier place; e.g.
        // removing A from [A, B] on the right into [C] on the left gives [C, A].
        add.addActionListener(e -> move(availableList, availableModel, selectedModel));
        remove.addActionListener(e -> move(selectedList, selectedModel, availableModel));
        JPanel buttons = new JPanel(new GridLayout(2, 1, 4, 4));
        buttons.add(add);
        buttons.add(remove);
        JScrollPane left = new JScrollPane(availableList);
        left.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(PinChannelEditPanel.class, "PinChannelEditPanel.available.text")));
        JScrollPane right = new JScrollPane(selectedList);
        right.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(PinChannelEditPanel.class, "PinChannelEditPanel.selected.text")));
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
