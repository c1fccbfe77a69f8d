/*
 * Decides how nodes look in the MdbSession locals view: display names, tooltips and icons for the
 * root, MdbField, variable and watch nodes, plus placeholder nodes whose toString is "NoInfo" or
 * "No current thread" or starts with "SubArray". Tooltips are worked out off the calling thread.
 * getShortDescription returns an empty string and posts the work to a private RequestProcessor.
 * The result is stored in shortDescriptionMap, and a NodeChanged event prompts the view to ask
 * again and take the cached text. Icons follow symbol flag bit 8 and the variable's memory type;
 * rename, copy, cut and paste are not supported.
 */
package com.microchip.mplab.debugger.mdb.models;

import org.netbeans.spi.viewmodel.NodeModelFilter;
import org.netbeans.spi.debugger.DebuggerServiceRegistration;
import com.microchip.mplab.debugger.mdb.MdbField;
import com.microchip.mplab.debugger.mdb.Variable;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;

import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.netbeans.api.debugger.Watch;
import org.netbeans.spi.viewmodel.ExtendedNodeModel;
import org.netbeans.spi.viewmodel.ExtendedNodeModelFilter;
import org.netbeans.spi.viewmodel.ModelEvent;
import org.netbeans.spi.viewmodel.ModelListener;
import org.netbeans.spi.viewmodel.NodeModel;
import org.netbeans.spi.viewmodel.TreeModel;
import org.netbeans.spi.viewmodel.UnknownTypeException;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.datatransfer.PasteType;

@DebuggerServiceRegistration(path = "MdbSession/LocalsView", types = NodeModelFilter.class)
public class VariablesNodeModel implements ExtendedNodeModelFilter {

    /**
     * Icon resource paths. The *_WARN icons mark symbols with flag bit 8, the PMEM icons
     * ProgramMemory or NMMR, and the EEMEM icons EEData; the rest are the defaults.
     */
    public static final String FIELD = "com/microchip/mplab/debugger/mdb/resources/Field.gif"; // NOI18N
    public static final String FIELD_WARN = "com/microchip/mplab/debugger/mdb/resources/Field_warn.gif"; // NOI18N
    public static final String LOCAL = "com/microchip/mplab/debugger/mdb/resources/local_variable_16.png"; // NOI18N
    public static final String LOCAL_WARN = "com/microchip/mplab/debugger/mdb/resources/local_variable_16_warn.png"; // NOI18N
    public static final String WATCH = "com/microchip/mplab/debugger/mdb/resources/watch_16.png"; // NOI18N
    public static final String WATCH_WARN = "com/microchip/mplab/debugger/mdb/resources/watch_16_warn.png"; // NOI18N
    public static final String ERROR = "com/microchip/mplab/debugger/mdb/resources/error_small_16.png"; // NOI18N
    
    public static final String PMEMLOCAL    = "com/microchip/mplab/debugger/mdb/resources/pmem_localvariable16blk.png"; // NOI18N
    public static final String PMEMFIELD    = "com/microchip/mplab/debugger/mdb/resources/pmem_Fieldblk.png"; // NOI18N
    public static final String PMEMWATCH    = "com/microchip/mplab/debugger/mdb/resources/pmem_watch16blk.png"; // NOI18N
    
    public static final String EEMEMFIELD   = "com/microchip/mplab/debugger/mdb/resources/eemem_Field.png"; // NOI18N
    public static final String EEMEMLOCAL   = "com/microchip/mplab/debugger/mdb/resources/eemem_local_variable_16.png"; // NOI18N
    public static final String EEMEMWATCH   = "com/microchip/mplab/debugger/mdb/resources/eeprom_watch_16.png"; // NOI18N
    
    /**
     * A RequestProcessor built with the no-argument constructor, so tooltip evaluations run one at
     * a time off the caller's thread.
     */
    private RequestProcessor evaluationRP = new RequestProcessor();
    /**
     * Guarded by its own monitor; fireModelChange copies it so that listeners run outside the
     * lock.
     */
    private final Collection<ModelListener> modelListeners = new HashSet<ModelListener>();
    private String LC_NoInfo = NbBundle.getMessage(VariablesNodeModel.class, "CTL_No_Info");
    private String LC_NoCurrentThreadVar = NbBundle.getMessage(VariablesNodeModel.class, "NoCurrentThreadVar");
    private String LC_LocalsModelColumnNameName = NbBundle.getMessage(VariablesNodeModel.class, "CTL_LocalsModel_Column_Name_Name");
    private String LC_LocalsModelColumnNameDesc = NbBundle.getMessage(VariablesNodeModel.class, "CTL_LocalsModel_Column_Name_Desc");
    
    /**
     * toString values that identify the placeholder nodes handled in every method below.
     */
    private final String strNoInfo = "NoInfo";
    private final String strSubArray = "SubArray";
    private final String strNoCurrentThread = "No current thread";

    public VariablesNodeModel() {
    }

    @Override
    public String getDisplayName(NodeModel original, Object o) throws UnknownTypeException {
        if (o == TreeModel.ROOT) {
            return LC_LocalsModelColumnNameName;
        } else if (o instanceof MdbField) {
            return ((MdbField)o).getDisplayName();
        } else if (o instanceof Variable) {
            return ((Variable)o).getDisplayName();
        } else {
            String str = o.toString();
            if (str.equals(strNoInfo)) {
                return LC_NoInfo;
            } else if (str.equals(strNoCurrentThread)) {
                return LC_NoCurrentThreadVar;
            } else if (str.startsWith(strSubArray)) {
                // The text between the prefix and the first '-', and the text after that '-',
                // become the two message arguments; for example, "SubArray10-19" gives "10" and
                // "19".
                int index = str.indexOf('-');
                return NbBundle.getMessage(VariablesNodeModel.class, "CTL_LocalsModel_Column_Name_SubArray",
                        str.substring(strSubArray.length(), index), str.substring(index + 1));
            } else {
                throw new UnknownTypeException (o);
            }
        }
    }
    
    /**
     * A one-shot handoff between the background evaluation and the view's next request: reading an
     * entry also removes it.
     */
    private final Map<Object, String> shortDescriptionMap = new HashMap<Object, String>();

    @Override
    public String getShortDescription(NodeModel original, Object o) throws UnknownTypeException {
        synchronized (shortDescriptionMap) {
            // Using remove rather than get means a shown tooltip is recomputed on the next request
            // instead of going stale.
            Object shortDescription = shortDescriptionMap.remove(o);
            if (shortDescription instanceof String) {
                return (String) shortDescription;
            }
            if (shortDescription instanceof UnknownTypeException) {
                throw (UnknownTypeException) shortDescription;
            }
        }
        // Unknown nodes are rejected here on the caller's thread, before any work is queued.
        testKnown(o);
        evaluationRP.post(new Runnable() {
            @Override
            public void run() {
                String shortDescription = getShortDescriptionSync(o);
                // Null or empty results are neither cached nor announced, so the view keeps the
                // empty tooltip.
                if (shortDescription != null && shortDescription.length() > 0) {
                    synchronized (shortDescriptionMap) {
                        shortDescriptionMap.put(o, shortDescription);
                    }
                    fireModelChange(new ModelEvent.NodeChanged(VariablesNodeModel.this, o, ModelEvent.NodeChanged.SHORT_DESCRIPTION_MASK));
                }
            }
        });
        return "";
    }
    
    /**
     * Register fields are prefixed with their name: a register field R0 of type int with value 5
     * gives "R0 (int) 5", while other fields give "(int) 5".
     */
    private String getShortDescriptionSync(Object o) {
        if (o == TreeModel.ROOT) {
            return LC_LocalsModelColumnNameDesc;
        } else if (o instanceof MdbField) {
            MdbField f = (MdbField) o;
            if (o instanceof MdbAbstractVariable.MdbAbstractRegisterField) {
                return f.getName() + " (" + f.getType() + ") " + f.getValue(); // NOI18N
            } else {
                return "(" + f.getType() + ") " + f.getValue(); // NOI18N
            }
        } else if (o instanceof MdbAbstractVariable) {
            return "(" + ((MdbAbstractVariable) o).getType() + ") " + ((MdbAbstractVariable) o).getValue(); // NOI18N
        } else {
            String str = o.toString();
            if (str.startsWith(strSubArray)) {
                int index = str.indexOf('-');
                return NbBundle.getMessage(VariablesNodeModel.class, "CTL_LocalsModel_Column_Descr_SubArray",
                        str.substring(strSubArray.length(), index), str.substring(index + 1));
            } else if (str.equals(strNoInfo)) {
                return LC_NoInfo;
            } else if (str.equals(strNoCurrentThread)) {
                return LC_NoCurrentThreadVar;
            } else {
                // Returns "" instead of throwing, because testKnown has already limited which
                // nodes reach this method.
                return "";
            }
        }
    }

    /**
     * Accepts the same node kinds that getShortDescriptionSync handles, so an unknown node raises
     * its exception on the calling thread rather than inside the background task.
     */
    private void testKnown(Object o) throws UnknownTypeException {
        if (o == TreeModel.ROOT || o instanceof MdbField || o instanceof MdbAbstractVariable) {
            return;
        }
        String str = o.toString();
        if (str.startsWith(strSubArray) || str.equals(strNoInfo) || str.equals(strNoCurrentThread)) {
            return;
        }
        throw new UnknownTypeException (o);
    }

    @Override
    public String getIconBase(NodeModel original, Object o) throws UnknownTypeException {
        // Only the extended getIconBaseWithExtension is served by this filter.
        throw new UnsupportedOperationException();
    }
    
    /**
     * Node kinds are checked in order: root and Watch, then MdbWatchVariable, MdbField, and
     * MdbLocalVariable. The first match wins, so a node that is both an MdbWatchVariable and an
     * MdbField gets a watch icon.
     */
    @Override
    public String getIconBaseWithExtension(ExtendedNodeModel original, Object node) throws UnknownTypeException {
        // symbol flag 8 selects the warning icon
        if (node == TreeModel.ROOT) {
            return WATCH;
        } else if (node instanceof Watch) {
            return WATCH;
        } else if (node instanceof MdbWatchVariable) {
            // A watch variable that is not an MdbAbstractVariable raises UnknownTypeException;
            // other memory types get the plain watch icon.
            if (node instanceof MdbAbstractVariable) {
                SymbolInfo sym = ((MdbAbstractVariable) node).symInfo;
                Class cl = ((MdbAbstractVariable) node).getMemoryType();
                // The flag is tested before memory type, so a flagged ProgramMemory symbol gets
                // LOCAL_WARN rather than PMEMWATCH.
                if (sym != null && (sym.getBooleanFlags() & 8L) != 0) {
                    return LOCAL_WARN;
                } else if ((cl == ProgramMemory.class) || (cl == NMMR.class)){
                    return PMEMWATCH;
                } else if (cl == EEData.class) {
                    return EEMEMWATCH;
                } else {
                    return WATCH;
                }
            }
            throw new UnknownTypeException (node);
        } else if (node instanceof MdbField) {
            // Error fields are checked first and get ERROR whatever their symbol; fields that are
            // not MdbAbstractVariable fall through to FIELD.
            if (node instanceof MdbAbstractVariable.MdbErrorField) {
                return ERROR;
            } else if (node instanceof MdbAbstractVariable) {
                SymbolInfo sym = ((MdbAbstractVariable) node).symInfo;
                Class cl = ((MdbAbstractVariable) node).getMemoryType();
                if (sym != null && (sym.getBooleanFlags() & 8L) != 0) {
                    return FIELD_WARN;
                } else if ((cl == ProgramMemory.class) || (cl == NMMR.class)){
                    return PMEMFIELD;
                } else if (cl == EEData.class) {
                    return EEMEMFIELD;
                } else {
                    return FIELD;
                }
            }
            return FIELD;
        } else if (node instanceof MdbLocalVariable) {
            // Local variables follow the same order: warning flag first, then ProgramMemory or
            // NMMR, then EEData, else LOCAL.
            SymbolInfo sym = ((MdbLocalVariable) node).symInfo;
            Class cl = ((MdbLocalVariable) node).getMemoryType();
            if (sym != null && (sym.getBooleanFlags() & 8L) != 0) {
                return LOCAL_WARN;
            } else if ((cl == ProgramMemory.class) || (cl == NMMR.class)){
                return PMEMLOCAL;
            } else if (cl == EEData.class) {
                return EEMEMLOCAL;
            } else {
                return LOCAL;
            }
        } else {
            String str = node.toString();
            if (str.equals(strNoInfo) || str.equals(strNoCurrentThread)) {
                // These placeholders get no icon; SubArray placeholders are not accepted here and
                // throw.
                return null;
            }
            throw new UnknownTypeException (node);
        }
    }
    
    @Override
    public void addModelListener(ModelListener l) {
        synchronized (modelListeners) {
            modelListeners.add(l);
        }
    }

    @Override
    public void removeModelListener(ModelListener l) {
        synchronized (modelListeners) {
            modelListeners.remove(l);
        }
    }

    /**
     * Listeners are copied under the lock and called outside it, so a listener may add or remove
     * listeners during the call. Called from the RequestProcessor thread after a tooltip is
     * cached.
     */
    private void fireModelChange(ModelEvent me) {
        Object[] listeners;
        synchronized (modelListeners) {
            listeners = modelListeners.toArray();
        }
        for (int i = 0; i < listeners.length; i++) {
            ((ModelListener) listeners[i]).modelChanged(me);
        }
    }

    @Override
    public boolean canRename(ExtendedNodeModel original, Object node) throws UnknownTypeException {
        return false;
    }

    @Override
    public boolean canCopy(ExtendedNodeModel original, Object node) throws UnknownTypeException {
        return false;
    }

    @Override
    public boolean canCut(ExtendedNodeModel original, Object node) throws UnknownTypeException {
        return false;
    }

    /**
     * canCopy and canCut return false, so these clipboard methods throw only if called anyway.
     */
    @Override
    public Transferable clipboardCopy(ExtendedNodeModel original, Object node) throws IOException, UnknownTypeException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Transferable clipboardCut(ExtendedNodeModel original, Object node) throws IOException, UnknownTypeException {
        throw new UnsupportedOperationException();
    }

    @Override
    public PasteType[] getPasteTypes(ExtendedNodeModel original, Object node, Transferable t) throws UnknownTypeException {
        // A null result offers no paste types for any node.
        return null;
    }

    @Override
    public void setName(ExtendedNodeModel original, Object node, String name) throws UnknownTypeException {
        // Follows from canRename returning false: renaming is never supported.
        throw new UnsupportedOperationException();
    }
}
