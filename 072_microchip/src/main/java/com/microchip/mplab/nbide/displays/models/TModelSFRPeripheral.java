/*
 * SFR table model for the peripheral view, listing a header row for each peripheral followed by
 * its registers. initDisplayRows filters peripherals by m_NamedPeripherals and registers by table
 * kind, and formats each row into a full cache. It also sorts register address ranges into the SFR
 * or NMMR range table, then recollects addresses. showAllPeripherals and showSelectPeripherals
 * change m_NamedPeripherals and rebuild through initSelectedPeripherals, which then reattaches the
 * table model.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.nbide.displays.common.DlgSelectPeriphs;
import com.microchip.mplab.nbide.displays.data.PeripheralData;
import com.microchip.mplab.nbide.displays.memory.MCHPDevice;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;
import com.microchip.mplab.nbide.displays.vars.MPVar;
import com.microchip.mplab.nbide.displays.vars.MPVarsPeripheral;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

import org.jdesktop.swingx.JXTable;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

public class TModelSFRPeripheral extends TModelSFRBase {

    public TModelSFRPeripheral(JXTable jt, Assembly Session, TableModelKind tKind) {
        super(jt,Session, tKind);
    }

    /**
     * Returns false without changing state when no PeripheralData is loaded; the SFR and NMMR
     * bounds below come from that data.
     */
    @Override
    boolean initDisplayRows() {
        boolean bRet = false;
        if (!(m_SFRData instanceof PeripheralData)) {
            return false;
        }

        m_bEnableColorChange = true;
        m_bPeriphPIC32 = false;
        m_ulSFRStartAddress = m_SFRData.getSFRData().m_lSFRStartAddress;
        m_ulSFREndAddress = m_SFRData.getSFRData().m_lSFREndAddress;
        m_lNMMRStartAddress = m_SFRData.getSFRData().m_lNMMRStartAddress;
        m_lNMMREndAddress = m_SFRData.getSFRData().m_lNMMREndAddress;

        xPIC pic = m_MCHPDevice.getXPIC();
        if (pic instanceof xPIC) {
            Pair<Long, Long> range = pic.getSFRRange();
            long lSFRStartAddress = range.first;
            long lSFREndAddress = range.second - 1;
            if (lSFRStartAddress == m_ulSFRStartAddress) {
                if (lSFREndAddress != m_ulSFREndAddress) {

                }
            }
        }

        // Default kind used when no table kind is set.
        TableModelKind.eModelKind modelKind = TableModelKind.eModelKind.eCPeriphSFR;

        if (m_TableKind instanceof TableModelKind) {
            modelKind = m_TableKind.getModelKind();
        }

        m_ComponentCount = 1;
        m_nSortColumn = eColSFRDefines.colAddress.ordinal();

        // LCD starts from the end address, so the loop below can lower it to the smallest LCD
        // register address, and SFR kinds start at the SFR start. On PIC32, the CPU register kind
        // sorts by name. Peripheral kinds there take their component count from the device's
        // primary memory, or use 3 when there is no device.
        if (modelKind == TableModelKind.eModelKind.eCLCD) {
            m_ulGoToStartAddress = getAddressEnd(); // scroll to top of array instead
        } else if ((modelKind == TableModelKind.eModelKind.eCSFR) || (modelKind == TableModelKind.eModelKind.eCPeriphSFR)) {
            m_ulGoToStartAddress = m_ulSFRStartAddress;
        } else if (m_bPIC32) {
            if (modelKind == TableModelKind.eModelKind.eCCPUReg) {
                m_nSortColumn = eColSFRDefines.colName.ordinal(); // sort by name for CPU regs tab
            } else if ((modelKind == TableModelKind.eModelKind.eCPeriph) || (modelKind == TableModelKind.eModelKind.eCPeriphPeriph)) {
                m_ComponentCount = 3;
                if (m_MCHPDevice instanceof MCHPDevice) {
                    m_ComponentCount = m_MCHPDevice.getPrimaryMCHPMemory().getComponentMemoryCount();
                }
                m_nSortColumn = eColSFRDefines.colAddress.ordinal();
                m_ulGoToStartAddress = m_ulSFRStartAddress;
                m_ulFillEndAddress = m_ulSFREndAddress;
                m_bPeriphPIC32 = true;
            }
        }

        // Row count and full cache are sized from the selected peripheral and SFR count before the
        // loop fills rows from 0 upward.
        m_nRowCount = m_SFRData.getSelectedPeriphAndSFRCount(m_NamedPeripherals);
        createFullCache(m_nRowCount);

        // Both range tables are emptied, so only registers kept below contribute ranges.
        if (m_SFRCalcMRT instanceof MemoryRangeTable) m_SFRCalcMRT.Clear();
        if (m_NMMRActive) {
            if (m_NMMRCalcMRT instanceof MemoryRangeTable) m_NMMRCalcMRT.Clear();
        }

        int row = 0;
        int countPeriph = 0;
        int countSFR = 0;
        for (MPVarsPeripheral.Peripherals periph : m_SFRData.m_Peripheral.m_Peripherals) {
            countPeriph++;
            // A null list shows every peripheral. Otherwise names match case-insensitively, and
            // unmatched peripherals get no rows.
            if (m_NamedPeripherals instanceof ArrayList<?>) {
                boolean bFound = false;
                for (String periphName : m_NamedPeripherals) {
                    if (periph.PeripheralName.equalsIgnoreCase(periphName)) {
                        bFound = true;
                        break;
                    }
                }
                if (bFound == false) continue; // Hide this one
            }

            // Draw a Peripheral Name NameLine
            MPVar Var = new MPVar();
            Var.m_strVarName = periph.PeripheralName;
            Var.m_VarFormat = MPVar.VarFormat.VarFmtPeriph;
            formatRow(row++, Var);

            // Add a row for each SFR of the peripheral and collect its address range
            Iterator it = periph.m_SFRsInPeripheral.m_mapVars.entrySet().iterator();
            while ((it != null) && (it.hasNext())) {
                countSFR++;
                Map.Entry pairs = (Map.Entry) it.next();
                Var = (MPVar) pairs.getValue();
                if (Var instanceof MPVar) {

                    // The LCD view keeps only names starting with LCD and lowers the go-to address
                    // to the smallest of them.
                    if (modelKind == TableModelKind.eModelKind.eCLCD) {
                        String lcd = Var.m_strVarName; // Find LCD Variables
                        if (!lcd.startsWith("LCD")) continue;
                        if (Var.m_ulAddress < m_ulGoToStartAddress) m_ulGoToStartAddress = Var.m_ulAddress;
                    }
                    else if (m_bPIC32) {
                        // On PIC32, the CPU register kind skips SFR-flagged registers, and the
                        // peripheral and SFR kinds skip NMMR-flagged ones.
                        if ((modelKind == TableModelKind.eModelKind.eCCPUReg) && (Var.m_VarBits.zSFR())) continue;
                        else if ((modelKind == TableModelKind.eModelKind.eCPeriph) && (Var.m_VarBits.zNMMR())) continue;
                        else if (((modelKind == TableModelKind.eModelKind.eCSFR) || (modelKind == TableModelKind.eModelKind.eCPeriphSFR)) && (Var.m_VarBits.zNMMR())) continue;
                    }
                    // Each kept register's address and byte length go into the NMMR table when
                    // flagged NMMR, and into the SFR table otherwise.
                    if (Var.m_VarBits.zNMMR()) {
                        if (m_NMMRCalcMRT instanceof MemoryRangeTable) m_NMMRCalcMRT.Add(Var.m_ulAddress, Var.m_nByteLength);
                    } else {
                        if (m_SFRCalcMRT instanceof MemoryRangeTable) m_SFRCalcMRT.Add(Var.m_ulAddress, Var.m_nByteLength);
                    }

                    formatRow(row++, Var);

                }

            } // End for Each SFR in Peripheral Element

        }// End for Each Peripheral Element	

        // Marked initialized before refreshMemoryAddresses runs over the rows just formatted.
        m_bInitialized = true;
        refreshMemoryAddresses();

        return true;
    }

    /**
     * Rebuilds the rows, then calls setTableModel; always returns true.
     */
    boolean initSelectedPeripherals() {
        initDisplayRows();
        setTableModel();

        return true;
    }

    /**
     * Appends every peripheral name to the existing list, so names already present appear twice,
     * which the first-match lookup tolerates. With a null list nothing is added, and
     * initDisplayRows shows every peripheral anyway.
     */
    public void showAllPeripherals() {
        if ((m_SFRData instanceof PeripheralData) && (m_NamedPeripherals instanceof ArrayList<?>)) {
            for (MPVarsPeripheral.Peripherals periph : m_SFRData.m_Peripheral.m_Peripherals) {
                m_NamedPeripherals.add(periph.PeripheralName);
            }
        }
        initSelectedPeripherals();
    }

    public void showSelectPeripherals() {
        // One-element arrays let the listener reach the descriptor and dialog, which are only
        // assigned after the listener is created.
        final DialogDescriptor[] descriptorPtr = new DialogDescriptor[1];
        final Dialog[] dialogPtr = new Dialog[1];
        JComponent c;
        m_CurrentPos = getCurrentPosition();
        final DlgSelectPeriphs dlg = new DlgSelectPeriphs(this,m_NamedPeripherals,m_CurrentPos);
        c = dlg;

        ActionListener buttonsActionListener = new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
                // OK takes the dialog's selection and rebuilds the rows. Both OK and Cancel hide
                // the dialog here, because the empty closing options below make no button close
                // it.
                if (descriptorPtr[0].getValue() == DialogDescriptor.OK_OPTION) {

                    if ((dlg instanceof DlgSelectPeriphs)) {
                        dlg.OnOK();
                        m_NamedPeripherals = dlg.getNamedPeripherals();
                        initSelectedPeripherals();
                    }

                    dialogPtr[0].setVisible(false);
                } else if (descriptorPtr[0].getValue() == DialogDescriptor.CANCEL_OPTION) {
                    dialogPtr[0].setVisible(false);
                }
            }
        };
        DialogDescriptor descriptor = new DialogDescriptor(c, BundleMessages.getBundleMessage("Dialog_Title_Select", "Select"), true, DialogDescriptor.OK_CANCEL_OPTION, DialogDescriptor.NO_OPTION, DialogDescriptor.DEFAULT_ALIGN, null, buttonsActionListener);

        descriptor.setClosingOptions(new Object[0]);

        Dialog d = DialogDisplayer.getDefault().createDialog(descriptor);
        d.pack();

        descriptorPtr[0] = descriptor;
        dialogPtr[0] = d;
        // The descriptor is modal, so this call returns once the listener hides the dialog.
        d.setVisible(true);

    }

}
