/*
 * Builds a read-only, in-memory disassembly document for the function that holds the debugger's
 * current PC. Each source line is written as a "!" comment, followed by the disassembled
 * instructions for that line. A map from instruction address to document line is kept so callers
 * can look up in either direction. Regeneration runs on a background thread and writes into a
 * single shared file object. Listeners then react: the document listener refreshes annotations
 * once the new text is loaded, and the property listener tracks the editor panes opening or
 * closing and stack-frame changes. update() only works after an "openedPanes" event has set
 * opened.
 */
package com.microchip.mplab.debugger.mdb.disassembly;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.debugger.mdb.EditorContextBridge;
import com.microchip.mplab.debugger.mdb.MdbCallStackFrame;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.breakpoints.AddressBreakpoint;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.modules.cnd.support.ReadOnlySupport;
import org.netbeans.modules.cnd.utils.cache.CndFileUtils;
import org.openide.cookies.CloseCookie;
import org.openide.cookies.EditorCookie;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileStateInvalidException;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.text.DataEditorSupport;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class Disassembly implements PropertyChangeListener, DocumentListener {

    /** A map of address to disassembly line. */
    private final Map<String, Integer> lines = new TreeMap<String, Integer>();

    /** Whether the disassembly is opened. */
    private boolean opened = false;

    /** Whether the disassembly is not fully opened. */
    private boolean opening = false;

    /** The length of disassembly text. */
    private int disLength = 0;

    /**
     * Marks source lines and messages so they are set apart from instruction lines.
     */
    private static final String COMMENT_PREFIX = "!";

    /**
     * Static and shared by all instances; created lazily by getFileObject().
     */
    private static FileObject fo = null;

    /**
     * Function scope of the most recent update; getFileLineLine checks requested lines against its
     * file and line range.
     */
    private ITranslator.FunctionScopeInfo fcninfo = null;

    /**
     * Update disassembly.
     */
    public void update() {
        // Nothing is regenerated while no editor pane shows the document; propertyChange calls
        // this again once panes open.
        if (!opened) return;
        // Each call starts a new thread; concurrent runs take turns on the lines lock inside
        // doUpdate.
        Thread t = new Thread(new Runnable() {
            public void run() {
                doUpdate();
            }
        });
        t.start();
    }

    /** Do the actual update which will be running in a background thread. */
    private void doUpdate() {
        MdbDebugger currentDebugger = MdbDebugger.getMdbDebugger();
        Assembly asm = null != currentDebugger ? currentDebugger.getAssembly(): null;
        if (asm == null) {
            return;
        }
        Debugger dbg = (Debugger) asm.getLookup().lookup((Class) Debugger.class);
        ITranslator tranny = (ITranslator) asm.getLookup().lookup((Class) ITranslator.class);
        DisAsm disasm = asm.getLookup().lookup(DisAsm.class);
        Memory mem = asm.getLookup().lookup(ProgramMemory.class).GetVirtualMemory();
        long ainc = asm.getLookup().lookup(ProgramMemory.class).WordIncrement();
        boolean pic32 = (asm.GetDevice().getFamily() == FamilyDefinitions.Family.PIC32);
        // Holding the map's lock for the whole rebuild makes the lookup methods wait instead of
        // seeing a half-filled map.
        synchronized(lines) {
            lines.clear();
            disLength = 0;
            try {
                final DataObject dobj = DataObject.find(getFileObject());
                // make sure this listener is registered only once
                Document doc = ((DataEditorSupport) dobj.getCookie(OpenCookie.class)).getDocument();
                if (doc != null) {
                    doc.removeDocumentListener(this);
                    doc.addDocumentListener(this);
                }
                final DisText text = new DisText();
                DisAsm.Instruction ins = null;
                // The function is chosen by the current PC, so the document always shows the whole
                // function being executed.
                fcninfo = tranny.getFunctionScopeInfo(dbg.GetPC());
                if (pic32) {
                    // depending on the PC, mem could be boot flash, or data memory, where the function exists
                    if (!mem.IsValidAddress(fcninfo.addrStart)) {
                        mem = asm.getLookup().lookup(BootMemory.class).GetVirtualMemory();
                    }
                    if (!mem.IsValidAddress(fcninfo.addrStart)) {
                        // Not in boot flash either, so use data memory
                        mem = asm.getLookup().lookup(FileRegisters.class).GetVirtualMemory();
                        // Read the function's address range from the target
                        mem.RefreshFromTarget(fcninfo.addrStart, ((fcninfo.addrLast - fcninfo.addrStart + ainc) * mem.GetMemoryModel().WordSize()) / ainc);
                    }                    
                }
                File file = null;
                // When the name is "Unknown", file stays null and is passed on as is.
                if (!fcninfo.fileName.equals("Unknown")) {
                    file = new File(fcninfo.fileName);
                }
                FileObject src_fo = FileUtil.toFileObject(CndFileUtils.normalizeFile(file));
                if (src_fo != null) {
                    List<String> sflines = src_fo.asLines();
                    long line = fcninfo.lineFirst;
                    if (!fcninfo.funcName.equals("Unknown")) {
                        // The iterator starts at index line, so each previous() returns the
                        // 1-based source line numbered line. The loop walks back to the line that
                        // contains the function name, so the header is shown too.
                        ListIterator<String> li = sflines.listIterator((int)line);
                        while (line > 0 && li.hasPrevious() && !li.previous().contains(fcninfo.funcName))
                            line--;
                        dobj.getNodeDelegate().setDisplayName(NbBundle.getMessage(Disassembly.class,"LBL_Disassembly_Window") + "("  + fcninfo.funcName + ")");
                    }
                    long end = fcninfo.lineLast;
                    for (; line <= end; line++) {
                        Collection<ISourceLine> slines = null;
                        // Lines the translator has no code for are only shown as comments
                        while (slines == null) {
                            try {
                                slines = tranny.sourceLinesFromFileLine(fcninfo.fileName, line);
                            } catch (TranslatorException e) {
                                // Source line numbers are 1-based while the list is 0-based, hence
                                // line-1.
                                String srcstr = sflines.get((int)line-1);
                                if (srcstr != null && !srcstr.isEmpty()) {
                                    text.addLine(COMMENT_PREFIX + srcstr);
                                }
                                line++;
                            }
                        }
                        // Show source line as a comment
                        String srcstr = sflines.get((int)line-1);
						if (srcstr != null && !srcstr.isEmpty()) {
                            text.addLine(COMMENT_PREFIX + srcstr);
                        }
                        // Holds an address already covered by the previous longer instruction; -1
                        // until one is found.
                        long skip = -1;
                        for (ISourceLine sline : slines) {
                            if (sline.Address() == skip) {
                                // Skip duplicated instructions
                                continue;
                            }
                            try {
                                // Passes the word at the address and the following word so
                                // multi-word instructions decode. For PIC32 lines with increment 2
                                // the address gets its low bit set. The previous instruction is
                                // handed back in.
                                ins = disasm.Disassemble(mem.ReadWord(sline.Address()), mem.ReadWord(sline.Address() + sline.AddressIncrement()), sline.Address() | (pic32 ? ((sline.AddressIncrement() == 2) ? 1 : 0) : 0),  DisAsm.OPTIONS.FULL_SYMBOLS, ins);
                                if (pic32 && sline.AddressIncrement() == 2 && ins.inc > 2) {
                                    // An instruction longer than the 2-byte increment also covers
                                    // the next address, so that address is skipped.
                                    skip = sline.Address() + 2;
                                }
                                // The address is printed in uppercase hex, e.g. 4096 becomes
                                // "0x1000: " followed by the instruction text.
                                text.addLine(String.format("0x%X: %s", sline.Address(), ins.instruction));
                                // getLineNo() has already moved past the line just added, so minus
                                // one gives its number; the first line added is stored as 1.
                                lines.put(String.valueOf(sline.Address()), text.getLineNo()-1);
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    text.addLine(COMMENT_PREFIX + NbBundle.getMessage(Disassembly.class, "MSG_Source_Not_Found", fcninfo.fileName));
                }
                // Set before writing so the insertion events caused by the save are compared with
                // the new length.
                disLength = text.getLength();
                // Writing the file makes an open editor reload it, which raises the insertUpdate
                // events that trigger annotation refresh.
                text.save(getFileObject().getOutputStream());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Attribute changes do not affect line positions, so nothing is done.
     */
    public void changedUpdate(DocumentEvent e) {

    }

    /**
     * Acts only when an insertion reaches the generated length. With disLength 500, an insert at
     * offset 0 of length 520 triggers a refresh, while one at offset 10 of length 5 does not.
     */
    public void insertUpdate(DocumentEvent e) {
        if ((e.getOffset() + e.getLength()) >= disLength) {
            // The flag is read and cleared together, so only the first complete load after open()
            // passes true.
            final boolean dis = opening;
            opening = false;
            if (opened) {
                // Annotation and breakpoint refresh are deferred to the Swing event thread rather
                // than run inside the document notification.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateAnnotations(dis);
                    }
                });
            }
        }
    }

    /**
     * Tells the debugger the text changed, then refreshes every address breakpoint so its marker
     * moves to the new line numbers.
     */
    private void updateAnnotations(boolean open) {
        MdbDebugger debugger = MdbDebugger.getMdbDebugger();
        if (debugger != null) {
            debugger.fireDisUpdate(open);

            // attach all breakpoints
            DebuggerManager dm = DebuggerManager.getDebuggerManager();
            Breakpoint[] bs = dm.getBreakpoints();
            for (int i = 0; i < bs.length; i++) {
                if (bs[i] instanceof AddressBreakpoint) {
                    ((AddressBreakpoint) bs[i]).refresh();
                }
            }
        }
    }

    /**
     * Removals precede the reload's insertion, so only insertions are acted on.
     */
    public void removeUpdate(DocumentEvent e) {

    }

    public void propertyChange(PropertyChangeEvent evt) {
        if ("currentCallStackFrame".equals(evt.getPropertyName())) {
            MdbCallStackFrame oldframe = (MdbCallStackFrame)evt.getOldValue();
            MdbCallStackFrame newframe = (MdbCallStackFrame)evt.getNewValue();
            // Regenerates only when the file or function name differs. A frame change within the
            // same function keeps the current text, and a null old or new frame is ignored.
            if (oldframe != null && newframe != null && (!oldframe.getFileName().equals(newframe.getFileName()) || !oldframe.getFunctionName().equals(newframe.getFunctionName()))) {
                update();
            }
        } else if ("openedPanes".equals(evt.getPropertyName())) {
            try {
                final DataObject dobj = DataObject.find(fo);
                final EditorCookie editorCookie = dobj.getCookie(EditorCookie.class);
                // monitor whether the disassembly window is closed by user.
                JEditorPane[] openedPanes = editorCookie.getOpenedPanes();
                // openedPanes being non-null means at least one pane is showing the document; only
                // changes of state are acted on.
                if (openedPanes != null && !opened) {
                    // opened
                    opened = true;
                    update();
                } else if (openedPanes == null && opened) {
                    // closed by user
                    opened = false;
                    ((EditorCookie.Observable) editorCookie).removePropertyChangeListener(this);
                }
            } catch (DataObjectNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Get the disassembly file object.
     * @return FileObject
     */
    public static FileObject getFileObject() {
        // Created once as "disasm.dis" in a memory file system; if that fails the field stays
        // null.
        if (fo == null) {
            try {
                fo = FileUtil.createMemoryFileSystem().getRoot().
                        createData("disasm", "dis");
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        MdbDebugger debugger = MdbDebugger.getMdbDebugger();
        if (debugger != null) {
            // On every call, the file is tied to the project in the debugger's ProjectActionEvent
            // so it is treated as part of the debugged project.
            FileOwnerQuery.markExternalOwner(fo,
                    debugger.getLookup().
                    lookupFirst(null, ProjectActionEvent.class).getProject(),
                    FileOwnerQuery.EXTERNAL_ALGORITHM_TRANSIENT);
        }
        return fo;
    }

    /**
     * Get the current disassembly.
     * @return Disassembly
     */
    public static Disassembly getCurrent() {
        MdbDebugger debugger = MdbDebugger.getMdbDebugger();
        if (debugger == null) {
            return null;
        }
        return debugger.getDisassembly();
    }

    /**
     * Get address from disassembly line number.
     * @param idx line number
     * @return address
     */
    public String getLineAddress(int idx) {
        // Scans all entries in map order and returns the first address whose line equals idx, or
        // "" when none matches.
        synchronized (lines) {
            for (Map.Entry<String, Integer> e : lines.entrySet()) {
                if (e.getValue() == idx) {
                    return e.getKey();
                }
            }
        }
        return "";
    }

    /**
     * Get address from disassembly line number.
     * @param dis disassembly object
     * @param idx line number
     * @return address
     */
    public static String getLineAddress(Disassembly dis, int idx) {
        // Null-safe form for callers that may have no current disassembly.
        if (dis != null) {
            return dis.getLineAddress(idx);
        }
        return "";
    }

    /**
     * Get disassembly line number from address.
     * @param address address
     * @return -1 if not found
     */
    public int getAddressLine(String address) {
        // The key must be in the same decimal form used by doUpdate, e.g. "4096" rather than
        // "0x1000".
        synchronized (lines) {
            Integer l = lines.get(address);
            if (l != null) {
                return l;
            }
        }
        return -1;
    }

    /**
     * Get disassembly line number from address.
     * @param dis disassembly object
     * @param address address
     * @return -1 if not found
     */
    public static int getAddressLine(Disassembly dis, String address) {
        if (dis != null) {
            return dis.getAddressLine(address);
        }
        return -1;
    }

    /**
     * Get the disassembly line number for the given filename and line number.
     * @param file Filename
     * @param line Line number
     * @return line number
     */
    public int getFileLineLine(String file, int line) {
        // Only lines inside the function currently shown can map to a disassembly line; anything
        // else gives -1.
        if (file.equals(fcninfo.fileName) && line >= fcninfo.lineFirst && line <= fcninfo.lineLast) {
            MdbDebugger debugger = MdbDebugger.getMdbDebugger();
            if (debugger != null) {
                ITranslator tranny = debugger.getAssembly().getLookup().
                        lookup(ITranslator.class);
                try {
                    // Uses the address of the first source-line entry, then maps it through the
                    // address table; -1 if that address was not disassembled.
                    long addr = tranny.sourceLinesFromFileLine(file, line).iterator().next().Address();
                    return getAddressLine(String.valueOf(addr));
                } catch (TranslatorException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        return -1;
    }

    /**
     * Test whether the current editor is disassembly.
     * @return true if in disassembly.
     */
    public static boolean isInDisasm() {
        // Falls back to the most recently used data object when no current one is set.
        DataObject dobj = EditorContextBridge.getContext().
                getCurrentDataObject();
        if (dobj == null) {
            dobj = EditorContextBridge.getContext().getMostRecentDataObject();
        }
        if (dobj == null) {
            return false;
        }
        try {
            return dobj.equals(DataObject.find(getFileObject()));
        } catch (DataObjectNotFoundException doe) {
            doe.printStackTrace();
        }
        return false;
    }

    /**
     * Test whether the url is disassembly.
     * @param url Document url
     * @return true if it is disassembly.
     */
    public static boolean isDisasm(String url) {
        try {
            // Compares the full URL string of the shared file object with the given one.
            return getFileObject().getURL().toString().equals(url);
        } catch (FileStateInvalidException fsi) {
            fsi.printStackTrace();
        }
        return false;
    }

    /**
     * Open the disassembly document in an editor window.
     */
    public static void open() {
        // The document is made read-only and titled, and the listener is registered before the
        // editor is opened so the "openedPanes" event reaches the instance.
        try {
            final DataObject dobj = DataObject.find(getFileObject());
            // Set disassembly document readonly.
            ReadOnlySupport ro = dobj.getLookup().
                    lookup(ReadOnlySupport.class);
            if (ro != null) {
                ro.setReadOnly(true);
            }
            // Set disassembly window title.
            dobj.getNodeDelegate().setDisplayName(
                    NbBundle.getMessage(Disassembly.class, "LBL_Disassembly_Window"));
            final EditorCookie editorCookie = dobj.getCookie(EditorCookie.class);
            if (editorCookie instanceof EditorCookie.Observable) {
                ((EditorCookie.Observable) editorCookie).addPropertyChangeListener(getCurrent());
            }
            dobj.getCookie(OpenCookie.class).open();
            Disassembly dis = getCurrent();
            if(dis != null) {
                // Marks the next completed load as the first after opening; insertUpdate passes
                // this to fireDisUpdate.
                dis.opening = true;
                dis.update();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Close the disassembly editor window.
     */
    public static void close() {
        try {
            // Clears the project ownership that getFileObject sets.
            FileOwnerQuery.markExternalOwner(getFileObject(), null,
                    FileOwnerQuery.EXTERNAL_ALGORITHM_TRANSIENT);
            final DataObject dobj = DataObject.find(getFileObject());
            dobj.getCookie(CloseCookie.class).close();
            Disassembly dis = getCurrent();
            if(dis != null) {
                // Later update() calls return at once until the editor is opened again.
                dis.opened = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A simple class for collecting disassembly text.
     */
    private static class DisText {

        /**
         * Starts at 1 and is always one past the last line added, so it is the number the next
         * line will get.
         */
        private int lineNo = 1;
        /**
         * Counts characters without newlines; lines "ab" and "cde" give 5, while the data holds 7.
         */
        private int length = 0;
        private final StringBuilder data = new StringBuilder();

        public int getLineNo() {
            return lineNo;
        }

        public int getLength() {
            return length;
        }

        public void addLine(String line) {
            data.append(line).append('\n');
            lineNo++;
            length += line.length();
        }

        /**
         * Writes all collected text with the platform default charset, then closes the writer and
         * the stream.
         */
        public void save(OutputStream out) throws IOException {
            Writer writer = new OutputStreamWriter(out);
            writer.write(data.toString());
            writer.close();
        }
    }
}
