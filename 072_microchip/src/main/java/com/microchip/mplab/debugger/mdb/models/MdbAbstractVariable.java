/*
 * Models a debugger variable as a node for watch and variable tree views, backed by either a
 * symbol (SymbolInfo) or a special function register (SFRegister), with three nested node types
 * for symbol members, register bit fields and error placeholders. Values flow through MdbDebugger:
 * constructors capture an initial formatted value, getters re-read when a request flag is set, and
 * setValue writes through the debugger, re-reads and notifies listeners. Children are built lazily
 * into the copy-on-write fields list by expandChildren and torn down by emptyFields or destroy.
 * Listeners live in a synchronized set and are notified from a snapshot; symbol and register
 * fields subscribe to their parent and to the debugger's "state" property, and destroy drops those
 * subscriptions. The export helpers stream vertical CSV rows or literal char-array strings through
 * the shared fieldInfoBuffer.
 */
package com.microchip.mplab.debugger.mdb.models;

import com.microchip.mplab.debugger.mdb.GdbUtils;
import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbCallStackFrame;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.MdbField;
import com.microchip.mplab.debugger.mdb.MdbWatchManager;
import com.microchip.mplab.debugger.mdb.Variable;
import com.microchip.mplab.debugger.mdb.ui.WatchFieldNameVerbosityButton;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRField;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.netbeans.api.debugger.DebuggerEngine;
import org.netbeans.api.debugger.DebuggerManager;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.util.RequestProcessor;
import org.openide.util.Utilities;

/**
 * Shared base for symbol and register nodes; subclasses supply the memory type, the four formatted
 * getters, getValue(boolean), getResolvedAddress, selfDestroy and dynamicRefreshRequired, while
 * this class owns child creation, listener fan-out, display-format plumbing and export. Equality
 * is identity, not content.
 */
public abstract class MdbAbstractVariable implements Variable {

    /**
     * Property names carried by the events this class fires and handles; PROP_VALUE_UPDATE holds
     * the same "var_value" text that setValue and setModifiedValue pass as a literal, so renaming
     * one without the other would split listeners.
     */
    public static final String PROP_RTW_VALUE_UPDATE = "rtw_value";
    public static final String PROP_VALUE_UPDATE = "var_value";
    /**
     * Name of the preferences child node under which getNumericDisplayFormat(String) looks up a
     * stored format per qualified name.
     */
    public static final String PREFERENCES_FORMAT = "variable_display_format";
    /**
     * The first two constructors set exactly one of symInfo and regInfo; isRegister records which,
     * and most methods branch on it before touching either.
     */
    protected SymbolInfo symInfo = null; //WatchStructure
    protected SFRegister regInfo = null; //RegisterStructure
    protected MdbDebugger debugger = null;
    /**
     * Last formatted value text; when isValid is false the same field carries the text that
     * getLastErrorMessage returns.
     */
    protected String value = ""; // both
    /**
     * Pointer display marker: null is the only state in which isPointer and isPointerPointer
     * report true; "*" (set by an "expression" event) means the target is shown dereferenced, and
     * the base constructors' "" also reads as not a pointer.
     */
    protected String derefValue = "";  // symInfo only
    protected boolean isRegister = false;
    /**
     * When false, getLastErrorMessage reports value, getFieldsCount stops trusting cached children
     * and createChildren adds no members.
     */
    protected boolean isValid = true;
    /**
     * Set first in destroy so a concurrent getFieldsCount stops re-evaluating the symbol or
     * reading register fields of a node being torn down.
     */
    protected boolean destroyPending = false;
    protected boolean userModifiedFlag = false; // often changing data
    /**
     * prevValue and currValue start at Long.MAX_VALUE as an unread sentinel;
     * MdbAbstractField.getValue treats both still holding it as the first read, and isUserModified
     * reports a change whenever the two differ.
     */
    protected long prevValue = Long.MAX_VALUE; // changing data
    protected long currValue = Long.MAX_VALUE; // changing data
    /**
     * Key into MdbWatchManager's previous-value store; set by getUniqueName and, for symbol
     * children, by createChildren as qualified name plus call-stack frame ID.
     */
    protected String u_name = null; // changing data shadows getName
    //
    // used to force refresh of the variable value
    //
    protected boolean requestType = true;
    /**
     * Refresh flags: true makes the next getter fetch from the debugger and clear the flag;
     * propertyChange raises them again on value updates and when the target starts RUNNING.
     */
    protected boolean requestValue = true;
    protected boolean requestAddress = true;
    protected boolean requestResolved = true;
    private boolean refreshFields = false;
    /**
     * When set, getFields discards the current children before calling expandChildren on a
     * dynamically refreshed node.
     */
    boolean pointerTargetChanged = false;
    /**
     * Copy-on-write list: iterators in destroy, emptyFields and expandChildren walk a snapshot, so
     * children added or cleared meanwhile raise no ConcurrentModificationException.
     */
    protected final List<MdbAbstractVariable> fields = new CopyOnWriteArrayList<MdbAbstractVariable>();
    /**
     * Synchronized set; the notify methods copy it under its lock and call listeners outside the
     * lock, so a listener may add or remove listeners during its callback.
     */
    private final Set<PropertyChangeListener> listeners = Collections.synchronizedSet(new HashSet<PropertyChangeListener>());
    private static MPLABLogger m_Logger = MPLABLogger.getLogger("com.microchip.mplab.debugger.mdb");
    final int MAX_BUFF_LEN = 1024;
    /**
     * Scratch buffer shared by every export helper of this instance, including their recursive
     * calls; it is written to the sink when it reaches MAX_BUFF_LEN characters and emptied with
     * setLength(0).
     */
    StringBuilder fieldInfoBuffer = new StringBuilder(MAX_BUFF_LEN);
    /**
     * Twelve spaces used by zeros() as its padding source.
     */
    private static final String ZEROS = "            ";

    /**
     * Symbol-backed constructor; symInfo must be non-null because its formatted integral value is
     * read immediately.
     */
    public MdbAbstractVariable(MdbDebugger debugger, SymbolInfo symInfo) {

        // nothing should take the EDT to happen after this constructor returns
        assert (!SwingUtilities.isEventDispatchThread());

        this.debugger = debugger;
        this.symInfo = symInfo;
        // The initial display text is the symbol's formatted integral value; when the operating
        // system is OS_MAC it first passes through GdbUtils.mackHack, as in the other
        // constructors.
        if (Utilities.getOperatingSystem() == Utilities.OS_MAC) {
            this.value = GdbUtils.mackHack(symInfo.getFormattedIntegralValue());
        } else {
            this.value = symInfo.getFormattedIntegralValue();
        }
    }

    /**
     * Register-backed constructor: setting isRegister routes MemoryType, getFieldsCount,
     * expandChildren and setValue down the register path; regInfo must be non-null for
     * FormatValue.
     */
    public MdbAbstractVariable(MdbDebugger debugger, SFRegister regInfo) {

        // nothing should take the EDT to happen after this constructor returns
        assert (!SwingUtilities.isEventDispatchThread());
        this.debugger = debugger;
        this.regInfo = regInfo;
        this.isRegister = true;
        if (Utilities.getOperatingSystem() == Utilities.OS_MAC) {
            this.value = GdbUtils.mackHack(regInfo.FormatValue());
        } else {
            this.value = regInfo.FormatValue();
        }
    }

    /**
     * Value-only constructor for nodes with neither symbol nor register; it has no
     * event-dispatch-thread assertion, and symInfo and regInfo stay null unless a subclass sets
     * them.
     */
    public MdbAbstractVariable(MdbDebugger debugger, String value) {
        this.debugger = debugger;
        if (Utilities.getOperatingSystem() == Utilities.OS_MAC) {
            this.value = GdbUtils.mackHack(value);
        } else {
            this.value = value;
        }
    }

    /**
     * Returns the stored value as error text only for an invalid node with non-empty value:
     * isValid false and value "bad expr" gives "bad expr", while a valid node or a null or empty
     * value gives "".
     */
    public String getLastErrorMessage() {

        String s = "";

        if (!isValid) {
            if (value != null && !value.isEmpty()) {
                s = value;
            }
        }
        return s;
    }

    protected abstract void selfDestroy();

    public boolean destroyPending() {
        return destroyPending;
    }

    /**
     * Marks the node first, lets the subclass unsubscribe, then recursively destroys each child
     * that is an MdbField; the children stay in fields, unlike emptyFields, which also clears the
     * list.
     */
    public void destroy() {

        destroyPending = true;

        selfDestroy();

        for (MdbAbstractVariable field : fields) {
            if (field instanceof MdbField) {
                (field).destroy();
            }
        }
    }

    /**
     * Builds one event with this node as source and fires it synchronously on the caller's thread
     * to every listener in a snapshot, so listeners changing the set don't disturb the loop.
     */
    public void notifyPropertyChanged(String propName, String oldVal, String newVal) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, propName, oldVal, newVal);
        List<PropertyChangeListener> ls;
        synchronized (listeners) {
            ls = new ArrayList<PropertyChangeListener>(listeners);
        }
        for (PropertyChangeListener l : ls) {
            l.propertyChange(evt);
        }
    }

    /**
     * Same snapshot-and-fire pattern, but only WatchesTreeModel and VariablesTreeModel listeners
     * receive the event; child fields subscribed to this node are skipped.
     */
    public void notifyTreeModelChanged(String propName, String oldVal, String newVal) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, propName, oldVal, newVal);
        List<PropertyChangeListener> ls;
        synchronized (listeners) {
            ls = new ArrayList<PropertyChangeListener>(listeners);
        }
        for (PropertyChangeListener l : ls) {
            if (l instanceof WatchesTreeModel || l instanceof VariablesTreeModel) {
                l.propertyChange(evt); // notify only the tree model
            }
        }
    }

    /**
     * Destroys each child, which unsubscribes it from this node and from the debugger, and then
     * empties the list so the next expandChildren builds fresh children.
     */
    protected void emptyFields() {
        Object field;
        Iterator fieldIterator = fields.iterator();
        while (fieldIterator.hasNext()) {
            field = (MdbAbstractVariable) fieldIterator.next();
            // need a listener here to cleanup listener list ...( only if field is MdbAbstractField)
            if (field instanceof MdbAbstractVariable) {
                ((MdbAbstractVariable) field).destroy();
            }
        }
        fields.clear();
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Maps the backing object's memory kind to a memory class: register kinds file-register,
     * peripheral and NMMR/CPU-register, symbol kinds file-register, program and EEPROM; any other
     * kind is logged at FINE and treated as FileRegisters, and a node with neither object yields
     * null.
     */
    protected Class MemoryType() {
        Class type = null;
        if (isRegister && regInfo != null) {
            switch (regInfo.getMemoryType()) {
                case eFileRegister:
                    type = FileRegisters.class;
                    break;
                case ePeripheral:
                    type = PeripheralMemory.class;
                    break;
                case eNMMR:
                // eNMMR and eCPURegister share the NMMR class.
                case eCPURegister:
                    type = NMMR.class;
                    break;
                default: // other memory types?
                    m_Logger.logp(Level.FINE, "MdbAbstractVariable", "MemoryType()", "Error, Unrecognized memory type for register, type: " + regInfo.getName() + " ," + regInfo.getMemoryType());
                    type = FileRegisters.class; // return some default
                    break;
            }
        } else if (symInfo != null) {
            switch (symInfo.Memory()) {
                case IFILE_REGISTER:
                case FILE_REGISTER:
                    type = FileRegisters.class;
                    break;
                case PROGRAM:
                    type = ProgramMemory.class;
                    break;
                case EEPROM:
                    type = EEData.class;
                    break;
                default: // other memory types
                    m_Logger.logp(Level.FINE, "MdbAbstractVariable", "MemoryType()", "Error, Unrecognized memory type for symbol, type: " + symInfo.Name() + " ," + symInfo.Memory());
                    type = FileRegisters.class; // return some default
                    break;
            }
        }
        return type;
    }

    public abstract Class getMemoryType();

    public abstract String getCharFormattedValue();

    public abstract String getBinaryFormattedValue();

    public abstract String getHexadecimalFormattedValue();

    public abstract String getDecimalFormattedValue();
/**
 * Build a line of CSV output for symbols
 */
    private String buildSymbolCsvAsHorizontalTable(SymbolInfo symbol, String export, boolean name, boolean forceHexFormat) {
        // Appends depth first one comma-terminated entry per leaf to export: names when name is
        // true, otherwise values refreshed from the debugger. For a struct with leaf a and nested
        // member b holding leaf c, names give "a,c," and values something like "1,2,"; a
        // memberless symbol contributes its own single entry.
        String fieldInfo = export;

        if (symbol.getMemberCount() == 0) {
            if (name) {
                fieldInfo += symbol.getViewName() + ",";
            } else {
                // The value is re-read from the debugger before formatting, so the row reflects
                // current target memory rather than the cached value.
                if (debugger != null) debugger.getSymbolValue(symbol);
                // forceHexFormat picks the formatted integral value instead of the view value.
                if (forceHexFormat) {
                    fieldInfo += symbol.getFormattedIntegralValue() + ",";
                } else {
                    fieldInfo += symbol.getViewValue() + ",";
                }
            }
        } else {
            for (SymbolInfo s : symbol.getMembers()) {
                if (name) {
                    if (s.getMemberCount() > 0) {
                        fieldInfo = buildSymbolCsvAsHorizontalTable(s, fieldInfo, name, forceHexFormat);
                    } else {
                        fieldInfo += s.getViewName() + ",";
                    }
                } else {
                    if (s.getMemberCount() > 0) {
                        fieldInfo = buildSymbolCsvAsHorizontalTable(s, fieldInfo, name, forceHexFormat);
                    } else {
                        if (debugger != null) debugger.getSymbolValue(s);
                        if (forceHexFormat) {
                            fieldInfo += s.getFormattedIntegralValue() + ",";
                        } else {
                            fieldInfo += s.getViewValue() + ",";
                        }
                    }
                }
            }
        }
        return fieldInfo;
    }

    /**
     * Writes a char array as a plain string to obj, which must be a BufferedWriter or a Message;
     * anything else returns false with no output. Each leaf element's integral value becomes one
     * char in fieldInfoBuffer, written at MAX_BUFF_LEN and after each array level. A memberless
     * symbol adds nothing, and a non-char aggregate writes nothing but still returns true.
     */
    private boolean outputCharArrayAsHorizontalLiteralString(SymbolInfo symbol, Object obj) throws IOException {

		BufferedWriter bwr = null;
        Message msg = null;

        if (obj instanceof BufferedWriter) {
            bwr = (BufferedWriter) obj;
        } else if (obj instanceof Message) {
            msg = (Message) obj;
        } else { 
            return false;
        }

        if (symbol.getMemberCount() == 0) {
             long val = symbol.getIntegalValue();
             // A zero value triggers one more read through the debugger before it is used.
             if (debugger != null && val == 0) { // this is a hack evaluate symbol again w/ "-data-evaluate-expression."
                 debugger.getSymbolValue(symbol);
                 val = symbol.getIntegalValue();
	         }
            if (fieldInfoBuffer.length() == MAX_BUFF_LEN) {
                if (bwr != null) {
                    bwr.write(fieldInfoBuffer.toString());
                } else if (msg != null) {
                    msg.setMessageString(msg.getMessageString() + fieldInfoBuffer.toString());
                }
                fieldInfoBuffer.setLength(0);
            }
        } else {
            // Only char arrays emit text; a struct or an array of another element type falls
            // through and returns true with nothing written.
            if ( symbol.isChar() && symbol.getMemberCount() != 0) { // array of char
                for (SymbolInfo s : symbol.getMembers()) {
                    // A member with its own members, such as a row of a multi-dimensional char
                    // array, recurses with the same sink and buffer; any throwable from that row
                    // writes a single "?" in its place.
                    if (s.getMemberCount() > 0) {
                        try {
                            if (debugger != null) debugger.getSymbolValue(s);
                            outputCharArrayAsHorizontalLiteralString(s, obj);
                        } catch (Throwable ex) {
                            if (bwr != null) {
                                bwr.write("?");
                            } else if (msg != null) {
                                msg.setMessageString(msg.getMessageString() + "?");
                            }
                        }
                    } else {
                         long val = s.getIntegalValue();
                         // Same single re-read on zero as for the root; a value still zero
                         // afterwards is appended as the NUL character.
                         if (debugger != null && val == 0) { // this is a hack evaluate symbol again w/ "-data-evaluate-expression."
                             debugger.getSymbolValue(s);
                             val = s.getIntegalValue();
                         }
                        try {
                            // The cast keeps the low 16 bits, so 65 and 65601 both become 'A'. The
                            // equality check below works because the buffer grows one char at a
                            // time, so it hits MAX_BUFF_LEN exactly before being written and
                            // reset.
                            fieldInfoBuffer.append((char) val);
                            if (fieldInfoBuffer.length() == MAX_BUFF_LEN) {
                                if (bwr != null) {
                                    bwr.write(fieldInfoBuffer.toString());
                                } else if (msg != null) {
                                    msg.setMessageString(msg.getMessageString() + fieldInfoBuffer.toString());
                                }
                                fieldInfoBuffer.setLength(0);
                            }                            
                        } catch (Throwable ex) {
                            if (bwr != null) {
                                bwr.write("?");
                            } else if (msg != null) {
                                msg.setMessageString(msg.getMessageString() + "?");
                            }                            
                        }
                    }
                }
                // Writes the partial tail after each array level, so nested rows come out in order
                // and the buffer is empty when the outermost call returns.
                if (fieldInfoBuffer.length() != 0) {
                    if (bwr != null) {
                        bwr.write(fieldInfoBuffer.toString());
                    } else if (msg != null) {
                        msg.setMessageString(msg.getMessageString() + fieldInfoBuffer.toString());
                    }
                    fieldInfoBuffer.setLength(0);
                } 
            }
        }
        return true;
    }

    /**
     * Build a line of CSV output for symbols where a record has multiple lines
     */

    private String outputSymbolCsvAsVerticalTable(SymbolInfo symbol, String export, Object obj, boolean forceHexFormat) throws IOException {

		// Writes one "name, value," line per leaf of the symbol tree, ending with the platform
		// line separator; obj is expected to be a BufferedWriter, as the assertion checks. Member
		// lines are written at MAX_BUFF_LEN and at the end of each aggregate level, while a
		// memberless symbol's single line stays in fieldInfoBuffer unless it reached that length.
		BufferedWriter bwr = null;

        if (obj instanceof BufferedWriter) {
            bwr = (BufferedWriter) obj;
        }

        assert bwr != null;

        // Windows hosts get "\r\n", so exported files use the host's line endings.
        String CR = "\n"; // linux and mac
        if (org.openide.util.Utilities.isWindows()) {
            CR = "\r\n";
        }

        if (symbol.getMemberCount() == 0) {
            // A leaf with view name "count" and value "5" produces "count, 5," followed by CR;
            // forceHexFormat swaps in the formatted integral value.
            fieldInfoBuffer.append(symbol.getViewName()).append(", ");
            if (debugger != null) debugger.getSymbolValue(symbol);
            if (forceHexFormat) {
                fieldInfoBuffer.append(symbol.getFormattedIntegralValue()).append(",");
            } else {
                 fieldInfoBuffer.append(symbol.getViewValue()).append(",");
            }
            fieldInfoBuffer.append(CR);
            if (fieldInfoBuffer.length() >= MAX_BUFF_LEN) {
                bwr.write(fieldInfoBuffer.toString());
                fieldInfoBuffer.setLength(0);
            }
        } else {
            for (SymbolInfo s : symbol.getMembers()) {
                if (s.getMemberCount() > 0) {
                    // Nested aggregates recurse into the same fieldInfoBuffer and write their own
                    // lines before this level continues, so lines come out in member order.
                    outputSymbolCsvAsVerticalTable(s, fieldInfoBuffer.toString(), obj, forceHexFormat);
                } else {
                    fieldInfoBuffer.append(s.getViewName()).append(", ");
                    if (debugger != null) debugger.getSymbolValue(s);
                    if (forceHexFormat) {
                        fieldInfoBuffer.append(s.getFormattedIntegralValue()).append(",");
                    } else {
                         fieldInfoBuffer.append(s.getViewValue()).append(",");
                    }
                    fieldInfoBuffer.append(CR);
                    if (fieldInfoBuffer.length() >= MAX_BUFF_LEN) {
                        bwr.write(fieldInfoBuffer.toString());
                        fieldInfoBuffer.setLength(0);
                    }
                }
            }
        // For an aggregate the remaining lines are written and the buffer cleared here, so the
        // returned string is empty; for a memberless symbol the line is still buffered and becomes
        // the return value.
        if (fieldInfoBuffer.length() <= MAX_BUFF_LEN) {
                bwr.write(fieldInfoBuffer.toString());
                fieldInfoBuffer.setLength(0);
            }
        }
        return fieldInfoBuffer.toString();
    }

    /**
     * Build a line of CSV output for registers where a record has multiple lines
     */

    private String outputRegisterCsvAsVerticalTable(SFRegister register, String export, Object obj) throws IOException {

		// Writes register lines to obj as a BufferedWriter: a register without fields gives one
		// "NAME, value" line, otherwise each non-dash field gives "NAME.MNEMONIC, hexvalue". Field
		// data comes from regInfo and names from register; outputCSVExportDataVertical passes
		// regInfo itself as register.
		BufferedWriter bwr = null;

        if (obj instanceof BufferedWriter) {
            bwr = (BufferedWriter) obj;
        }
        String CR = "\n"; // linux and mac
        if (org.openide.util.Utilities.isWindows()) {
            CR = "\r\n";
        }
        if (register.getFieldCount() == 0) {
            fieldInfoBuffer.append(register.getName()).append(", ");
            fieldInfoBuffer.append(register.FormatValue()).append(CR);
        } else {
            Vector<SFRField> vect = regInfo.getFields();
            if (vect != null && vect.size() > 0) {
                // The field vector is walked from its last element to its first, so lines appear
                // in reverse vector order, the same order createChildren uses for child nodes.
                ListIterator<SFRField> it = vect.listIterator(vect.size());
                while (it.hasPrevious()) {
                    SFRField fld = it.previous();
                    if (fld != null) {
                        if (!fld.isDash()) {
                            fieldInfoBuffer.append(register.getName()).append(".").append(fld.getMnemonic()).append(", ");
                            fieldInfoBuffer.append(register.getHexFieldValue(fld)).append(CR);
                            if (fieldInfoBuffer.length() >= MAX_BUFF_LEN) {
                                bwr.write(fieldInfoBuffer.toString());
                                fieldInfoBuffer.setLength(0);
                            }
                        }
                    }
                }
            }
        }
        // Writes whatever remains and clears the buffer, so the return value is empty unless the
        // buffer held more than MAX_BUFF_LEN characters.
        if (fieldInfoBuffer.length() <= MAX_BUFF_LEN) {
                bwr.write(fieldInfoBuffer.toString());
                fieldInfoBuffer.setLength(0);
        }
        return fieldInfoBuffer.toString();
    }

    /**
     * Entry point for vertical CSV export: a register is re-read from the target before its lines
     * are produced, symbol leaves are re-read one by one inside the helper, and a node with
     * neither yields "".
     */
    public String outputCSVExportDataVertical(boolean forceHexFormat, Object obj) throws IOException {
        String export = "";
        if (isRegister) {
            debugger.readSFRValue(regInfo); // make sure we refresh the value.
            export = outputRegisterCsvAsVerticalTable(regInfo, export, obj);
        } else if (symInfo != null) {
            export = outputSymbolCsvAsVerticalTable(symInfo, export, obj, forceHexFormat);
        }
        return export;
    }
    
    /**
     * Literal-string export of this node's symbol to a file writer; false when the node has no
     * symbol.
     */
    public boolean exportLiteralStringDataToFile(BufferedWriter bwr) throws IOException {
        
        if (symInfo != null) {
            return outputCharArrayAsHorizontalLiteralString(symInfo, bwr);
        }
        return false;
    }

		/**
		 * Same export into the Message, whose text is extended in place by concatenation.
		 */
		public boolean exportLiteralStringDataToOutputWindow(Message msg) throws IOException {
				
				if (symInfo != null) {
						return outputCharArrayAsHorizontalLiteralString(symInfo, msg);
				}
				return false;
		}

    /**
     * Writes only while a debugger exists and reports stopped; otherwise the call does nothing. A
     * register is written, compared, re-read and its children rebuilt with per-field change flags;
     * a symbol fires "var_value" only when updateSymbolValue reports success.
     */
    @Override
    public void setValue(String value) {
        if (debugger != null && debugger.isStopped()) {
            if (isRegister) {
                if (regInfo != null) {
                    debugger.writeSFRValue(regInfo, value);
                    // The node counts as user-modified when the register's previous and current
                    // values differ after the write.
                    userModifiedFlag = regInfo.getPreviousValue() != regInfo.getCurrentValue(); // delta
                    // The snapshot is taken before readSFRValue, so the rebuilt children get the
                    // change flags as they stood right after the write.
                    ArrayList<SFRField> modifiedFields = regInfo.cloneFields(); // deep copy
                    debugger.readSFRValue(regInfo);
                    setModifiedRegValue(regInfo.FormatValue(), modifiedFields);
                    notifyPropertyChanged("var_value", null, value);
                }
            } else if (symInfo != null) {
                if (debugger.updateSymbolValue(symInfo, value)) {
                    notifyPropertyChanged("var_value", null, value);
                }
            }
        }
    }

    /**
     * Derives the fundamental type from the base of the symbol's type code; register and
     * value-only nodes report ST_UNRECOGNIZED.
     */
    public SymbolType.eFundamentalType getFundamentalType() {
        if (symInfo != null) {
            return SymbolType.eFundamentalType.get(SymbolType.BaseType(symInfo.getSymbolInfo().Type()));
        } else {
            return SymbolType.eFundamentalType.ST_UNRECOGNIZED;
        }
    }

    /**
     * Replaces the value under this node's lock and rebuilds children from scratch only if they
     * were already built; an empty new value leaves the node without children. Resetting
     * derefValue to null makes isPointer treat a pointer as not dereferenced again.
     */
    private synchronized void setModifiedValue(String value) {
        String oldVal = this.value;
        this.value = value;
        if (fields.size() > 0) {
            emptyFields();
            derefValue = null;
            if (value.length() > 0) {
                expandChildren();
            }
        }
        notifyPropertyChanged("var_value", oldVal, value);
    }

    /**
     * Register counterpart of setModifiedValue: children are rebuilt from modfields so each keeps
     * its user-modified flag, and MdbWatchVariable nodes get a "watchesTableNodeUpdate" event
     * instead of "var_value".
     */
    private synchronized void setModifiedRegValue(String value, ArrayList<SFRField> modfields) {
        String oldVal = this.value;
        this.value = value;
        if (fields.size() > 0) {
            emptyFields();
            derefValue = null;
            if (value.length() > 0) {
                expandModifiedRegChildren(regInfo, modfields);
            }
        }
        // for change in register fields
        if (this instanceof MdbWatchVariable) {
            notifyPropertyChanged("watchesTableNodeUpdate", oldVal, value);
        } else {
            notifyPropertyChanged("var_value", oldVal, value);
        }
    }

    /**
     * Child count for the tree view: 0 without a debugger; the cached size for a valid node with
     * built children; the register's field count unless destroyed; for a symbol, re-evaluated by
     * name if missing, its member count, or the fixed count 128 for a memberless symbol that is
     * not a leaf or is a resolvable linked-list pointer, else 0.
     */
    public int getFieldsCount() {

        //
        // this routine is called on the EDT.
        //
        if (debugger == null) {
            return 0;
        }

        if (fields.size() > 0 && isValid) { // fields are already cached
            return fields.size();
        }

        if (isRegister) {
            if (regInfo != null && !destroyPending) {
                return regInfo.getFieldCount();
            }
        } else {
            //
            // comming through this branch causes a lot of contention requesting memory on the EDT
            //   symbolInfo must have non-null name in order to re-evalute itself
            //
            if (symInfo == null && !destroyPending) {
                symInfo = debugger != null ? debugger.evaluateSymbolInfo(getName(), false /* bypass cache */) : null;
            }

            if (symInfo != null) {
                int count = symInfo.getMemberCount();
                if (count != 0) {
                    return count;
                } else if (!symInfo.isLeafItem() || symInfo.isResolvableLinkedListPointer()) {
                    return 128;
                }
            }
        }
        return 0;
    }

    /**
     * True only for a symbol that reports itself as a dynamic expression; dynamicRefreshRequired
     * uses it to re-run expandChildren on each getFields.
     */
    protected boolean isDynamicExpression() {
        if (symInfo != null) {
            return symInfo.isDynamicExpression();
        } else {
            return false;
        }
    }

    /**
     * Static scope means the symbol's class equals SC_STAT; register nodes report false.
     */
    protected boolean isStaticScope() {
        if (!isRegister && symInfo != null) {
            return (symInfo.Class() == SymbolType.eSymbolClasses.SC_STAT.value());
        }
        return false;
    }

    /**
     * Local scope covers exactly the five symbol classes listed below; any other class, or a
     * register node, is not local.
     */
    protected boolean isLocalScope() {
        if (!isRegister && symInfo != null) {
            switch (SymbolType.eSymbolClasses.get((int) symInfo.Class())) {
                case SC_AUTO:
                case SC_ARG:
                case SC_AUTOARG:
                case SC_MOC:
                case SC_ARTIFICIAL:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * True only while derefValue is null: a pointer with "*" has been dereferenced and reports
     * false, as does one with the base constructors' "". An MdbAbstractField pointer starts true
     * and turns false after an "expression" event beginning with "*".
     */
    protected boolean isPointer() {
        if (symInfo != null && symInfo.isPointer()) {
            if (derefValue == null) {
                return true;
            }
            if (derefValue.contains("*")) {
                return false; // we have dereferenced object
            }
        }
        return false;
    }

    /**
     * Same rule as isPointer, applied to pointer-to-pointer symbols.
     */
    protected boolean isPointerPointer() {
        if (symInfo != null && symInfo.isPointerPointer()) {
            if (derefValue == null) {
                return true;
            }
            if (derefValue.contains("*")) {
                return false; // we have dereferenced object
            }
        }
        return false;
    }

    /**
     * Checks that value shows a positive hex address. "(int *) 0x1f" finds "*) 0x", parses "1f" as
     * 31 and returns true; "(int * const) 0x20" skips the 11 characters of "* const) 0x" instead;
     * a bare "0x0" parses to 0 and gives false. Trailing text after the digits or any other shape
     * makes parsing fail or no marker match, giving false.
     */
    private boolean isValidPointerAddress() {
        int pos1;
        String frag = "";

        if (value != null) {
            if (value.length() > 0 && value.charAt(0) == '(') {
                pos1 = value.indexOf("*) 0x");
                if (pos1 == -1) {
                    pos1 = value.indexOf("* const) 0x"); // look for is a const
                    if (pos1 != -1) {
                        frag = value.substring(pos1 + 11);
                    }
                } else {
                    frag = value.substring(pos1 + 5);
                }
                if (pos1 != -1) { // does the string contain a valid 0xnnnnn?
                    try {
                        long i = Long.parseLong(frag, 16);
                        return i > 0;
                    } catch (NumberFormatException ex) {
                        return false;
                    }
                }
            } else if (value.startsWith("0x")) {
                try {
                    long i = Long.parseLong(value.substring(2), 16);
                    return i > 0;
                } catch (NumberFormatException ex) {
                    return false;
                }
            }
        }
        return false;
    }

    public abstract boolean dynamicRefreshRequired();

    /**
     * Returns children for display: dynamic nodes call expandChildren on every request, clearing
     * first if the pointer target changed; nodes with neither symbol nor register lose their
     * children; others expand only while the list is empty.
     */
    public MdbField[] getFields() {

        if (dynamicRefreshRequired()) {
            if (pointerTargetChanged) {
                fields.clear(); // get rid of current children
            }
            expandChildren();
        } else if (!isResolvedAndValid()) {
            fields.clear();
        } else if (fields.isEmpty()) {
            expandChildren();
        }

        return fields.toArray(new MdbField[fields.size()]);
    }

    /**
     * Equality is identity: Object's equals is used after the type check and hashCode matches it;
     * both are final, so two nodes showing the same expression stay distinct.
     */
    @Override
    public final boolean equals(Object o) {
        return o instanceof MdbAbstractVariable && super.equals(o);
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    /**
     * Looks up the current engine's debugger and stores it in the debugger field as a side effect;
     * with no current engine it returns null and leaves the field unchanged.
     */
    protected final MdbDebugger getDebugger() {
        DebuggerEngine currentEngine = DebuggerManager.getDebuggerManager().getCurrentEngine();
        if (currentEngine == null) {
            return null;
        }
        debugger = currentEngine.lookupFirst(null, MdbDebugger.class);
        return debugger;
    }

    /**
     * True only when a current debugger exists and is not stopped.
     */
    protected final boolean isDebugging() {
        MdbDebugger dbg = getDebugger();
        if (dbg != null) {
            return !dbg.isStopped();
        }
        return false;
    }

    /**
     * Builds children from the register or symbol the first time; when children exist it keeps
     * them and only copies each symbol child's previous integral value into prevValue. Returns
     * whether any children exist afterwards; synchronized like setModifiedValue, which calls this
     * while holding the same lock.
     */
    public synchronized boolean expandChildren() {

        if (fields.isEmpty()) {
            if (this.isRegister) {
                if (regInfo != null) {
                    createChildren(regInfo);
                }
            } else {
                if (symInfo != null) {
                    createChildren(symInfo);
                }
            }
        } else { // fields is not empty
            for (MdbAbstractVariable field : fields) {
                if (field.symInfo != null) {
                    field.prevValue = field.symInfo.getPrevIntegalValue();
                }
            }
        }
        return fields.size() > 0;
    }

    /**
     * Walks the live field vector and the modfields snapshot backwards in lockstep; modfields must
     * match the vector in length and order, or previous() throws NoSuchElementException. Dash
     * fields still advance the snapshot iterator, keeping both aligned, and each new child takes
     * its userModifiedFlag from the matching snapshot entry.
     */
    private void expandModifiedRegChildren(SFRegister regInfo, ArrayList<SFRField> modfields) {
        Vector<SFRField> vect = regInfo.getFields();
        if (vect != null && vect.size() > 0) {
            ListIterator<SFRField> it = vect.listIterator(vect.size());
            ListIterator<SFRField> itmod = modfields.listIterator(modfields.size());
            while (it.hasPrevious()) {
                SFRField fld = it.previous();
                SFRField modfld = itmod.previous();
                if (fld != null) {
                    if (!fld.isDash()) {
                        MdbAbstractRegisterField reg = new MdbAbstractRegisterField(this, fld);
                        reg.userModifiedFlag = modfld.valueChanged();
                        fields.add(reg);
                    }
                }
            }
        }
    }

    /**
     * Adds one register-field child per non-null, non-dash field, iterating from the vector's end
     * so child order is reversed relative to it.
     */
    private void createChildren(SFRegister regInfo) {
        Vector<SFRField> vect = regInfo.getFields();
        if (vect != null && vect.size() > 0) {
            ListIterator<SFRField> it = vect.listIterator(vect.size());
            while (it.hasPrevious()) {
                SFRField fld = it.previous();
                if (fld != null) {
                    if (!fld.isDash()) {
                        fields.add(new MdbAbstractRegisterField(this, fld));
                    }
                }
            }
        }
    }

    /**
     * Adds one child per member of the symbol, or, for a resolvable linked-list pointer, of the
     * struct returned by evaluateStructPointerMember. Each child's u_name is its qualified name
     * plus the current frame ID, so the same name in different frames keeps separate value
     * history, and its prevValue is seeded from MdbWatchManager.
     */
    private void createChildren(SymbolInfo symInfo) {

        // Build a list of MdbAbstractField children.
        // Where children are multi-dimensional arrays, we need to  
        // create those children eagerly, otherwise they run forever.

        MdbAbstractField field;
        if (symInfo != null) {

            SymbolInfo SymbolObjectAlias = symInfo; // SymbolInfo
            String frameID = "";

            MdbCallStackFrame mdbcsf = debugger.getCurrentCallStackFrame();
            if (mdbcsf != null) {
                frameID = mdbcsf.getUniqueFrameID();
            }

            if (symInfo.isResolvableLinkedListPointer()) {
                SymbolObjectAlias = debugger.evaluateStructPointerMember(symInfo);
            }

            if (SymbolObjectAlias != null) {
                for (SymbolInfo symDimX : SymbolObjectAlias.getMembers()) {
                    // isValid is checked per member, so invalidating the node mid-loop stops
                    // further children from being added.
                    if (isValid) {
                        field = new MdbAbstractField(this, symDimX);
                        field.u_name = symDimX.getQualifiedName() + frameID;
                        field.prevValue = MdbWatchManager.getDefault().getPreviousVariableValue(field.u_name);
                        fields.add(field);
                    }
                }
            }
        }
    }

    /**
     * Counts decimal digits: 7 gives 1, 10 gives 2, 12345 gives 5; zero and negative inputs give 1
     * because the first division leaves no positive value.
     */
    private static int log10(int n) {
        int l = 1;
        while ((n /= 10) > 0) {
            l++;
        }
        return l;
    }

    /**
     * Returns n spaces: a prefix of ZEROS when n is below 12, otherwise ZEROS extended one space
     * at a time, so 5 gives five spaces and 15 gives fifteen. A negative n makes substring throw
     * StringIndexOutOfBoundsException.
     */
    static String zeros(int n) {
        if (n < ZEROS.length()) {
            return ZEROS.substring(0, n);
        }
        // pad with single spaces until the requested length is reached
        String z;
        for (z = ZEROS; z.length() < n; z += " ");
        return z;
    }

    /**
     * Null listeners and ones already present are ignored, which lets fields pass
     * getTreeListener's possibly null result straight in.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * Returns the first WatchesTreeModel among the listeners, or null when none is registered;
     * child fields use it to put the tree model on themselves.
     */
    public PropertyChangeListener getTreeListener() {
        for (PropertyChangeListener obj : listeners) {
            if (obj instanceof WatchesTreeModel) {
                return obj;
            }
        }
        return null;
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        listeners.remove(l);
    }

    /**
     * Drops every listener, child fields included, so they no longer hear value or format events
     * from this node.
     */
    public void removeAllPropertyChangeListeners() {
        listeners.clear();
    }

    /**
     * Handles "valueChanged" or "var_value" events whose new value is a variable: when it is this
     * node, or another node with the same full name, a field is refreshed on the default
     * RequestProcessor thread, while a plain variable copies the other node's value at once
     * through setModifiedValue.
     */
    public void onValueChange(PropertyChangeEvent ev) {
        if (ev.getPropertyName().equals("valueChanged") || PROP_VALUE_UPDATE.equals(ev.getPropertyName())) {
            assert (ev.getNewValue() instanceof MdbAbstractVariable);
            final MdbAbstractVariable av = (MdbAbstractVariable) ev.getNewValue();
            if (av != this && av.getFullName().equals(getFullName())) {
                if (av instanceof MdbAbstractField) {
                    RequestProcessor.getDefault().post(new Runnable() {
                        @Override
                        public void run() {
                            updateField((MdbAbstractField) av);
                        }
                    });
                } else { // an autoborrowed field in both views of the same expression
                    setModifiedValue(av.getValue());
                }
            } else if (av == this) {
                if (av instanceof MdbAbstractField) {
                    RequestProcessor.getDefault().post(new Runnable() {
                        @Override
                        public void run() {
                            updateField((MdbAbstractField) av);
                        }
                    });
                } else {
                    setModifiedValue(av.getValue());
                }
            }
        }
    }

    /**
     * Re-reads the field from the debugger, then fires "watchesTableNodeUpdate" with the old and
     * new text on the field when it has children and on its top-level ancestor.
     */
    private void updateField(MdbAbstractField field) {
        String oldVal = field.value;
        field.getValue(true);
        if (field.getFieldsCount() > 0) {
            field.notifyPropertyChanged("watchesTableNodeUpdate", oldVal, field.value);
        }
        if (field.getAncestor() != null) {
            field.getAncestor().notifyPropertyChanged("watchesTableNodeUpdate", oldVal, field.value);
        }
    }

    /**
     * Text form is the full name without base-class segments.
     */
    @Override
    public String toString() {
        return getFullName(false);
    }

    /**
     * True when the text parses as a decimal long: "42" and "-7" pass, "0x2A" and "" fail.
     */
    private boolean isNumber(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * Inclusive range check on a decimal long: "255" in 0..255 is true, "256" is false, and
     * unparsable text is false.
     */
    private boolean isNumberInRange(String value, long low, long high) {
        long val;
        try {
            val = Long.parseLong(value);
            return val >= low && val <= high;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    public String getFullName() {
        return getFullName(false);
    }

    /**
     * Fields compose a dotted or arrow expression from their parents; other nodes use their own
     * name.
     */
    public String getFullName(boolean showBase) {
        if (this instanceof MdbAbstractField) {
            return ((MdbAbstractField) this).getFullName(showBase);
        } else {
            return getName();
        }
    }

    /**
     * Reads the stored format for QualifiedName, falling back to the hex format's value when
     * nothing is stored; eFmtDefault is returned only if the preferences node lookup yields null.
     */
    public CommonEnumerations.eNumericFormat getNumericDisplayFormat(String QualifiedName) {
        Preferences preferences = NbPreferences.forModule(MdbAbstractVariable.class).node(PREFERENCES_FORMAT);
        if (preferences != null) {
            return CommonEnumerations.eNumericFormat.get(preferences.get(QualifiedName, CommonEnumerations.eNumericFormat.eFmtHex.value()));
        } else {
            return CommonEnumerations.eNumericFormat.eFmtDefault;
        }
    }

    /**
     * Format of this node: the register's or symbol's own view format, hex for a register node
     * without register info, eFmtDefault when neither is present.
     */
    public CommonEnumerations.eNumericFormat getNumericDisplayFormat() {
        if (isRegister) {
            if (regInfo != null) {
                return regInfo.getViewFormat();
            } else {
                return CommonEnumerations.eNumericFormat.eFmtHex;
            }
        } else if (symInfo != null) {
            return symInfo.getViewFormat();
        } else {
            return CommonEnumerations.eNumericFormat.eFmtDefault;
        }
    }

    /**
     * Stores the format on the backing register or symbol; a node with neither ignores the call.
     */
    public void setNumericDisplayFormat(CommonEnumerations.eNumericFormat format) {
        if (isRegister) {
            if (regInfo != null) {
                regInfo.setViewFormat(format);
            }
        } else if (symInfo != null) {
            symInfo.setViewFormat(format, true);
        }
    }

    /**
     * Byte length of the symbol; 0 for register nodes and nodes without a symbol.
     */
    public int getUserDefinedSize() { 
        if (!isRegister && symInfo != null) {
            return symInfo.ByteLength();
        } 
        return 0;
    }
    
    /**
     * Passes the size to the symbol for symbol nodes; the result is false in every case.
     */
    public boolean setUserDefinedSize(int size) { 
        if (!isRegister && symInfo != null) {
            symInfo.setUserDefinedSize(size);
        }
        return false;
    }
    
    /**
     * True for a non-register symbol that is both an array and of char type;
     * MdbAbstractField.setValue uses it to refresh the ancestor when one element changes.
     */
    public boolean isCharArray() {
        return !isRegister && symInfo != null && symInfo.isArray() && symInfo.isChar(); // is an array AND an array of char is array root has no member     
    }

    public boolean isRegister() {
        return isRegister;
    }

    /**
     * A node counts as resolved when either backing object exists; getFields drops the children of
     * unresolved nodes.
     */
    public boolean isResolvedAndValid() {
        return (symInfo != null || regInfo != null);
    }

    public abstract String getValue(boolean refreshFirst);

    public abstract long getResolvedAddress();

    public boolean isPointerType() {
        return !isRegister && symInfo != null && symInfo.isPointer();
    }

    /**
     * True for a pointer symbol whose pointed-to child is marked not visible.
     */
    public boolean hasHiddenPointerMember() {
        return !isRegister && symInfo != null && symInfo.isPointer() && !symInfo.getPointerChildVisibility(); // for pointers to arrays
    }

    /**
     * For a symbol with exactly one member returns that member; otherwise returns the symbol
     * itself, which is null for register and value-only nodes.
     */
    public SymbolInfo getPointerMember() {
        if (symInfo != null && symInfo.getMemberCount() == 1) {
            return symInfo.getMembers().iterator().next();
        } else {
            return symInfo;
        }
    }

    /**
     * Non-pointer nodes give the symbol's address, else the register's address, else 0. For a
     * pointer the first member is re-read and its integral value returned; a pointer symbol
     * without members returns its own re-read integral value.
     */
    public long getResolvedPointerMemberAddress() {

        if (isRegister || symInfo == null || !symInfo.isPointer()) {
            return symInfo != null ? symInfo.Address() : (regInfo != null ? regInfo.getAddress() : 0);
        }

        // The loop returns during its first pass, so only the first member is read.
        for (SymbolInfo child : symInfo.getMembers()) { // should be only one
            if (debugger != null) debugger.getSymbolValue(child);
            return child.getIntegalValue();
        }
        if (debugger != null) debugger.getSymbolValue(symInfo);
        return symInfo.getIntegalValue(); // user watched a pointer variable
    }

    /**
     * A variable in a watch window or watch struct if it's a pointer or a
     * parent of one
     */
    public static class MdbAbstractField extends MdbAbstractVariable implements MdbField, PropertyChangeListener {

        /**
         * Symbol child node; it hears value and format events from its parent and the debugger's
         * "state" property, and caches type and value text until a refresh flag asks for a new
         * read.
         */
        private MdbAbstractVariable parent;
        private String qualifiedName, name, type, address;

        //
        // only used in the context of watches, on the EDT
        // keep track of the fields previous value to determine "user modified" state
        //
        public long lPrevValue = 0L; // field is 64 bits

        /**
         * Builds a child from a member symbol, taking long and short display names and the type
         * from it; derefValue is set to null so a pointer member starts as not dereferenced.
         */
        public MdbAbstractField(MdbAbstractVariable parent, SymbolInfo symInfo) {

            super(parent.debugger, symInfo);

            // symInfo.GetViewFormat can be used but must be set to
            // something if interested. Otherwise views default to:
            // [local variables] default SYMBOL
            // [auto variables] default SYMBOL
            // [watches] default ASCII

            qualifiedName = symInfo.getViewName();
            name = symInfo.getUnQualifiedViewName();

            type = symInfo.getViewType();
            this.parent = parent;

            derefValue = null; // SymbolInfo only

            // Three subscriptions: to the parent's events, the parent's tree model onto this node
            // (nothing if the parent has none), and the debugger "state" property; selfDestroy
            // removes the first and last.
            parent.addPropertyChangeListener(this);
            addPropertyChangeListener(parent.getTreeListener());

            parent.debugger.addPropertyChangeListener("state", this);
        }

        /**
         * Builds a child from a literal name, type and value with no symbol; the name doubles as
         * the qualified name and must not be null.
         */
        public MdbAbstractField(MdbAbstractVariable parent, String name, String type, String value) {

            super(parent.debugger, value);

            // Eliminate anonymous union
            assert name != null : "AbstractField with null name";

            this.qualifiedName = name;
            

            this.name = name;
            this.type = type;
            this.parent = parent;

            derefValue = null; // SymbolInfo only

            // changes due to not useing stratified tables
            if (Utilities.getOperatingSystem() == Utilities.OS_MAC) {
                this.value = GdbUtils.mackHack(value);
            } else {
                this.value = value;
            }

            parent.addPropertyChangeListener(this);
            addPropertyChangeListener(parent.getTreeListener());
            parent.debugger.addPropertyChangeListener("state", this);
        }

        /**
         * Climbs through field parents to the first node that is not an MdbAbstractField.
         */
        protected MdbAbstractVariable getAncestor() {
            if (parent instanceof MdbAbstractField) {
                return ((MdbAbstractField) parent).getAncestor();
            }
            return parent;
        }

        protected MdbAbstractVariable getImmediateAncestor() {
            return parent;
        }

        public boolean isStatic() {
            // For now assume all class variables are not static, that's OK
            // and won't fail, just false positive for that one column.
            return false;
        }

        @Override
        public Class getMemoryType() {
            return super.MemoryType();
        }

        /**
         * Returns the cached type, re-reading it from the symbol only after requestType was
         * raised; a node without a symbol keeps the type it was built with.
         */
        @Override
        public String getType() {
            synchronized (this) {
                if (requestType) {
                    requestType = false;
                    type = symInfo != null ? symInfo.getViewType() : type;
                }
                return type;
            }
        }

        /**
         * Uses the symbol's base type directly rather than deriving it from the type code as the
         * base class does.
         */
        @Override
        public SymbolType.eFundamentalType getFundamentalType() {
            if (symInfo != null) {
                return SymbolType.eFundamentalType.get(symInfo.getBaseType());
            } else {
                return SymbolType.eFundamentalType.ST_UNRECOGNIZED;
            }
        }

        /**
         * Short or qualified name according to the global WatchFieldNameVerbosityButton setting,
         * which also drives getDisplayName.
         */
        @Override
        public String getName() {
            if (WatchFieldNameVerbosityButton.isShowShortWatchFieldNames() == true) {
                return name;
            }
            else {
                return qualifiedName;
            }
        }

        /**
         * HTML display name, black while the debugger is stopped or absent and gray while it runs.
         */
        @Override
        public String getDisplayName() {
            String retName;

            if (WatchFieldNameVerbosityButton.isShowShortWatchFieldNames() == true) {
                retName = name;
            }
            else {
                retName = qualifiedName;
            }
            
            Color dispColor = Color.black;

            if (this.debugger != null && !this.debugger.isStopped()) {
                dispColor = Color.gray;
            }

            String meText = BoldVariablesTableModelFilterFirst.toHTML(retName, false, false, dispColor);

            return meText;
        }

        /**
         * refreshFirst only raises requestValue; the read itself happens in getValue.
         */
        @Override
        public String getValue(boolean refreshFirst) {
            if (refreshFirst) {
                requestValue = true;
            }
            return getValue();
        }

        /**
         * Runs a pending refresh first. Root-level char or unsigned char arrays return their view
         * value as a whole; leaves, pointers and pointer-like objects are formatted as ASCII by
         * the debugger; other aggregates give "".
         */
        @Override
        public String getCharFormattedValue() {
            if (requestValue) {
                getValue();
            }
            if (debugger != null && symInfo != null) {
                if (symInfo.isArray() && symInfo.isRootLevelSymbol()  && (symInfo.getBaseType() == SymbolType.eFundamentalType.ST_CHAR.value()  || symInfo.getBaseType() == SymbolType.eFundamentalType.ST_UCHAR.value())) {
                             return symInfo.getViewValue();
                } else if (symInfo.getMemberCount() == 0 || symInfo.isPointer() || symInfo.isPointerLikeObject()) {
                    return debugger.getFormattedValueString(symInfo, CommonEnumerations.eNumericFormat.eFmtAscii);
                } 
            }
            return "";
        }

        /**
         * Binary, hex and decimal variants format only leaves, pointers and pointer-like objects;
         * aggregates and nodes without debugger or symbol give "".
         */
        @Override
        public String getBinaryFormattedValue() {
            if (requestValue) {
                getValue();
            }
            if (debugger != null && symInfo != null && (symInfo.getMemberCount() == 0 || symInfo.isPointer() || symInfo.isPointerLikeObject())) {
                return debugger.getFormattedValueString(symInfo, CommonEnumerations.eNumericFormat.eFmtBin);
            } else {
                return "";
            }
        }

        @Override
        public String getHexadecimalFormattedValue() {
            if (requestValue) {
                getValue();
            }
            if (debugger != null && symInfo != null && (symInfo.getMemberCount() == 0 || symInfo.isPointer() || symInfo.isPointerLikeObject())) {
                return debugger.getFormattedValueString(symInfo, CommonEnumerations.eNumericFormat.eFmtHex);
            } else {
                return "";
            }
        }

        @Override
        public String getDecimalFormattedValue() {
            if (requestValue) {
                getValue();
            }
            if (debugger != null && symInfo != null && (symInfo.getMemberCount() == 0 || symInfo.isPointer() || symInfo.isPointerLikeObject())) {
                return debugger.getFormattedValueString(symInfo, CommonEnumerations.eNumericFormat.eFmtDec);
            } else {
                return "";
            }
        }

        /**
         * Reads under this node's lock. With requestValue raised it fetches from the debugger with
         * unions resolved and updates history: currValue gets the new integral value, prevValue
         * the value MdbWatchManager held for u_name, which then stores currValue. Reads of 5 then
         * 7 leave prev 5 and cur 7, so isUserModified reports true.
         */
        @Override
        public String getValue() {

            synchronized (this) {

                String oldVal = value;

                if (requestValue) {

                    value = debugger != null ? debugger.getSymbolValue(symInfo, true) : ""; // true means resolve unions (it will fail otherwise, in some cases)

                    // figure out if user has modified this value or not (changing data)

                    try {
                        // Both values still at the sentinel means nothing was read yet; prevValue
                        // is then forced to currValue so a first display never shows as modified.
                        boolean firstRead = prevValue == Long.MAX_VALUE && currValue == Long.MAX_VALUE;

                        currValue = symInfo.getIntegalValue();
                        if (u_name != null && !u_name.isEmpty()) {
                            prevValue = MdbWatchManager.getDefault().getPreviousVariableValue(u_name);
                            MdbWatchManager.getDefault().setPreviousVariableValue(u_name, currValue);
                        }

                        if (firstRead) {
                            prevValue = currValue;
                        }

                    } catch (NumberFormatException ex) {
                        // A non-numeric value resets both to the sentinel, so isUserModified
                        // reports false.
                        currValue = Long.MAX_VALUE;
                        prevValue = Long.MAX_VALUE;
                    }
                    requestValue = false;

                } else if (symInfo.isEnum() && (symInfo.Class() == SymbolType.eSymbolClasses.SC_MOS.value() || symInfo.Class() == SymbolType.eSymbolClasses.SC_MOU.value() || symInfo.Class() == SymbolType.eSymbolClasses.SC_MOC.value())) {
                    // enum members keep their current value
                } else {
                    // Without a pending refresh, enum members of class SC_MOS, SC_MOU or SC_MOC
                    // keep their cached text; every other symbol copies its view value without
                    // asking the debugger.
                    value = symInfo.getViewValue();
                }
                return value;
            }
        }

        /**
         * Enum members have no address and show ""; others show "0x" plus uppercase hex, so
         * address 418 gives "0x1A2".
         */
        @Override
        public String getAddress() {
            synchronized (this) {
                if (symInfo.isEnumMember()) {
                    address = "";
                } else {
                    address = "0x" + (symInfo != null ? Long.toHexString(symInfo.Address()).toUpperCase() : "0");
                }
                return address;
            }
        }

        /**
         * The resolved address comes from the parent chain; 0 without a parent or debugger.
         */
        @Override
        public long getResolvedAddress() {
            if (parent != null && debugger != null) {
                return parent.getResolvedAddress();
            }
            return 0;
        }

        /**
         * Builds a C-style expression from the parent's full name: parent "s" and name "a" give
         * "s.a"; pointer parent "p" with member "next" gives "p->next"; a simple-pointer parent
         * "p" with name "*p" gives "*p"; a top-level parent "*q" becomes "(*q)"; element name
         * "arr[3]" replaces the last dotted part of "s.arr", giving "s.arr[3]"; an empty name
         * keeps the parent name.
         */
        @Override
        public String getFullName(boolean showBaseClass) {

            String fullname;
            String pname;

            if (parent instanceof MdbAbstractField) { // we could have any number of stages here for aggregates
                pname = ((MdbAbstractField) parent).getFullName(showBaseClass);
            } else {
                pname = parent.getName(); // this is aquired asyncronously, may want to make it atomic??
                if (pname.startsWith("*")) {
                    pname = '(' + pname + ')';
                }
            }

            // The base-class pseudo member adds ".<type>" only when showBaseClass is set, so
            // parent "obj" with type "Base" gives "obj.<Base>"; otherwise the parent name stands
            // for it.
            if (name.equals(NbBundle.getMessage(MdbAbstractVariable.class, "LBL_BaseClass"))) { // little bit of a hack
                if (showBaseClass) {
                    fullname = pname + ".<" + type + ">";
                } else {
                    fullname = pname;     // already done
                }
            } else if (name.indexOf('[') != -1) {
                // precedes array field with name
                int pos;
                if ((pos = pname.lastIndexOf('.')) != -1) {
                    fullname = pname.substring(0, pos) + '.' + name;
                } else {
                    fullname = name;
                }
            } else if (GdbUtils.isSimplePointer(parent.getType()) && name.startsWith("*")) {
                fullname = '*' + pname;
            } else if (GdbUtils.isPointer(parent.getType())) {
                fullname = pname + "->" + name;
            } else if (name.length() > 0) {
                fullname = pname + '.' + name;
            } else {
                fullname = pname; // Anonymous union/class/structure
            }
            return fullname;
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }

        @Override
        public void setType(String Type) {
            this.type = Type;
        }

        /**
         * Ignores a value equal to the cached text; otherwise writes through the debugger, marks
         * this node for re-read and notifies tree models only. When the top-level ancestor is a
         * char array, it too is marked for re-read and its tree models are told.
         */
        @Override
        public void setValue(String value) {
            if (value.equals(this.value)) {
                return; // no change
            }
            if (symInfo != null && debugger != null) {
                debugger.updateSymbolValue(symInfo, value);
                requestValue = true;
                if (getAncestor().isCharArray()) {
                    getAncestor().requestValue = true;
                    getAncestor().notifyTreeModelChanged(PROP_VALUE_UPDATE, null, value);
                }
                notifyTreeModelChanged(PROP_VALUE_UPDATE, null, value);
            }
        }

        /**
         * Removes the parent and debugger subscriptions made in the constructor; the tree-model
         * listener added on this node stays registered.
         */
        @Override
        protected synchronized void selfDestroy() {
            parent.removePropertyChangeListener(this);
            parent.debugger.removePropertyChangeListener("state", this);
        }

        /**
         * "var_value" marks value and type for re-read; "watchesTableNodeUpdate" does the same and
         * forwards the update to this node's listeners, as does a format change, which refreshes
         * only the value; "expression" toggles dereferenced display; "state" prepares for a run.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String pname = evt.getPropertyName();

            if (pname.equals("valueChanged")) {
                // do nothing
            } else if (PROP_VALUE_UPDATE.equals(pname)) {
                requestValue = true;
                requestType = true;
            } else if ("watchesTableNodeUpdate".equals(pname)) {
                requestValue = true;
                requestType = true;
                notifyPropertyChanged("watchesTableNodeUpdate", null, null);
            } else if (pname.equals("watchesTableValueFormatUpdate")) {
                requestValue = true;
                notifyPropertyChanged("watchesTableNodeUpdate", null, null);
            } else if (pname.equals("expression")) {
                // An expression beginning with "*" makes the symbol resolve values as the
                // pointer's contents and sets derefValue to "*", so isPointer turns false; any
                // other expression reverses both.
                if (((String) evt.getNewValue()).startsWith("*")) {
                    if (symInfo != null) {
                        symInfo.setResolveValuesAsContentOfPtr(true);
                    }
                    derefValue = "*"; // SymbolInfo only
                } else {
                    if (symInfo != null) {
                        symInfo.setResolveValuesAsContentOfPtr(false);
                    }
                    derefValue = null; // SymbolInfo only
                }
                requestType = true;
                getType(); // very expensive, but necessary for correctness
            } else if ("state".equals(pname)) {
                // Only the move to RUNNING acts: every refresh flag is raised and prevValue takes
                // currValue, clearing the modified marker until a later read shows a change; other
                // non-STOPPED states are ignored.
                if (evt.getNewValue() != MCDebugger.State.STOPPED) {
                    if (evt.getNewValue() == MCDebugger.State.RUNNING) {
                        requestType = true; // very expensive, but necessary for correctness
                        requestValue = true;
                        requestResolved = true;
                        requestAddress = true;
                        prevValue = currValue;
                        userModifiedFlag = false; // hasn't been user modified yet
                    }
                }
            }
        }

        /**
         * Recomputed on each call from the history kept by getValue; the assignment also updates
         * the shared flag.
         */
        @Override
        public boolean isUserModified() {
            userModifiedFlag = prevValue != currValue; // see getValue()
            return userModifiedFlag;
        }

        /**
         * Pointers, static and local symbols, and dynamic expressions make getFields call
         * expandChildren on every request; everything else expands once.
         */
        @Override
        public boolean dynamicRefreshRequired() {

            if (isPointer() || isPointerPointer()) {
                return true; // cheap way to create fields - but not refresh them
            } else if (isStaticScope() || isLocalScope()) {
                return true; // must refresh symbol info each time
            } else if (isDynamicExpression()) {
                return true; // cheap way to create fields - but not refresh them
            } else {
                return false;
            }
        }
    }

    /**
     * Represents a register field (a single line in a register window)
     */
    public static class MdbAbstractRegisterField extends MdbAbstractVariable implements MdbField, PropertyChangeListener {

        /**
         * Register bit-field node; its value is read from the parent's register on each call
         * rather than stored, and writes go back through the parent's setValue.
         */
        private MdbAbstractVariable parent;
        private SFRField sfrFieldInfo;
        private SFRegister sfReg;
        private String name, type, address = null;

        /**
         * Type text names the bit range: MSB and LSB both 3 on register "REG" give "REG<3>", MSB 7
         * and LSB 4 give "REG<7:4> (4)" with width msb - lsb + 1. A null field leaves type null
         * and name "".
         */
        public MdbAbstractRegisterField(MdbAbstractVariable parent, SFRField sfrField) {

            super(parent.debugger, "");
            this.isRegister = true;
            this.sfrFieldInfo = sfrField;
            this.sfReg = parent.regInfo;
            if (sfrFieldInfo != null) {
                String regName = "";
                if (sfReg != null) {
                    regName = sfReg.getName();
                }
                long msb = sfrFieldInfo.getMSB();
                long lsb = sfrFieldInfo.getLSB();
                if (msb == lsb) {
                    this.type = String.format("%s<%d>", regName, lsb);
                } else {
                    this.type = String.format("%s<%d:%d> (%d)", regName, msb, lsb, msb - lsb + 1);
                }
            }
            this.parent = parent;
            this.name = sfrField != null ? sfrField.getMnemonic() : "";

            parent.addPropertyChangeListener(this);
            addPropertyChangeListener(parent.getTreeListener());
            parent.debugger.addPropertyChangeListener("state", this);
        }

        /**
         * Climbs through register-field parents to the first node that is not one.
         */
        protected MdbAbstractVariable getAncestor() {
            if (parent instanceof MdbAbstractRegisterField) {
                return ((MdbAbstractRegisterField) parent).getAncestor();
            }
            return parent;
        }

        public boolean isStatic() {
            return false;
        }

        @Override
        public Class getMemoryType() {
            return super.MemoryType();
        }

        @Override
        public String getType() {
            synchronized (this) {
                return type;
            }
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDisplayName() {

            Color dispColor = Color.black;

            if (this.debugger != null && !this.debugger.isStopped()) {
                dispColor = Color.gray;
            }

            return BoldVariablesTableModelFilterFirst.toHTML(name, false, false, dispColor);
        }

        @Override
        public String getValue(boolean refreshFirst) { // not implemented - parent will update itself
            return getValue();
        }

        /**
         * Hex text of this field from the parent's current register image, taken under this node's
         * lock; the value field is not updated.
         */
        @Override
        public String getValue() {
            synchronized (this) {
                return parent.regInfo.getHexFieldValue(sfrFieldInfo);
            }
        }

        /**
         * Each formatted getter asks the parent's register to format this field, giving "" when it
         * has no register info or formatting throws NumberFormatException.
         */
        @Override
        public String getCharFormattedValue() {
            if (requestValue) {
                getValue();
            }
            if (parent.regInfo != null) {
                try {
                    return parent.regInfo.FormatFieldValue(CommonEnumerations.eNumericFormat.eFmtAscii, sfrFieldInfo);
                } catch (NumberFormatException ex) {
                    return "";
                }
            }
            return "";
        }

        @Override
        public String getBinaryFormattedValue() {
            if (requestValue) {
                getValue();
            }
            if (parent.regInfo != null) {
                try {
                    return parent.regInfo.FormatFieldValue(CommonEnumerations.eNumericFormat.eFmtBin, sfrFieldInfo);
                } catch (NumberFormatException ex) {
                    return "";
                }
            }
            return "";
        }

        @Override
        public String getDecimalFormattedValue() {
            if (requestValue) {
                getValue();
            }
            if (parent.regInfo != null) {
                try {
                    return parent.regInfo.FormatFieldValue(CommonEnumerations.eNumericFormat.eFmtDec, sfrFieldInfo);
                } catch (NumberFormatException ex) {
                    return "";
                }
            }
            return "";
        }

        @Override
        public String getHexadecimalFormattedValue() {
            if (requestValue) {
                getValue();
            }
            if (parent.regInfo != null) {
                try {
                    return parent.regInfo.FormatFieldValue(CommonEnumerations.eNumericFormat.eFmtHex, sfrFieldInfo);
                } catch (NumberFormatException ex) {
                    return "";
                }
            }
            return "";
        }

        /**
         * Computed on the first call and cached under this node's lock.
         */
        @Override
        public String getAddress() {
            synchronized (this) {
                if (address == null) {
                    address = regInfo != null ? regInfo.getViewAddress() : "";
                }
                return address;
            }
        }

        @Override
        public long getResolvedAddress() {
            if (parent != null && debugger != null) {
                return parent.getResolvedAddress();
            }
            return 0;
        }

        @Override
        public String getFullName(boolean showBaseClass) {
            return getName();
        }

        /**
         * Merges the new field text into the parent register's value; the whole register is
         * written through the parent's setValue, which acts only while stopped, only when the
         * combined value changes. A register at 0x12 whose field change yields 0x1A is written;
         * one yielding 0x12 again is not.
         */
        @Override
        public void setValue(String value) {
            if (value.equals(this.value)) {
                return; // no change
            }

            if (parent.regInfo != null && debugger != null) {
                long curVal = parent.regInfo.getCurrentValue();
                long newVal = parent.regInfo.applyFieldValue(sfrFieldInfo, value);
                if (curVal != newVal) {
                    parent.setValue(parent.regInfo.FormatValue());
                }
            }
        }

        /**
         * Value updates re-read the field; "expression" events don't apply to registers; RUNNING
         * resets the user-modified state as for symbol fields.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String pname = evt.getPropertyName();

            if (pname.equals("valueChanged")) {
                // do nothing
            } else if (PROP_VALUE_UPDATE.equals(pname)) {
                getValue();
            } else if (pname.equals("expression")) {
                // do nothing
            } else if ("state".equals(pname)) {
                if (evt.getNewValue() != MCDebugger.State.STOPPED) {
                    if (evt.getNewValue() == MCDebugger.State.RUNNING) {
                        prevValue = currValue;
                        userModifiedFlag = false; // hasn't been user modified yet
                    }
                }
            }
        }

        /**
         * Names come from the SFR field mnemonic and can't be changed; the call throws
         * UnsupportedOperationException.
         */
        @Override
        public void setName(String name) {
            throw new UnsupportedOperationException("Not supported for SFR.");
        }

        @Override
        public void setType(String Type) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        protected synchronized void selfDestroy() {
            parent.removePropertyChangeListener(this);
            parent.debugger.removePropertyChangeListener("state", this);
        }

        /**
         * Sticky: once the SFR field reports a change the flag stays true until a RUNNING state
         * event clears it.
         */
        @Override
        public boolean isUserModified() {
            // sfr field knows whether or not a change has occurred
            if (!userModifiedFlag) {
                userModifiedFlag = sfrFieldInfo.valueChanged();
            }
            return userModifiedFlag;
        }

        @Override
        public boolean dynamicRefreshRequired() {
            return false;
        }
    }

    /**
     * Placeholder child whose value is an error message; it subscribes to nothing, and its
     * setters, resolved address and formatted getters throw UnsupportedOperationException.
     */
    public static class MdbErrorField extends MdbAbstractVariable implements MdbField {

        MdbAbstractVariable parent;
        private final String msg;
        String type = "", name = "", address = "";

        /**
         * Copies name, type and address from the symbol when one is given; otherwise all three
         * stay "".
         */
        public MdbErrorField(MdbAbstractVariable parent, SymbolInfo symInfo, String msg) {
            super(parent.debugger, "");
            this.msg = msg;
            if (symInfo != null) {
                name = symInfo.Name();
                type = symInfo.getViewType();
                address = symInfo.getViewAddress();
            }
        }

        @Override
        public String getName() {
            return name;
        }
        

        @Override
        public String getDisplayName() {
            return getName();
        }

        public boolean isStatic() {
            return false;
        }

        @Override
        public Class getMemoryType() {
            return super.MemoryType();
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public String getValue(boolean refreshFirst) {
            return getValue();
        }

        @Override
        public String getValue() {
            return msg;
        }

        @Override
        public String getAddress() {
            return address;
        }

        @Override
        public long getResolvedAddress() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void setValue(String value) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void setName(String name) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void setType(String Type) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        protected synchronized void selfDestroy() {
        }

        @Override
        public boolean isUserModified() {
            return false;
        }

        @Override
        public String getCharFormattedValue() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String getHexadecimalFormattedValue() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String getDecimalFormattedValue() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String getBinaryFormattedValue() {
            throw new UnsupportedOperationException("Not supported yet.");
        }
        

        @Override
        public boolean dynamicRefreshRequired() {
            return false;
        }
    }

    /**
     * Tooltip text: a symbol node gives its type in parentheses and its value, such as "(int) 5";
     * a node without a symbol gives "".
     */
    public String getShortDescription() {
        if (symInfo != null) {
            if (isRegister) {
                return debugger.getSFRToolTipMsg(regInfo, 80);
            } else {
                return "("+getType()+") " + getValue();
            }
        } else {
            return "";
        }
    }

    public String getUniqueName() {

        long addr = -1;
        String displayName = "";
        
        if (isRegister() && regInfo != null) {
            addr = regInfo.getAddress();
            displayName = regInfo.getName();
        } else if (symInfo != null) {
            addr = symInfo.Address();
            displayName = symInfo.getQualifiedName();
        }

        u_name = addr > 0 ? displayName + '@' + String.format("0x%04X", addr) : displayName;
        return u_name;
    }
}
