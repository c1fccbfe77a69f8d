/*
 * Holds the flat special function register variables for one session. initSFRData discards any
 * previous set, builds a new MPVarsSFR from the session and table kind, and returns whether that
 * load succeeded. The getters return null before loading, except getSFRCount, which needs a loaded
 * set.
 */
package com.microchip.mplab.nbide.displays.data;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.nbide.displays.models.TableModelKind;
import com.microchip.mplab.nbide.displays.vars.MPVar;
import com.microchip.mplab.nbide.displays.vars.MPVarsSFR;

import java.util.Iterator;

public class SFRData {
    MPVarsSFR  m_VarsSFR;
    public  int m_nFieldDescMaxLen = 0;

    public void deInit() {
       // The instanceof test doubles as a null check, so repeated deInit calls do nothing extra.
       if (m_VarsSFR instanceof MPVarsSFR) {
          m_VarsSFR.ClearAll();
       }
       m_VarsSFR = null;
    }

    public MPVar getSFRVar(String sName) {
        MPVar Var = null;
        if (m_VarsSFR instanceof MPVarsSFR) {
           Var = m_VarsSFR.m_mapVars.get(sName);
        }
        return Var;
    }

    public Iterator getSFRIterator() {
        Iterator it = null;
        if (m_VarsSFR instanceof MPVarsSFR) {
           it = m_VarsSFR.m_mapVars.entrySet().iterator();
        }
        return it;
    }

    public MPVarsSFR getSFRData() {
        return m_VarsSFR;
    }

    public int getSFRCount() {
        return m_VarsSFR.m_mapVars.size();
    }

    public boolean initSFRData(Assembly session, TableModelKind tableKind) {
      this.deInit();
      m_VarsSFR = new MPVarsSFR();
      return m_VarsSFR.InitializeVarsSFR(session, tableKind);
    }
}
