/*
 * Fills a multi-selection list with the peripheral names from the model's SFR data, in that data's
 * order, and preselects the names the caller passed in. The named list stays as given until OnOK
 * replaces it with the user's selection. So getNamedPeripherals returns the constructor's list
 * (possibly null) before OnOK and the chosen names after it.
 */
package com.microchip.mplab.nbide.displays.common;

import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.models.TModelSFRPeripheral;
import com.microchip.mplab.nbide.displays.vars.MPVarsPeripheral;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Panel listing all peripherals of the device; the ones selected are shown in the Peripheral View.
 */
public class DlgSelectPeriphs extends javax.swing.JPanel {

    TModelSFRPeripheral m_model;
    TCellPos m_CurrentPos;
    ArrayList<String> m_NamedPeripherals;
    private final DefaultListModel<String> m_listModel = new DefaultListModel<>();
    private final JList<String> m_list = new JList<>(m_listModel);

    /**
     * All peripherals of the model are listed; those in namedPeripherals (all when it is null)
     * start selected.
     */
    public DlgSelectPeriphs(TModelSFRPeripheral model, ArrayList<String> namedPeripherals, TCellPos currentPos) {
        m_model = model;
        m_CurrentPos = currentPos;
        m_NamedPeripherals = namedPeripherals;

        setLayout(new BorderLayout());
        m_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        ArrayList<String> all = new ArrayList<>();
        // With a null model or missing SFR or peripheral data the list stays empty, and an empty
        // index array is selected.
        if (model != null && model.m_SFRData != null && model.m_SFRData.m_Peripheral != null) {
            for (MPVarsPeripheral.Peripherals periph : model.m_SFRData.m_Peripheral.m_Peripherals) {
                all.add(periph.PeripheralName);
            }
        }
        ArrayList<Integer> selected = new ArrayList<>();
        for (String name : all) {
            m_listModel.addElement(name);
            // The list was just appended to, so size() - 1 is the row of this name. Matching
            // ignores case, so a named "uart1" preselects the row "UART1".
            if (namedPeripherals == null || containsIgnoreCase(namedPeripherals, name)) {
                selected.add(m_listModel.size() - 1);
            }
        }
        // setSelectedIndices takes an int array, so the boxed indices are copied into one.
        int[] indices = new int[selected.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = selected.get(i);
        }
        m_list.setSelectedIndices(indices);
        add(new JScrollPane(m_list), BorderLayout.CENTER);
    }

    private static boolean containsIgnoreCase(ArrayList<String> names, String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the selection of the list as the named peripherals.
     */
    public void OnOK() {
        // A new list is built, so the list passed to the constructor is left unchanged. JList
        // returns selected values in increasing index order, so the result follows the list order
        // and not the click order.
        m_NamedPeripherals = new ArrayList<>(m_list.getSelectedValuesList());
    }

    public ArrayList<String> getNamedPeripherals() {
        return m_NamedPeripherals;
    }
}
