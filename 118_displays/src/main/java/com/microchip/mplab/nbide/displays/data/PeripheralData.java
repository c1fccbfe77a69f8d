/*
 * Loads and holds the peripheral-grouped special function register data for one session.
 * initSFRData rebuilds an MPVarsPeripheral from the session, then caches its total row count and
 * its named peripheral list, and the getters read that object. Most getters return null when
 * nothing has been loaded. getSFRCount and getSelectedPeriphAndSFRCount dereference m_Peripheral
 * directly, so initSFRData must run before them.
 */
package com.microchip.mplab.nbide.displays.data;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.nbide.displays.models.TableModelKind;
import com.microchip.mplab.nbide.displays.vars.MPVar;
import com.microchip.mplab.nbide.displays.vars.MPVarsPeripheral;
import com.microchip.mplab.nbide.displays.vars.MPVarsSFR;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class PeripheralData {
    /**
     * Null until initSFRData runs, and null again after deInit.
     */
    public MPVarsPeripheral m_Peripheral;
    /**
     * Row count from the last InitPeripheralsAndSFR call; it is not recomputed when the peripheral
     * selection changes.
     */
    public  int m_nRowCount;
    public  int m_nFieldDescMaxLen = 0;
    ArrayList<String> m_AllNamedPeripherals;

    public void deInit() {
       // The instanceof test doubles as a null check, so deInit may be called before any load or
       // twice in a row.
       if (m_Peripheral instanceof MPVarsPeripheral) {
          m_Peripheral.ClearAll();
       }
       m_Peripheral = null;
    }

    public MPVar getSFRVar(String sName) {
        MPVar Var = null;
        if (m_Peripheral instanceof MPVarsPeripheral) {
           Var = m_Peripheral.m_mapVars.get(sName);
        }
        return Var;
    }

    public Iterator getSFRIterator() {
        Iterator it = null;
        if (m_Peripheral instanceof MPVarsPeripheral) {
           it = m_Peripheral.m_mapVars.entrySet().iterator();
        }
        return it;
    }

    /**
     * The peripheral set is returned as its MPVarsSFR supertype.
     */
    public MPVarsSFR getSFRData() {
        return m_Peripheral;
    }

    public int getSFRCount() {
        return m_Peripheral.m_mapVars.size();
    }

    public  int getPeriphAndSFRCount() {
        return m_nRowCount;
    }

     /*
     *  Get number of displayed rows in the Peripheral View Table.
     *  Peripherals and SFRs not shown in the Table are not counted.
     *  A null namedPeripherals counts all peripherals.
     */
    public int getSelectedPeriphAndSFRCount(ArrayList<String> namedPeripherals) {
        int rowCount = 0;
        String periphName;

        // Each listed peripheral adds one row for itself plus one per SFR it holds. With
        // namedPeripherals ["uart1"], UART1 (3 SFRs) matches case-insensitively and gives 1 + 3 =
        // 4, while TMR1 (2 SFRs) is skipped with its SFRs. An empty list counts 0.
        for (MPVarsPeripheral.Peripherals periph : m_Peripheral.m_Peripherals) {
            if (namedPeripherals instanceof ArrayList) {
              boolean bFound = false;
              for (String name : namedPeripherals) {
                 periphName = name;
                if (  (periph.PeripheralName.equalsIgnoreCase(periphName)) ) {
                    bFound = true;
                    rowCount++;
                    break;
                }
              }
              // An unlisted peripheral is skipped together with all its SFRs.
              if ( ! bFound)
                continue;
            } else {
                rowCount++;
            }
            Iterator it = periph.m_SFRsInPeripheral.m_mapVars.entrySet().iterator();
            while (it != null  &&  it.hasNext()) {
                Map.Entry pairs = (Map.Entry)it.next();
                rowCount++;
            }
        }
       return rowCount;
    }

    public boolean initSFRData(Assembly session, TableModelKind tableKind) {
      // Clears the previous data first, so a reload never mixes old and new variables.
      this.deInit();
      boolean res = false;

      m_Peripheral = new MPVarsPeripheral();
      if (m_Peripheral instanceof MPVarsPeripheral) {
         // The InitializeVarsSFR result is what this method returns; the row count and named list
         // below are taken even when it reports failure.
         res = m_Peripheral.InitializeVarsSFR(session, tableKind);
      }
      if (m_Peripheral instanceof MPVarsPeripheral) {
         m_nRowCount = m_Peripheral.InitPeripheralsAndSFR(session, tableKind);
      }
      if (m_Peripheral instanceof MPVarsPeripheral) {
         m_AllNamedPeripherals =  m_Peripheral.m_NamedPeripherals;
      }
     return res;
    }
}
