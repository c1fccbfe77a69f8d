/*
 * Filters the debugger's watches-view node model, supplying display names, tooltip text, icon
 * paths, renaming, clipboard copy and paste, and drag and drop for watches and the variables and
 * fields beneath them. Rows are matched to a watch by getWatch, which accepts a Watch itself or
 * any object with a public getWatch method. Tooltips take two calls: the first queues a background
 * evaluation and returns an empty string, and the result is cached and announced so the view's
 * next call can read it. A drag stores its source row in dragNode, and the following drop reads
 * that field to choose between swapping two expressions and creating a watch.
 */
package com.microchip.mplab.debugger.mdb.models;

import org.netbeans.spi.viewmodel.NodeModelFilter;
import org.netbeans.spi.debugger.DebuggerServiceRegistration;
import com.microchip.mplab.debugger.mdb.MdbField;
import com.microchip.mplab.debugger.mdb.MdbWatchManager;
import com.microchip.mplab.debugger.mdb.Variable;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.Watch;
import org.netbeans.spi.viewmodel.DnDNodeModel;
import org.netbeans.spi.viewmodel.DnDNodeModelFilter;
import org.netbeans.spi.viewmodel.ExtendedNodeModel;
import org.netbeans.spi.viewmodel.ExtendedNodeModelFilter;
import org.netbeans.spi.viewmodel.ModelEvent;
import org.netbeans.spi.viewmodel.ModelListener;
import org.netbeans.spi.viewmodel.NodeModel;
import org.netbeans.spi.viewmodel.UnknownTypeException;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.datatransfer.PasteType;

/**
 * Registered for the MdbSession/WatchesView path, so the viewmodel framework wraps the watches
 * view's node model with this filter; several methods fall back to the wrapped model passed in as
 * original for nodes they do not handle.
 */
@DebuggerServiceRegistration(path = "MdbSession/WatchesView", types = NodeModelFilter.class)
public class WatchesNodeModel implements ExtendedNodeModelFilter, DnDNodeModelFilter {

    /**
     * Classpath resource paths returned by getIconBaseWithExtension. The _WARN variants are chosen
     * when the symbol's flags have bit 8 set, and the PMEM and EEMEM variants when the node's
     * memory type is ProgramMemory or EEData.
     */
    public static final String FIELD = "com/microchip/mplab/debugger/mdb/resources/Field.gif";
    public static final String FIELD_WARN = "com/microchip/mplab/debugger/mdb/resources/Field_warn.gif";
    public static final String PMEMFIELD = "com/microchip/mplab/debugger/mdb/resources/pmem_Fieldblk.png";
    public static final String LOCAL = "com/microchip/mplab/debugger/mdb/resources/local_variable_16.png";
    public static final String LOCAL_WARN = "com/microchip/mplab/debugger/mdb/resources/local_variable_16_warn.png";
    public static final String WATCH = "com/microchip/mplab/debugger/mdb/resources/watch_16.png";
    public static final String WATCH_WARN = "com/microchip/mplab/debugger/mdb/resources/watch_16_warn.png";
    public static final String ERROR = "com/microchip/mplab/debugger/mdb/resources/error_small_16.png";
    public static final String ATTN_BLUE = "com/microchip/mplab/debugger/mdb/resources/attn_blue_small_16.png";
    /**
     * Real-time watch icons, used when a watch variable has flag 4; flag 1 then selects the valid
     * or the invalid variant.
     */
    public static final String RTWATCH = "com/microchip/mplab/debugger/mdb/resources/NewRTWatch.gif";
    public static final String INVALID_RTWATCH = "com/microchip/mplab/debugger/mdb/resources/InvalidRTWatchBangLWide.gif";
    public static final String PMEMLOCAL = "com/microchip/mplab/debugger/mdb/resources/pmem_localvariable16blk.png";
    public static final String PMEMWATCH = "com/microchip/mplab/debugger/mdb/resources/pmem_watch16blk.png";
    public static final String EEMEMFIELD = "com/microchip/mplab/debugger/mdb/resources/eemem_Field.png";
    public static final String EEMEMWATCH = "com/microchip/mplab/debugger/mdb/resources/eeprom_watch_16.png";
    public static final String EEMEMLOCAL = "com/microchip/mplab/debugger/mdb/resources/eemem_local_variable_16.png";

    /**
     * Background queue on which getShortDescriptionSync runs, so tooltip text is computed off the
     * thread that asks for it.
     */
    private RequestProcessor evaluationRP = new RequestProcessor();
    private static RequestProcessor DndRP = new RequestProcessor();
    /**
     * Listeners registered by the view. Access is guarded by the set's own monitor, and both fire
     * methods copy the set before calling out.
     */
    private final Collection<ModelListener> modelListeners = new HashSet<ModelListener>();
    /**
     * Localized texts taken from VariablesNodeModel's bundle, so this view shows the same wording
     * as the variables view; they are loaded once per instance.
     */
    private String LC_NoInfo = NbBundle.getMessage(VariablesNodeModel.class, "CTL_No_Info");
    private String LC_NoCurrentThreadVar = NbBundle.getMessage(VariablesNodeModel.class, "NoCurrentThreadVar");
    private String LC_LocalsModelColumnNameName = NbBundle.getMessage(VariablesNodeModel.class, "CTL_LocalsModel_Column_Name_Name");
    private String LC_LocalsModelColumnNameDesc = NbBundle.getMessage(VariablesNodeModel.class, "CTL_LocalsModel_Column_Name_Desc");

    /**
     * Marker texts compared with node.toString() to recognise placeholder rows: strSubArray is
     * matched as a prefix, the other two as whole strings.
     */
    private final String strNoInfo = "NoInfo";
    private final String strSubArray = "SubArray";
    private final String strNoCurrentThread = "No current thread";

    // Returns the node itself if it is a Watch, otherwise the result of its getWatch() method, if any.
    private static Watch getWatch(Object node) {
        if (node instanceof Watch) {
            return (Watch) node;
        }
        // A node that is not a Watch is probed by reflection, so any class with a public
        // no-argument getWatch method counts as wrapping a watch; a class without one raises
        // NoSuchMethodException and gives null.
        try {
            if (node.getClass().getMethod("getWatch") == null) {
                return null;
            }
            try {
                return (Watch) node.getClass().getMethod("getWatch").invoke(node);
            } catch (IllegalArgumentException ex) {
                Exceptions.printStackTrace(ex);
            }
        } catch (NoSuchMethodException ex) {
            return null; // There is no such method, just skip it
        } catch (SecurityException ex) {
            // Other reflection failures are logged and fall through to null, so callers treat the
            // node as not being a watch.
            Exceptions.printStackTrace(ex);
        } catch (IllegalAccessException ex) {
            Exceptions.printStackTrace(ex);
        } catch (InvocationTargetException ex) {
            Exceptions.printStackTrace(ex);
        }
        return null;
    }

    @Override
    public int getAllowedDragActions(DnDNodeModel original) {
        // Any row may start a drag as a move; drag() then rejects rows that do not resolve to a
        // watch.
        return DnDConstants.ACTION_MOVE;
    }

    /*
     Watches dragged within the view are moved; anything else is copied in.
     */
    @Override
    public int getAllowedDropActions(DnDNodeModel original, Transferable t) {
        // This flavor matches the one WatchSelection offers, because DataFlavor equality compares
        // MIME type and representation class and ignores the human-readable name.
        if (t != null && t.isDataFlavorSupported(new DataFlavor(Watch.class, null))) {
            return DnDConstants.ACTION_MOVE;
        }
        return DnDConstants.ACTION_COPY;
    }

    @Override
    public Transferable drag(DnDNodeModel original, Object node) throws IOException, UnknownTypeException {
        Watch w = getWatch(node);
        if (w != null) {
            // Recorded so a drop in this view can tell an internal drag, which swaps expressions,
            // from text arriving from elsewhere, which creates a watch. The transfer carries both
            // the watch and its expression text.
            dragNode = node;
            return new WatchSelection(w);
        } else {
            throw new UnknownTypeException(node);
        }
    }
    /**
     * Set by drag() and read by the next drop: while it is non-null, a dropped watch of this view
     * swaps expressions with the watch row it lands on; text creates a watch. The drop clears it.
     */
    private Object dragNode;
    /* =========================================================================
     * This is handles the paste case; [ctrl]+V with a selected basic Watch
     * or the selected watches Root
     * - this is different than a Drop from other applications.
     */

    @Override
    public PasteType[] getPasteTypes(ExtendedNodeModel original, final Object node, final Transferable t) throws UnknownTypeException {
        // Paste is offered only on the root row or on a row that resolves to a watch; any other
        // row returns null, meaning nothing can be pasted there.
        if ((node != "Root") && (getWatch(node) == null)) {
            return null;
        }
        final DataFlavor[] flavors = t.getTransferDataFlavors();
        // selectBestTextFlavor gives null when no offered flavor is text, and then no paste type
        // is returned.
        DataFlavor textFlavor = DataFlavor.selectBestTextFlavor(flavors);
        if (textFlavor != null) {
            return new PasteType[]{
                        new PasteType() {
                            @Override
                            public Transferable paste() {
                                try {
                                    Reader r = textFlavor.getReaderForText(t);
                                    // A single read of at most 1000 characters, so longer text is
                                    // cut off; flip() limits the buffer to the characters read, so
                                    // toString returns only those.
                                    CharBuffer cb = CharBuffer.allocate(1000);
                                    r.read(cb);
                                    cb.flip();
                                    Watch w = getWatch(node);
                                    // On a watch row the pasted text replaces that watch's
                                    // expression; on the root row a new watch is created through
                                    // MdbWatchManager.
                                    if (w != null) {
                                        w.setExpression(cb.toString());
                                    } else {
                                        MdbWatchManager.getDefault().createWatch(cb.toString());
                                    }
                                } catch (Exception ex) {
                                }
                                return null;
                            }
                        }
                    };
        }
        return null;
    }

    @Override
    public PasteType getDropType(DnDNodeModel original, final Object node, final Transferable t, int action, final int index) throws UnknownTypeException {
        // Unlike paste, a drop is accepted on any row as long as the transfer offers text. The
        // returned PasteType does all the work in paste(), and null means the drop is refused.
        final DataFlavor[] flavors = t.getTransferDataFlavors();
        DataFlavor textFlavor = DataFlavor.selectBestTextFlavor(flavors);
        if (textFlavor != null) {
            return
                    new PasteType() {
                        @Override
                        public Transferable paste() {
                            String watchExpression;
                            /* ---------------------------------------------------------------------------------
                             * 1)  get the expression from the Transferable
                             */
                            try {
                                Reader r = textFlavor.getReaderForText(t);
                                CharBuffer cb = CharBuffer.allocate(1000);
                                r.read(cb);
                                cb.flip();
                                watchExpression = cb.toString();
                            } catch (Exception ex) {
                                // If the text cannot be read, the drop does nothing and dragNode
                                // keeps its value.
                                return t;
                            }
                            /*---------------------------------------------------------------------------------
                             * 2)  get the Watch associated with the target row (node)
                             */
                            Watch w = getWatch(node);
                            /*--------------------------------------------------------------------------------
                             * 3)  If the target row is a watch
                             */
                            if (w != null) {
                                /*--------------------------------------------------------------------------------
                                 * 3.1)  If there is no dragNode, we have a new watch expression to create
                                 */
                                if (dragNode == null || !t.isDataFlavorSupported(new DataFlavor(Watch.class, null))) {
                                    // A new watch is also created when the transfer lacks the
                                    // Watch flavor, as with plain text from another application,
                                    // even if dragNode is still set from an earlier drag.
                                    MdbWatchManager.getDefault().createWatch(watchExpression);
                                } else /*--------------------------------------------------------------------------------
                                 * 3.2)  If there is a dragNode, then do a Swap (of the Expression text) between the dragNode and the target.
                                 */ {
                                    // Example: dragging the row with expression a onto the row
                                    // with expression b leaves the target showing a and the
                                    // dragged watch showing b. The source comes from dragNode, so
                                    // watchExpression is not used here.
                                    Watch dw = getWatch(dragNode);
                                    String dragName = dw.getExpression();
                                    String dropName = w.getExpression();
                                    w.setExpression(dragName);
                                    dw.setExpression(dropName);
                                    /*--------------------------------------------------------------------------------
                                     * drop the cached variables of both swapped watches
                                     */
                                    MdbWatchManager.getDefault().watchToVariable.remove(w);
                                    MdbWatchManager.getDefault().watchToVariable.remove(dw);
                                }
                            } /*--------------------------------------------------------------------------------
                             * 4)  If target node is a 'non-watch' then we are creating a new watch
                             */
                            else {
                                if (index < 0) {
                                    /*--------------------------------------------------------------------------------
                                     * 4.1)  If there is no specific index for a target row, then add to the end of the Watches list
                                     */
                                    MdbWatchManager.getDefault().createWatch(watchExpression);
                                } else /*--------------------------------------------------------------------------------
                                 * 4.2)  If a target row is specified, insert after the watch list entry of that row
                                 */ {
                                    // Example: dropping on visible row 3, whose translation record
                                    // has watchListIdx 1, inserts the watch at list position 2;
                                    // without a record the view index is used as it is. Math.min
                                    // keeps the position at most the current watch count, so a
                                    // position past the end appends.
                                    int idx = index;
                                    MdbWatchManager.WatchTranslationRec rec = MdbWatchManager.getDefault().getCurrentVisibleWatchTranslationRec(index);
                                    if (rec != null) {
                                        idx = (rec.watchListIdx + 1);
                                    }
                                    MdbWatchManager.getDefault().createWatch(Math.min(idx, DebuggerManager.getDebuggerManager().getWatches().length), watchExpression);
                                }
                            }
                            /*--------------------------------------------------------------------------------
                             * 5) set the dragNode to null.
                             */
                            dragNode = null;
                            /*--------------------------------------------------------------------------------
                             * 6)  Return the Transferable from this Paste operation.
                             */
                            return t;
                        }
                    };
        }
        return null;
    }

    @Override
    public String getDisplayName(NodeModel original, Object o) throws UnknownTypeException {
        // Cases are checked in order: the root row, MdbField, Variable, then any row that resolves
        // to a watch, which shows its expression text; anything else goes to the wrapped model.
        if (o == "Root") {
            return LC_LocalsModelColumnNameName;
        }

        if (o instanceof MdbField) {
            return ((MdbField) o).getDisplayName();
        }
        if (o instanceof Variable) {
            return ((Variable) o).getDisplayName();
        }
        /*
         * The last case is the common expression
         */
        Watch w = getWatch(o);
        if (w != null) {
            return w.getExpression();
        }
        return original.getDisplayName(o);
    }

    /**
     * Holds descriptions computed in the background until the view asks again. Each entry is
     * removed when it is read, so the following request starts a fresh evaluation.
     */
    private final Map<Object, String> shortDescriptionMap = new HashMap<Object, String>();

    @Override
    public String getShortDescription(NodeModel original, final Object o) throws UnknownTypeException {
        // First call for a node: nothing is cached, the node type is checked, an evaluation is
        // queued and an empty string is returned. The task then stores the text and fires a
        // SHORT_DESCRIPTION change, and the view's next call takes the cached text.
        synchronized (shortDescriptionMap) {
            Object shortDescription = shortDescriptionMap.remove(o);
            if (shortDescription instanceof String) {
                return (String) shortDescription;
            } else if (shortDescription instanceof UnknownTypeException) {
                throw (UnknownTypeException) shortDescription;
            }
        }
        // Throws UnknownTypeException for nodes this filter cannot describe, before any background
        // work is queued.
        testKnown(o);
        // Evaluate in the background, then ask the view to fetch the cached description
        evaluationRP.post(new Runnable() {
            @Override
            public void run() {
                String shortDescription = getShortDescriptionSync(o);
                // Null or empty results are neither cached nor announced, so the tooltip stays
                // empty.
                if (shortDescription != null && shortDescription.length() > 0) {
                    synchronized (shortDescriptionMap) {
                        shortDescriptionMap.put(o, shortDescription);
                    }
                    fireModelChange(new ModelEvent.NodeChanged(WatchesNodeModel.this, o, ModelEvent.NodeChanged.SHORT_DESCRIPTION_MASK));
                }
            }
        });
        return "";
    }

    /**
     * Runs on evaluationRP and builds the tooltip as "(type) value"; a register field also gets
     * its name in front, e.g. name x, type int, value 5 gives "x (int) 5".
     */
    private String getShortDescriptionSync(Object o) {
        if (o == "Root") {
            return LC_LocalsModelColumnNameDesc;
        }
        if (o instanceof MdbField) {
            MdbField f = (MdbField) o;
            if (o instanceof MdbAbstractVariable.MdbAbstractRegisterField) {
                // Register fields also show the field name
                return (f.getName() + " ("+ f.getType()+") "+f.getValue());
            }
            return "("+ f.getType()+") "+f.getValue();
        }
        if (o instanceof MdbAbstractVariable) {
            return "("+ ((MdbAbstractVariable) o).getType()+") "+((MdbAbstractVariable) o).getValue();
        }
        String str = o.toString();
        // substring(8, index) takes the text between the eight-character SubArray prefix and the
        // first '-', and the text after the '-' is the second bundle argument; e.g. "SubArray0-9"
        // gives "0" and "9".
        if (str.startsWith(strSubArray)) {
            int index = str.indexOf('-');
            return NbBundle.getMessage(VariablesNodeModel.class,
                    "CTL_LocalsModel_Column_Descr_SubArray",
                    str.substring(8, index),
                    str.substring(index + 1));
        }
        if (str.equals(strNoInfo)) {
            return LC_NoInfo;
        }
        if (str.equals(strNoCurrentThread)) {
            return LC_NoCurrentThreadVar;
        }
        // Any other node gets an empty description, which getShortDescription does not cache.
        return "";
    }

    /**
     * Mirrors the cases in getShortDescriptionSync. A node type added there needs the same test
     * here, or getShortDescription rejects it before evaluating it.
     */
    private void testKnown(Object o) throws UnknownTypeException {
        if ((o == "Root")
                || (o instanceof MdbField)
                || (o instanceof MdbAbstractVariable)) {
            return;
        } else {
            String str = o.toString();
            if (str.startsWith(strSubArray)
                    || str.equals(strNoInfo)
                    || str.equals(strNoCurrentThread)) {
                return;
            }
        }
        throw new UnknownTypeException(o);
    }

    @Override
    public String getIconBase(NodeModel original, Object o) throws UnknownTypeException {
        // Icons come from getIconBaseWithExtension; this older entry point only throws.
        throw new UnsupportedOperationException();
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
     * Listeners are copied under the lock and notified outside it, so a listener that adds or
     * removes listeners during notification does not change the set while it is being walked.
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

    /**
     * Announces a value change in the WatchValue column for node. The event source is the
     * WatchesTreeModel found in the default Lookup, which is null if none is registered.
     */
    private void fireModelNodeChange(Object node) {
        List<ModelListener> ls;
        synchronized (modelListeners) {
            ls = new ArrayList<ModelListener>(modelListeners);
        }
        Object TreeModel = Lookup.getDefault().lookup(WatchesTreeModel.class);
        for (ModelListener l : ls) {
            l.modelChanged(new ModelEvent.TableValueChanged(TreeModel, node, "WatchValue"));
        }
    }

    @Override
    public boolean canRename(
            ExtendedNodeModel original,
            Object node) throws UnknownTypeException {

        // Empty placeholder rows and watch variables can be edited in place; other rows defer to
        // the wrapped model.
        if (node instanceof WatchesTreeModel.EmptyWatch) {
            return true;
        }
        if (node instanceof MdbWatchVariable) {
            return true;
        }
        return original.canRename(node);
    }

    @Override
    public boolean canCopy(ExtendedNodeModel original, Object node) throws UnknownTypeException {
        // Copy and cut are enabled only for rows that resolve to a watch, which is why
        // clipboardCopy and clipboardCut use getWatch(node) without a null check.
        return getWatch(node) != null;
    }

    @Override
    public boolean canCut(ExtendedNodeModel original, final Object node) throws UnknownTypeException {
        return getWatch(node) != null;
    }

    @Override
    public Transferable clipboardCopy(ExtendedNodeModel original, final Object node) throws IOException, UnknownTypeException {
        // Both copy and cut place only the expression text on the clipboard; cut does not remove
        // the watch here.
        return new StringSelection(getWatch(node).getExpression());
    }

    @Override
    public Transferable clipboardCut(ExtendedNodeModel original, final Object node) throws IOException, UnknownTypeException {
        return new StringSelection(getWatch(node).getExpression());
    }

    @Override
    public void setName(ExtendedNodeModel original, final Object node, final String name) throws UnknownTypeException {
        // A blank or whitespace-only name is ignored, leaving the node unchanged.
        if (name.trim().isEmpty()) return;

        // Changing a watch variable's expression destroys that variable and creates a new watch
        // from the text, rather than editing the old watch; an unchanged expression falls through
        // to the wrapped model.
        if ((node instanceof MdbWatchVariable)
            && (name.compareTo(((MdbWatchVariable) node).getWatch().getExpression()) != 0)
        ){
            ((MdbAbstractVariable) node).destroy();
            MdbWatchManager.getDefault().createWatch(name);
            return;
        }
        if (node instanceof WatchesTreeModel.EmptyWatch) {
            if (name != null) {
                // A comma after the first character marks a list handled by
                // setDelimitedExpressionWatches, e.g. "a,b"; a leading comma, as in ",a", has
                // index 0 and is set as one expression.
                if (name.indexOf(",") > 0) {
                    ((WatchesTreeModel.EmptyWatch) node).setDelimitedExpressionWatches(name);
                } else {
                    ((WatchesTreeModel.EmptyWatch) node).setExpression(name);
                }
            }
            return;
        }
        original.setName(node, name);
    }

    /**
     * Transfer data for a dragged watch: its expression as a String, the same text as a plain-text
     * Reader, and the Watch object itself. The text is captured at construction, so later edits to
     * the watch do not change it.
     */
    private static class WatchSelection implements Transferable, ClipboardOwner {

        /**
         * Positions in flavors, used by getTransferData to choose which representation to return.
         */
        private static final int STRING = 0;
        private static final int PLAIN_TEXT = 1;
        private static final int WATCH = 2;
        private static final DataFlavor[] flavors = {
            DataFlavor.stringFlavor,
            DataFlavor.plainTextFlavor,
            new DataFlavor(Watch.class, "Watch")
        };

        private Watch watch;
        private String str;

        public WatchSelection(Watch watch) {
            this.watch = watch;
            str = watch.getExpression();
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            // Returns a copy so callers cannot change the shared static array.
            return flavors.clone();
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            for (int i = 0; i < flavors.length; i++) {
                if (flavor.equals(flavors[i])) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if (flavor.equals(flavors[STRING])) {
                return str;
            } else if (flavor.equals(flavors[PLAIN_TEXT])) {
                // plainTextFlavor hands out a Reader; a null expression gives an empty reader
                // here, while the String flavor returns null.
                return new StringReader(str == null ? "" : str);
            } else if (flavor.equals(flavors[WATCH])) {
                return watch;
            }
            throw new UnsupportedFlavorException(flavor);
        }

        @Override
        public void lostOwnership(Clipboard clipboard, Transferable contents) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    @Override
    public String getIconBaseWithExtension(ExtendedNodeModel original, Object node) throws UnknownTypeException {
        // Order matters: real-time flags are tested first, then warning bit 8 of the symbol's
        // flags, then memory type, so a program-memory variable with a warning gets the warning
        // icon.
        if ((node == "Root") || (node instanceof Watch)) {
            return WATCH;
        }
        if (node instanceof MdbWatchVariable) {
            if (((MdbWatchVariable) node).hasBooleanFlags(4L)) {        // real-time watch: icon depends on whether it is valid
                // E.g. flags 5 (4 and 1) give RTWATCH, while flag 4 without 1 gives
                // INVALID_RTWATCH.
                if (((MdbWatchVariable) node).hasBooleanFlags(1L)) {
                    return RTWATCH;
                } else {
                    return INVALID_RTWATCH;
                }
            }

            // Without symbol info the warning test is skipped and only the memory type decides;
            // memory types other than ProgramMemory and EEData get the plain watch icon.
            SymbolInfo sym = ((MdbWatchVariable) node).symInfo;
            Class memoryType = ((MdbWatchVariable) node).getMemoryType();
            if (sym != null) {
                if ((sym.getBooleanFlags() & 8L) != 0) {
                    return WATCH_WARN;
                }
            }
            if (memoryType == (ProgramMemory.class)) {
                return PMEMWATCH;
            } else if (memoryType == (EEData.class)) {
                return EEMEMWATCH;
            }
            return WATCH;
        }

        if (node instanceof MdbField) {
            // Error fields are tested first, so they get the error icon whatever their symbol
            // flags.
            if (node instanceof MdbAbstractVariable.MdbErrorField) return ERROR;

            SymbolInfo sym = ((MdbAbstractVariable) node).symInfo;
            Class memoryType = ((MdbAbstractVariable) node).getMemoryType();

            if (sym != null) {
                if ((sym.getBooleanFlags() & 8L) != 0) {
                    return FIELD_WARN;
                }
            }
            if (node instanceof MdbAbstractVariable) {
                if (memoryType == (ProgramMemory.class)) {
                    return PMEMFIELD;
                } else if (memoryType == (EEData.class)) {
                    return EEMEMFIELD;
                }
            }
            return FIELD;
        }

        // Locals follow the same order: warning flag, then program or EEPROM memory, else the
        // plain local icon.
        if (node instanceof MdbLocalVariable) {
            SymbolInfo sym = ((MdbLocalVariable) node).symInfo;
            Class memoryType = ((MdbLocalVariable) node).getMemoryType();

            if (sym != null) {
                if ((sym.getBooleanFlags() & 8L) != 0)
                    return LOCAL_WARN;
            }
            if (memoryType == (ProgramMemory.class)) {
                return PMEMLOCAL;
            } else if (memoryType == (EEData.class)) {
                return EEMEMLOCAL;
            }
            return LOCAL;
        }
        if (node instanceof WatchesTreeModel.UnresolvedWatchWarning) {
            // Rows warning of unresolved watches get the blue attention icon.
            return ATTN_BLUE;
        }
        String str = node.toString();
        // Placeholder rows for no information or no current thread get no icon; any other node is
        // reported as unknown.
        if (str.equals(strNoInfo) || str.equals(strNoCurrentThread)) {
            return null;
        }
        throw new UnknownTypeException(node);
    }
}
