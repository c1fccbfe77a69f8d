/*
 * Builds the rows of a special function register table grouped by peripheral. initDisplayRows
 * fills a full row cache with one header row for each chosen peripheral, followed by that
 * peripheral's registers, and records their address spans in the SFR or NMMR range tables. The
 * chosen set lives in m_NamedPeripherals. showAllPeripherals adds every peripheral name to it, and
 * showSelectPeripherals lets a modal dialog replace it. Both then call initSelectedPeripherals,
 * which rebuilds the rows before reinstalling the table model. The table kind decides the sort
 * column, the go-to start address, the component count and which registers are skipped.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;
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

    public TModelSFRPeripheral(JXTable jtable, Assembly session, TableModelKind tableKind ) {
        super(jtable, session, tableKind);
    }

    @Override
    boolean initDisplayRows() {
        boolean bRet = false;
        if( !(m_SFRData instanceof PeripheralData) ) {
            return false;
        }

        m_bEnableColorChange = true;

        m_bPeriphPIC32 = false;

        m_ulSFRStartAddress = m_SFRData.getSFRData().m_lSFRStartAddress;
        m_ulSFREndAddress   = m_SFRData.getSFRData().m_lSFREndAddress;
        m_lNMMRStartAddress = m_SFRData.getSFRData().m_lNMMRStartAddress;
        m_lNMMREndAddress   = m_SFRData.getSFRData().m_lNMMREndAddress;

        // Both instanceof checks also reject null, so a missing device partition skips this block.
        // The range end is made inclusive by subtracting one; for example, a second value of
        // 0x1000 gives 0x0FFF.
        xPIC pic = m_MCHPDevice.getXPIC();
        xMemoryPartition xmp = null;
        if (pic instanceof xPIC) {
            xmp = pic.getMainPartition();
        }
        if (xmp instanceof xMemoryPartition) {
            Pair<Long, Long> range = xmp.getSFRRange();
            long lSFRStartAddress = range.first;
            long lSFREndAddress   = range.second - 1;

            if( (lSFRStartAddress == m_ulSFRStartAddress) && (lSFREndAddress != m_ulSFREndAddress) ) {
            }
        }

        // Falls back to the peripheral-SFR kind when no table kind is set, since instanceof is
        // false for null.
        TableModelKind.eModelKind modelKind = TableModelKind.eModelKind.eCPeriphSFR;
        if( m_TableKind instanceof TableModelKind ) {
            modelKind = m_TableKind.getModelKind();
        }

        // Component Count needs to be set before creating a Full Cache
        m_ComponentCount = 1;
        m_nSortColumn = eColSFRDefines.colAddress.ordinal();
        if( modelKind == TableModelKind.eModelKind.eCLCD ) {
            // The loop below then lowers this value to the smallest address among the LCD
            // registers it keeps.
            m_ulGoToStartAddress = this.getAddressEnd();    // Start at the end there is an easier time finding LCD symbols
        } else if( modelKind == TableModelKind.eModelKind.eCSFR || modelKind == TableModelKind.eModelKind.eCPeriphSFR ) {
            m_ulGoToStartAddress = m_ulSFRStartAddress;
        } else if( m_bPIC32 && modelKind == TableModelKind.eModelKind.eCCPUReg ) {
            m_nSortColumn = eColSFRDefines.colName.ordinal();
        } else if( m_bPIC32 && (modelKind == TableModelKind.eModelKind.eCPeriph || modelKind == TableModelKind.eModelKind.eCPeriphPeriph) ) {
            // Three is used only when no device object is present; otherwise the count comes from
            // the primary memory. This branch also sets the fill end to the SFR end and flags the
            // PIC32 peripheral layout.
            m_ComponentCount = 3;
            if( m_MCHPDevice instanceof MCHPDevice ) {
                m_ComponentCount = m_MCHPDevice.getPrimaryMCHPMemory().getComponentMemoryCount();
            }
            m_nSortColumn = eColSFRDefines.colAddress.ordinal();
            m_ulGoToStartAddress = m_ulSFRStartAddress;
            m_ulFillEndAddress = m_ulSFREndAddress;
            m_bPeriphPIC32 = true;
        }
        // Count the peripherals and sfrs to create a full cache
        m_nRowCount = m_SFRData.getSelectedPeriphAndSFRCount(m_NamedPeripherals);
        createFullCache(m_nRowCount);
        // The range tables are emptied so that they hold only the registers written in this pass.
        if (m_SFRCalcMRT instanceof MemoryRangeTable) {
            m_SFRCalcMRT.Clear();
        }
        if (m_NMMRActive && (m_NMMRCalcMRT instanceof MemoryRangeTable)) {
            m_NMMRCalcMRT.Clear();
        }

        int row = 0;
        int countPeriph = 0;
        int countSFR = 0;
        for( MPVarsPeripheral.Peripherals periph : m_SFRData.m_Peripheral.m_Peripherals ) {
            countPeriph++;

            // Only the named peripherals are shown
            if(m_NamedPeripherals instanceof ArrayList){
                boolean bFound = false;
                for(String periphName : m_NamedPeripherals ) {
                    if(periph.PeripheralName.equalsIgnoreCase( periphName ) ) {
                        bFound = true;
                        break;
                    }
                }
                if( !bFound  ) {
                    continue;
                }
            }

            // The header row is a bare MPVar carrying only the peripheral name and the peripheral
            // format.
            MPVar Var = new MPVar();
            Var.m_strVarName = periph.PeripheralName;
            Var.m_VarFormat = MPVar.VarFormat.VarFmtPeriph;
            formatRow(row++, Var);

            Iterator it = periph.m_SFRsInPeripheral.m_mapVars.entrySet().iterator();
            while (it != null && it.hasNext() ) {
                countSFR++;
                Map.Entry pairs = (Map.Entry) it.next();
                Var = (MPVar) pairs.getValue();

                if( Var instanceof MPVar ) {
                    // special cases must early continue for vars that are skipped; otherwise
                    // the row index needs to be incremented for the next valid var
                    if( modelKind == TableModelKind.eModelKind.eCLCD ) {
                        // find and cache LCD definitions
                        String lcd = Var.m_strVarName.substring(0, Math.min(3, Var.m_strVarName.length()));
                        if( 0 != lcd.compareTo("LCD")) {
                            continue;
                        }
                        if( Var.m_ulAddress < m_ulGoToStartAddress) {
                            m_ulGoToStartAddress = Var.m_ulAddress;
                        }

                    } else if( m_bPIC32 && ((modelKind == TableModelKind.eModelKind.eCCPUReg && Var.m_VarBits.zSFR()) ||
                                            (modelKind == TableModelKind.eModelKind.eCPeriph && Var.m_VarBits.zNMMR()) ||
                                            ((modelKind == TableModelKind.eModelKind.eCSFR || modelKind == TableModelKind.eModelKind.eCPeriphSFR) && Var.m_VarBits.zNMMR())) ) {
                        continue;
                    }

                    // Each kept register adds its address and byte length to the NMMR table if it
                    // is flagged NMMR, and to the SFR table otherwise.
                    if(Var.m_VarBits.zNMMR())  {
                        if( m_NMMRCalcMRT instanceof MemoryRangeTable ) {
                            m_NMMRCalcMRT.Add(Var.m_ulAddress, Var.m_nByteLength);
                        }
                    } else {
                        if( m_SFRCalcMRT instanceof MemoryRangeTable ) {
                            m_SFRCalcMRT.Add(Var.m_ulAddress, Var.m_nByteLength);
                        }
                    }
                    formatRow(row++, Var);
                }
            }
        }

        m_bInitialized = true;
        refreshMemoryAddresses();
        return true;
    }

    /**
     * The result of initDisplayRows is ignored, and this method always returns true. Rows must be
     * built before setTableModel installs the model.
     */
    boolean initSelectedPeripherals() {

        initDisplayRows();

        setTableModel();

        return true;
    }

    public void showAllPeripherals() {
        // move all the peripherals over to the selected list for a display
        if( m_SFRData instanceof PeripheralData && m_NamedPeripherals instanceof ArrayList) {
            for( MPVarsPeripheral.Peripherals periph : m_SFRData.m_Peripheral.m_Peripherals ) {
                m_NamedPeripherals.add(periph.PeripheralName);
            }
        }

        initSelectedPeripherals();
    }

    public void showSelectPeripherals() {

        // One-element arrays let the anonymous listener reach the descriptor and dialog, which are
        // assigned only after the listener exists.
        final DialogDescriptor[] descriptorPtr = new DialogDescriptor[1];
        final Dialog[] dialogPtr = new Dialog[1];

        // Save current position
        m_CurrentPos = getCurrentPosition();

        DlgSelectPeriphs dlg  = new DlgSelectPeriphs(this, m_NamedPeripherals, m_CurrentPos);

        JComponent c  = (JComponent) dlg;
        ActionListener buttonsActionListener = new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent ev) {
                // OK applies the dialog's choice, replaces the peripheral list, rebuilds the table
                // and then hides the dialog. Cancel only hides it, and any other value does
                // nothing.
                if( descriptorPtr[0].getValue() == DialogDescriptor.OK_OPTION) {
                    if( dlg instanceof DlgSelectPeriphs ) {
                        dlg.OnOK();
                        m_NamedPeripherals = dlg.getNamedPeripherals();
                        initSelectedPeripherals();
                    }
                    dialogPtr[0].setVisible(false);
                }
                else if( descriptorPtr[0].getValue() == DialogDescriptor.CANCEL_OPTION ) {
                    dialogPtr[0].setVisible(false);
                }
            }
        };

        DialogDescriptor descriptor = new DialogDescriptor(c, BundleMessages.getBundleMessage("Dialog_Title_Select", "Select"),
                true /* modal */, DialogDescriptor.OK_CANCEL_OPTION, DialogDescriptor.NO_OPTION, DialogDescriptor.DEFAULT_ALIGN,
                null, buttonsActionListener);
        descriptor.setClosingOptions(new Object[0]);    // no option closes the dialog by itself; the listener hides it

        Dialog d = DialogDisplayer.getDefault().createDialog(descriptor);
        d.pack();
        // Stored for use by the ActionListener callback
        descriptorPtr[0] = descriptor;
        dialogPtr[0] = d;
        d.setVisible(true);
    }
}
