/*
 * Connects a stimulus editor to the simulator. On construction it walks the device's pins and SFRs
 * in the SimulatorDataStore and records each signal's kind and bit width in two maps keyed by
 * name. Later queries read those maps to choose a radix, a width and a control type for a signal.
 * The class also checks labels, times and values the user types, rewrites some register and
 * comparator names, and loads SCL text from files or buffers into the simulator's SCL instance,
 * counting how many sources were attached since the last reset. Status and error text goes to a
 * text field that setStatusArea must supply before any check or SCL call.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.Simulator;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.scl.SCL;
import com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;

import java.awt.Color;
import java.io.FileReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.swing.JTextField;

import org.openide.util.NbBundle;

public class StimulusController {

    private String m_projectDirectory;
    private static int nProcCount = 0;
    private static String pszProcID = "";
    /**
     * Shared by every controller, and reseeded each time a new controller is built.
     */
    private static Random random = new Random();
    private JTextField editStatus = null;

    public StimulusController(Simulator sim, SimulatorDataStore simDataStore) {

        this.simulator = sim;
        this.simDataStore = simDataStore;

        // Read once here, so getDeviceName keeps returning this value even if the data store
        // changes later.
        deviceName = simDataStore.getDeviceName();
        sfrSet = simDataStore.getProcessor().getSFRSet();

        // Seeds the shared static Random with the current time in milliseconds, which affects
        // every instance, not just this one.
        Date currentDate = new Date();
        random.setSeed(currentDate.getTime());

        sclAttachCount = 0;

        // Both calls are made only to fill signalMap and signalWidthMap, and their returned lists
        // are discarded. They must run after simDataStore and sfrSet are assigned, because both
        // scans read them.
        getPins();
        getSFRAndFields(); // registers both SFR and field signals for stimulus
    }

    public SimulatorDataStore getSimulatorDataStore() {
        return simDataStore;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public SCL getSCL() {
        return simulator.getSCL();
    }

    public void addPin(SimulatorDataStore.PinDesc pinDesc) {

    }

    /**
     * Returns the pin signal names in upper case, with duplicates removed and sorted by the
     * TreeSet. For example, "ra0" on one pin and "RA0" on another give a single "RA0". A null
     * device name gives an empty list.
     */
    public ArrayList<String> getPins() {
        Set<String> temp = new TreeSet<String>();

        int numPins = (simDataStore.getDeviceName() == null) ? 0 : simDataStore.getNumPins();
        for (int i = 0; i < numPins; i++) {
            SimulatorDataStore.PinDesc pinDesc = simDataStore.getPinDesc(i);
            for (SimulatorDataStore.SignalDesc signalDesc : pinDesc) {
                String name = signalDesc.getName();
                name = name.toUpperCase();
                if (!name.isEmpty() && !setPinToIgnore.containsRegEx(name.toUpperCase())) {
                    temp.add(name);
                }
                // Runs even for empty or ignored names, so lookups still work for names left out
                // of the result. Every pin signal is recorded with width 1.
                signalMap.put(name, Signal.Type.PIN);
                signalWidthMap.put(name, 1);
            }
        }
        ArrayList<String> result = new ArrayList<String>(temp);

        return result;
    }

    public ArrayList<String> getSFR() {

        ArrayList<String> result = new ArrayList<String>();

        SimulatorDataStore.StimInfo stimInfo = null;
        String stimType = null;

        int numSFRs = (simDataStore.getDeviceName() == null) ? 0 : simDataStore.getNumSFRs();
        for (int i = 0; i < numSFRs; i++) {
            SimulatorDataStore.SFRDesc sfrDesc = simDataStore.getSFR(i);

            stimInfo = sfrDesc.getStimInfo();
            stimType = stimInfo.getStimType();

            String name = sfrDesc.getName();
            // SFRs whose name starts with "Unimplemented" are left out of both the list and the
            // maps.
            if (!name.startsWith("Unimplemented")) {
                result.add(name);
                signalMap.put(name, Signal.Type.SFR);
                signalWidthMap.put(name, getBitWidth(sfrDesc.getAccessMask()));
            }
        }

        Collections.sort(result);
        return result;
    }

    /**
     * Returns one sorted list that mixes single-bit fields, named "SFR.FIELD", with plain SFR
     * names. Fields are added even when their SFR's own name is skipped as Unimplemented. The
     * result is the same as the union of getFields and getSFR.
     */
    public ArrayList<String> getSFRAndFields() {

        ArrayList<String> result = new ArrayList<String>();

        SimulatorDataStore.StimInfo stimInfo = null;
        String stimType = null;

        int numSFRs = (simDataStore.getDeviceName() == null) ? 0 : simDataStore.getNumSFRs();
        for (int i = 0; i < numSFRs; i++) {
            SimulatorDataStore.SFRDesc sfrDesc = simDataStore.getSFR(i);

            stimInfo = sfrDesc.getStimInfo();
            stimType = stimInfo.getStimType();

            for (int j = 0; j < sfrDesc.getNumFields(); j++) {
                SimulatorDataStore.SFRFieldDesc sfrFieldDesc = sfrDesc.getField(j);

                if (sfrFieldDesc.getSize() == 1) // Only add bit fields, but not bit vectors
                {
                    String name = sfrDesc.getName() + "." + sfrFieldDesc.getName();
                    result.add(name);
                    signalMap.put(name, Signal.Type.FIELD);
                    // The size is always 1 here, because of the test above.
                    signalWidthMap.put(name, (int) sfrFieldDesc.getSize());
                }
            }

            String name = sfrDesc.getName();
            if (!name.startsWith("Unimplemented")) {
                result.add(name);
                signalMap.put(name, Signal.Type.SFR);
                signalWidthMap.put(name, getBitWidth(sfrDesc.getAccessMask()));
            }
        }

        Collections.sort(result);
        return result;
    }

    /**
     * Gives the same field list and map entries as the field part of getSFRAndFields, with no SFR
     * names.
     */
    public ArrayList<String> getFields() {

        ArrayList<String> result = new ArrayList<String>();

        SimulatorDataStore.StimInfo stimInfo = null;
        String stimType = null;

        int numSFRs = (simDataStore.getDeviceName() == null) ? 0 : simDataStore.getNumSFRs();
        for (int i = 0; i < numSFRs; i++) {
            SimulatorDataStore.SFRDesc sfrDesc = simDataStore.getSFR(i);

            stimInfo = sfrDesc.getStimInfo();
            stimType = stimInfo.getStimType();

            for (int j = 0; j < sfrDesc.getNumFields(); j++) {
                SimulatorDataStore.SFRFieldDesc sfrFieldDesc = sfrDesc.getField(j);

                if (sfrFieldDesc.getSize() == 1) // Only add bit fields, but not bit vectors
                {
                    String name = sfrDesc.getName() + "." + sfrFieldDesc.getName();
                    result.add(name);
                    signalMap.put(name, Signal.Type.FIELD);
                    signalWidthMap.put(name, (int) sfrFieldDesc.getSize());
                }
            }
        }

        Collections.sort(result);
        return result;
    }
    private SymbolViewProvider symbolView;
    private MPLABLogger m_logger = MPLABLogger.getLogger("com.microchip.mplab.nbide.simdisplays.stimulus");

    /**
     * Looks the provider up lazily and caches it. It stays null until the data store has an
     * assembly, and once found it is never looked up again.
     */
    private SymbolViewProvider getSymbolViewProvider() {
        if (simDataStore.getAssembly() != null && symbolView == null) {
            symbolView = simDataStore.getAssembly().getLookup().lookup(SymbolViewProvider.class);
        }

        return symbolView;
    }

    /**
     * Fetches the whole label list again on every call and scans it in order. Returns false when
     * there is no provider or the lookup failed.
     */
    public boolean isProgLabel(String strProgLabel) {
        String[] labels = getProgLabelList(ISymbol.eSymbolScope.SYMBOLS_ALL);
        if (labels == null) {
            return false;
        }
        for (String label : labels) {
            if (strProgLabel.equals(label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The array is sized to the full symbol count, and names starting with an underscore are
     * skipped, so the slots at the end stay null. For example, symbols main, _start, loop give
     * {"main", "loop", null}. Returns null when there is no provider or the label list is null. It
     * also returns null when fetching throws, including when the cast fails, and that exception is
     * logged at INFO.
     */
    public String[] getProgLabelList(ISymbol.eSymbolScope scope) {
        String[] names = null;

        symbolView = getSymbolViewProvider();

        if (symbolView != null) {
            try {
                LinkedList<Symbol> symbols = (LinkedList<Symbol>) symbolView.getLabels(0L);

                if (symbols != null) {
                    int idx = 0;

                    names = new String[symbols.size()];

                    for (ISymbol sym : symbols) {

                        if (!sym.Name().startsWith("_")) {
                            names[idx++] = sym.Name();
                        }
                    }
                }

            } catch (Exception ex) {
                m_logger.logp(Level.INFO, "StimulusController.class", "getSymbolList()", "Unexpected error retrieving symbol names", ex);
            }
        }

        return names;
    }
    public enum Radix {

        BIN {
            public String toString() {
                return "binary";
            }
        },
        DEC {
            public String toString() {
                return "decimal";
            }
        },
        HEX {
            public String toString() {
                return "hexademinal";
            }
        }
    };
    /**
     * Stored in lower case. isSCLReservedWord lowercases the label before the lookup, so "BEGIN"
     * is rejected just like "begin".
     */
    private static final String sclReservedWords[] = {
        "abs", "access", "after", "alias", "and", "array", "assert",
        "begin", "configuration", "constant", "downto", "else", "elsif",
        "end", "exit", "file", "for", "function", "if", "in", "inout",
        "is", "label", "loop", "mod", "nand", "next", "nor", "not",
        "null", "nxor", "of", "on", "open", "or", "out", "package",
        "procedure", "process", "range", "record", "rem", "report",
        "return", "severity", "shared", "signal", "subtype",
        "testbench", "then", "to", "type", "units", "until",
        "variable", "wait", "when", "while", "width", "xor"};
    private static final Set sclReservedWordsSet = new HashSet(
            Arrays.asList(sclReservedWords));
    private SimulatorDataStore simDataStore;

    /**
     * Counts the position of the highest set bit. A mask of 0x1F (31) shifts five times, giving 5.
     * A mask of 0 or a negative mask gives 0.
     */
    private int getBitWidth(long num) {
        int count = 0;
        while (num > 0) {
            count++;
            num = num >> 1;
        }
        return count;
    }

    private Simulator simulator;

    /**
     * Equality, hashing and ordering use only the name. Two Signals with the same name but
     * different types are therefore equal. compareTo needs a non-null name on both sides.
     */
    public static class Signal implements Comparable<Signal> {

        public static enum Type {

            PIN {
                public String toString() {
                    return "pin";
                }
            },
            SFR {
                public String toString() {
                    return "SFR";
                }
            },
            FIELD {
                public String toString() {
                    return "field";
                }
            }
        };
        private Type type;
        private String name;

        public Signal() {
        }

        public Signal(Type type, String name) {
            this.type = type;
            this.name = name;
        }

        public void setPin(String pin) {
            this.type = Type.PIN;
            this.name = pin;
        }

        public void setSFR(String sfr) {
            this.type = Type.SFR;
            this.name = sfr;
        }

        public void setSFRField(String sfrField) {
            this.type = Type.FIELD;
            this.name = sfrField;
        }

        public Type getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public int compareTo(Signal o) {
            return this.name.compareTo(o.name);
        }

        @Override
        public int hashCode() {
            return this.name.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Signal other = (Signal) obj;
            if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
                return false;
            }
            return true;
        }
    }
    /**
     * Filled by the pin, SFR and field scans. A name seen again replaces its earlier entry, so the
     * last scan to touch a name decides its type and width.
     */
    private Map<String, Signal.Type> signalMap = new HashMap<String, Signal.Type>();
    private Map<String, Integer> signalWidthMap = new HashMap<String, Integer>();

    public Signal.Type getSignalType(String name) {
        return signalMap.get(name);
    }

    public Integer getSignalWidth(String name) {
        return signalWidthMap.get(name);
    }
    /**
     * Treats each element as a regular expression applied with String.matches, so a pattern must
     * match the whole name, not just part of it.
     */
    private class RegExHashSet extends HashSet<String> {

        public RegExHashSet(Collection<? extends String> c) {
            super(c);
        }

        public boolean containsRegEx(String name) {
            for (String pattern : this) {
                if (name.matches(pattern)) {
                    return true;
                }
            }
            return false;
        }
    }
    /**
     * Because this array is empty, setPinToIgnore holds no patterns and no pin name is filtered
     * out.
     */
    private static final String arrayPinToIgnore[] = {
    };
    private RegExHashSet setPinToIgnore = new RegExHashSet(Arrays.asList(arrayPinToIgnore));

    /**
     * The address must be a decimal string. Anything else throws NumberFormatException to the
     * caller. Returns null when no SFR sits at that address.
     */
    public String AddrToSFRName(String strAddr) {
        long addr = Long.parseLong(strAddr);
        SFR sfr = sfrSet.getSFR(addr);
        if (sfr != null) {
            return sfr.getName();
        } else {
            return null;
        }

    }
    private SFRSet sfrSet;
    private String deviceName = null;

    public void setProjectDirectory(String dir) {
        m_projectDirectory = dir;
    }

    public String getProjectDirectory() {
        return m_projectDirectory;
    }

    public void setStatusArea(JTextField editStatus) {
        this.editStatus = editStatus;
    }

    /**
     * Needs setStatusArea to have been called first. Messages are shown in black and errors in
     * red.
     */
    public void printStatusMessage(String msg) {
        editStatus.setForeground(Color.black);
        editStatus.setText(msg);
    }

    public void printStatusError(String msg) {
        editStatus.setForeground(Color.red);
        editStatus.setText(msg);
    }

    /**
     * The first number is multiplied by 60 before each later non-empty part is added. So "1:30"
     * gives 90 and "1:02:03" gives 3723, while "5::7" gives 307, because the empty middle part is
     * skipped. Parts after the third are ignored, and any part that won't parse makes the result
     * 0.
     */
    public int HrMinSecToSec(String hms) {
        int sec = 0;
        final String delims = ":";
        String[] tokens = null;

        tokens = hms.split(delims);
        try {
            sec = Integer.parseInt(tokens[0].trim());
            if (tokens.length > 1) {
                if (!tokens[1].trim().isEmpty()) {
                    sec = sec * 60 + Integer.parseInt(tokens[1].trim());
                }
            }
            if (tokens.length > 2) {
                if (!tokens[2].trim().isEmpty()) {
                    sec = sec * 60 + Integer.parseInt(tokens[2].trim());
                }
            }
        } catch (Exception e) {
            sec = 0;
        }
        return (sec);
    }

    /**
     * Runs the checks in a fixed order and reports only the first one that fails, in the status
     * field. For example, "2x" passes the character and reserved-word checks but fails the
     * leading-letter check. An empty label also fails the leading-letter check.
     */
    public boolean ValidateLabel(String strLabel) {
        String szErr1 = NbBundle.getMessage(StimulusController.class, "MSG_LABEL_MUST_START_WITH_ALPHA");
        String szErr2 = NbBundle.getMessage(StimulusController.class, "MSG_LABEL_ONLY_LETTERS_DIGITS_UNDERLINE");
        String szErr3 = NbBundle.getMessage(StimulusController.class, "MSG_LABEL_CANNOT_END_WITH_UNDERLINE");
        String szErr4 = NbBundle.getMessage(StimulusController.class, "MSG_LABEL_CANNOT_HAVE_SUCCESSIVE_UNDERLINE");
        String szErr5 = NbBundle.getMessage(StimulusController.class, "MSG_LABEL_CANNOT_BE_SCL_RESERVED_WORD");

        String strAlpha = "A-Za-z";
        String strUnderbar = "_";
        String strTwoUnderbars = "__";
        String strAlphaNumericUnderbar = "[" + strAlpha + "0-9" + strUnderbar + "]";

        // Deletes every letter, digit and underscore. Anything left over must be a character that
        // isn't allowed.
        if (!strLabel.replaceAll(strAlphaNumericUnderbar, "").isEmpty()) {
            printStatusError(szErr2);
            return false;
        }
        if (isSCLReservedWord(strLabel)) {
            printStatusError(szErr5);
            return false;
        }
        String strBeginWithNonAlpha = "^[" + strAlpha + "].*";
        if (!strLabel.matches(strBeginWithNonAlpha)) {
            printStatusError(szErr1);
            return false;
        }
        if (strLabel.endsWith(strUnderbar)) {
            printStatusError(szErr3);
            return false;
        }
        if (strLabel.contains(strTwoUnderbars)) {
            printStatusError(szErr4);
            return false;
        }
        return true;
    }

    /**
     * "007" gives 7. Negative or unparsable input gives 0.
     */
    public int ValidateDecimalStringStripLeadZeros(String strWait) {
        int value = 0;
        try {
            value = Integer.parseInt(strWait);
            if (value < 0) {
                value = 0;
            }
        } catch (Exception e) {
            value = 0;
        }
        return (value);
    }

    /**
     * Uses the arrays for input and output, reading and rewriting only element 0. A null or empty
     * value leaves both arrays unchanged. For example, name "PORTB" with value "5" becomes
     * "PORTB.RB" with "0000000000000101".
     */
    public void NormalizeSigNameValue(String[] strNames, String[] strVals) {
        if (strVals[0] == null || strVals[0].isEmpty()) {
            return;
        }

        String strName = strNames[0];
        String strVal = strVals[0];
        boolean bConvertHexToBin = false;
        // The exact length tests mean only a single-letter suffix matches. "PORTB" is rewritten
        // but "PORTAB" is not.
        if (strName.indexOf("PORT") == 0 && strName.length() == 5) {
            char c = strName.charAt(4);
            strNames[0] = "PORT" + c + ".R" + c;
            bConvertHexToBin = true;
        }
        if (strName.indexOf("TRIS") == 0 && strName.length() == 5) {
            char c = strName.charAt(4);
            strNames[0] = "TRIS" + c + ".TRIS" + c;
            bConvertHexToBin = true;
        }
        if (strName.indexOf("LAT") == 0 && strName.length() == 4) {
            char c = strName.charAt(3);
            strNames[0] = "LAT" + c + ".LAT" + c;
            bConvertHexToBin = true;
        }
        if (strName.equals("GPIO")) {
            strNames[0] = "GPIO.GP";
            bConvertHexToBin = true;
        }
        if (strName.equals("TRIS")) {
            strNames[0] = "TRIS.TRISIO";
            bConvertHexToBin = true;
        }
        if (strName.equals("TRISIO")) {
            strNames[0] = "TRISIO.TRISIO";
            bConvertHexToBin = true;
        }
        if (bConvertHexToBin) {
            try {
                // The value is parsed as decimal and its binary form is left-padded to 16
                // characters with zeros. Longer binary strings are kept as they are. If parsing
                // fails, the value stays unchanged, but the name has already been rewritten.
                int hex = Integer.parseInt(strVal);
                String binStr = Integer.toBinaryString(hex);
                String paddedBin = String.format("%1$16s", binStr);
                strVals[0] = paddedBin.replace(" ", "0");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns -1 for a name no scan registered.
     */
    public int getPreferredSignalWidth(String signalName) {
        Integer signalWidth = getSignalWidth(signalName);
        if (signalWidth == null) {
            return -1;
        }

        return signalWidth;
    }

    /**
     * Returns null for a name that was never registered. Pins and fields map to binary and SFRs to
     * hex.
     */
    public Radix getPreferredSignalRadix(String signalName) {

        Signal.Type signalType = getSignalType(signalName);
        if (signalType == null) {
            return null;
        }

        switch (signalType) {
            case PIN:
                return Radix.BIN;
            case SFR:
                return Radix.HEX;
            case FIELD:
                return Radix.BIN;
            default:
                return Radix.DEC;
        }
    }

    public enum SIGTYPE {

        STIMCTRL_PIN,
        STIMCTRL_SFR_INTEGER,
        STIMCTRL_SFR_FLD_BIT,
        STIMCTRL_SFR_FLD_BITVECTOR,
        STIMCTRL_SFR_FLD_INTEGER
    }

    /**
     * The type is checked before the width, so pins and SFRs are decided first and only the other
     * names fall through to the width tests. Fields are registered with width 1, so they get
     * STIMCTRL_SFR_FLD_BIT. A name found in neither map ends up as STIMCTRL_SFR_INTEGER.
     */
    public SIGTYPE getStimCtrlType(String signalName) {

        Integer width = getSignalWidth(signalName);
        Signal.Type type = getSignalType(signalName);

        if (type == Signal.Type.PIN) {
            return SIGTYPE.STIMCTRL_PIN;
        }
        if (type == Signal.Type.SFR) {
            return SIGTYPE.STIMCTRL_SFR_INTEGER;
        }

        if (width != null) {
            int w = width.intValue();

            if (w == 1) {
                return SIGTYPE.STIMCTRL_SFR_FLD_BIT;
            } else if (w > 1) {
                return SIGTYPE.STIMCTRL_SFR_FLD_BITVECTOR;
            } else {
                return SIGTYPE.STIMCTRL_SFR_FLD_INTEGER;
            }
        }

        return SIGTYPE.STIMCTRL_SFR_INTEGER;
    }
    /**
     * AttachSCL reads this to decide whether to reset, and DetachSCL sets it back to 0.
     */
    private int sclAttachCount; // Number of SCL sources attached since the last reset

    /**
     * Resets SCL only when nothing has been attached since the last reset, so successive calls add
     * files together. The count rises only on success, so a failed first attach leaves it at 0 and
     * the next call resets again.
     */
    public boolean AttachSCL(String SCLFileName) {
        SCL scl = getSCL();
        if (sclAttachCount == 0) {
            scl.reset();
        }
        try {
            scl.append(new FileReader(SCLFileName));
            sclAttachCount++;
            String msg = NbBundle.getMessage(StimulusController.class, "MSG_SCL_ATTACHED_SUCCESSFULLY");
            printStatusMessage(msg);
            return true;
        } catch (Exception ex) {
            printStatusError("Error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Always returns true, and unlike the other SCL methods it tolerates a null SCL.
     */
    public boolean DetachSCL() {
        SCL scl = getSCL();
        if (scl != null) {
            scl.reset();
        }
        sclAttachCount = 0;
        return true;
    }

    /**
     * Always resets first, replacing any files attached before. Because it raises the count, an
     * AttachSCL that follows appends to this buffer instead of resetting.
     */
    public boolean AttachSCLBuf(StringBuilder buf) {
        SCL scl = getSCL();
        scl.reset();

        try {
            scl.append(new StringReader(buf.toString()));
            printStatusMessage("Synchronous stimulus applied successfully.");
            sclAttachCount++;
        } catch (Exception ex) {
            printStatusError("Error: " + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Adds to whatever is already loaded, without resetting, without raising the count and without
     * a success message.
     */
    public boolean AppendSCL(StringBuilder buf) {
        SCL scl = getSCL();

        try {
            scl.append(new StringReader(buf.toString()));
        } catch (Exception ex) {
            printStatusError("Error: " + ex.getMessage());
            return false;
        }
        return true;
    }

    private boolean isSCLReservedWord(String strLabel) {
        return sclReservedWordsSet.contains(strLabel.toLowerCase());
    }

    /**
     * Rewrites a trailing sign in a comparator input name. "C1IN+" becomes "C1INP" and "C2IN-"
     * becomes "C2INN". A null name gives "".
     */
    public String getSCLName(String name) {
        if (name != null) {
            name = name.replaceAll("(C.*IN.*)\\+", "$1P").replaceAll("(C.*IN.*)\\-", "$1N");
            return name;
        } else return "";
    }

    /**
     * Reverses getSCLName, turning "C1INP" back into "C1IN+". A null name gives "".
     */
    public String SCLNameToDataSheetName(String name) {
        if (name != null) {
            name = name.replaceAll("(C.*IN.*)P", "$1+").replaceAll("(C.*IN.*)N", "$1-");
            return name;
        } else return "";
    }
    
}
