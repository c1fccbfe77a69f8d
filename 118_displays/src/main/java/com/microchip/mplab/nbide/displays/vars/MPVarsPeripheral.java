package com.microchip.mplab.nbide.displays.vars;

import com.microchip.crownking.edc.Register;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.nbide.displays.models.TableModelKind;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Node;

/**
 * The SFRs of a device grouped by the peripherals they belong to (the register's peripheral IDs),
 * for the Peripheral View.
 */
public class MPVarsPeripheral extends MPVarsSFR {

    /**
     * One peripheral and the SFR vars that belong to it.
     */
    public static class Peripherals {
        public String PeripheralName;
        public MPVars m_SFRsInPeripheral = new MPVars();

        public Peripherals(String name) {
            PeripheralName = name;
        }
    }

    public ArrayList<Peripherals> m_Peripherals = new ArrayList<>();
    public ArrayList<String> m_NamedPeripherals = new ArrayList<>();

    @Override
    public void ClearAll() {
        super.ClearAll();
        m_Peripherals.clear();
        m_NamedPeripherals.clear();
    }

    /**
     * Groups the vars InitializeVarsSFR made by peripheral, peripherals sorted by name. Returns the
     * number of table rows: one for each peripheral plus one for each of its SFRs.
     */
    public int InitPeripheralsAndSFR(Assembly session, TableModelKind tableKind) {
        // Cleared before the checks, so an early return leaves no groups from an earlier call.
        m_Peripherals.clear();
        m_NamedPeripherals.clear();
        if (session == null) {
            return 0;
        }
        xPIC pic = session.GetDevice();
        if (pic == null || !pic.hasSFR()) {
            return 0;
        }
        // Case-insensitive, so IDs that differ only in case share one peripheral. That peripheral
        // is named by the first spelling seen, and the list comes out sorted ignoring case.
        TreeMap<String, Peripherals> byName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<Long, Node> entry : pic.getAddrOntoSFR().entrySet()) {
            Register reg = new Register(entry.getValue());
            if (reg.isHidden()) {
                continue;
            }
            // Only registers that already have a var in m_mapVars are grouped. A register without
            // one is skipped.
            MPVar var = m_mapVars.get(reg.getName());
            if (var == null) {
                continue;
            }
            // A register with several peripheral IDs is listed under each of them, and every
            // listing shares the same var object.
            for (String id : reg.getPeripheralIDs()) {
                if (id.isEmpty()) {
                    continue;
                }
                Peripherals periph = byName.get(id);
                if (periph == null) {
                    periph = new Peripherals(id);
                    byName.put(id, periph);
                }
                periph.m_SFRsInPeripheral.m_mapVars.put(var.m_strVarName, var);
            }
        }
        int rowCount = 0;
        for (Peripherals periph : byName.values()) {
            m_Peripherals.add(periph);
            m_NamedPeripherals.add(periph.PeripheralName);
            // One row for the peripheral plus one per SFR. For example, two peripherals with 3 and
            // 5 SFRs give 10 rows.
            rowCount += 1 + periph.m_SFRsInPeripheral.m_mapVars.size();
        }
        return rowCount;
    }
}
