/*
 * Represents one debugger call-stack frame and lazily works out the variables to show for it. The
 * constructor takes the function name from the function expression and parses the line number.
 * getLocalVariables and getAutos both ask the debugger for this frame's locals and cache the
 * filtered arrays until makeCurrent clears them. getAutos also opens the frame's source file as an
 * editor document to collect the names used near the current line. getOffset uses that same cached
 * document to turn the one-based line number into a character offset.
 */
package com.microchip.mplab.debugger.mdb;

import com.microchip.mplab.debugger.mdb.models.MdbAbstractVariable;
import com.microchip.mplab.debugger.mdb.models.MdbLocalVariable;
import com.microchip.mplab.debugger.mdb.ui.MdbAutos;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

import org.netbeans.modules.cnd.utils.cache.CndFileUtils;
import org.openide.cookies.EditorCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.text.NbDocument;
import org.openide.util.Exceptions;

public class MdbCallStackFrame extends CallStackFrame {

    private final MdbDebugger debugger;
    private final String fullname;
    private final String from;
    protected final int frameNumber;
    protected final int lineNumber;
    protected final String funcExpression;
    protected String funcName = "";
    protected final String file;
    protected final long address;
    protected final long frameAddress; // uniquely identifies a frame
    /**
     * Only the two setters synchronize on this lock; the getters and makeCurrent read and clear
     * the caches without it.
     */
    private final Object varLock = new String("CallStackFrame Args Lock");
    /**
     * Each cache stays null until computed.
     */
    private MdbAbstractVariable cachedArguments[] = null;
    private MdbAbstractVariable cachedLocalVariables[] = null;
    private MdbAbstractVariable cachedAutos[] = null;
    private StyledDocument document = null;
    /**
     * Stays -1 until getOffset finds a document for the line.
     */
    private int offset = -1;
    private Logger log = Logger.getLogger("mdb.logger");

    public MdbCallStackFrame(MdbDebugger debugger, String expfunc, String file, String fullname, String lnum, long address, long frameAddr, int frameNo, String from) {
        this.frameNumber = frameNo;
        this.file = file;
        this.funcExpression = expfunc;
        if (!expfunc.isEmpty()) {
            // Splits on a literal "(", so "main(int)" gives ["main", "int)"] and funcName "main";
            // an expression with more than one "(" leaves funcName empty.
            String[] funcparts = expfunc.split("\\Q(\\E");
            if (funcparts.length == 2) {
                funcName = funcparts[0];
            } else if (!expfunc.contains("(")) {
                funcName = expfunc;
            }
        }
        this.lineNumber = fixLineNumber(lnum);
        this.address = address;
        this.frameAddress = frameAddr;
        this.debugger = debugger;
        this.fullname = fullname;
        this.from = from;
    }

    public MCDebugger getDebugger() {
        return debugger;
    }

    public String getUniqueFrameID() {
        // For example, "main()" at frame address 0x1A in "a.c" gives "@main()@0x001A:a.c"; the
        // address is padded to at least four hex digits.
        return '@' + funcExpression + '@' + String.format("0x%04X", frameAddress) + ':' + file;
    }

    public MdbAbstractVariable[] getLocalVariables() {
        assert (!SwingUtilities.isEventDispatchThread()); // must not be called on the event dispatch thread
        ArrayList<MdbAbstractVariable> locVars = new ArrayList<MdbAbstractVariable>();
        // An empty cache counts as not cached, so a frame with no valid locals queries the
        // debugger again on every call.
        if ((cachedLocalVariables == null) || (cachedLocalVariables.length == 0)) {
            List<MdbVariable> vlist = debugger.getCSFrameLocalVariables(this);
            int i = 0;
            MdbAbstractVariable[] locals = null;
            if (vlist.isEmpty()) {
                locals = new MdbAbstractVariable[0];
            } else locals = new MdbAbstractVariable[vlist.size()];
            for (MdbVariable v : vlist) {
                MdbLocalVariable var = new MdbLocalVariable(debugger, this, v, false);
                // Only variables that resolve and are valid reach the cache.
                if (var.isResolvedAndValid()) {
                    locVars.add(var);
                }
            } // end for local var list
            if (!locVars.isEmpty()) {
                cachedLocalVariables = new MdbAbstractVariable[locVars.size()];
                for (MdbAbstractVariable v : locVars) {
                    cachedLocalVariables[i++] = v;
                }
            } else {
                cachedLocalVariables = new MdbAbstractVariable[0];
            }
        } // end cachedVars null
        return cachedLocalVariables;
    }

    public MdbAbstractVariable[] getAutos() {
        // Keyed by name in a TreeMap, so the result holds one entry per name and is sorted by
        // name.
        Map<String, MdbAbstractVariable> autoVars = new TreeMap();
        if (cachedAutos == null) {
            // MdbAutos takes a zero-based line, hence lineNumber - 1; getDocument returns null
            // when the source file cannot be found.
            Set<String> res = MdbAutos.get(getDocument(), lineNumber - 1);
            Set<String> FilteredAutos = new TreeSet();
            if (res != null) {
                FilteredAutos.addAll(res);
                for (String name : res) {
                    // Drops member and index expressions such as "s.x" or "a[2]", so only plain
                    // identifiers remain.
                    if (name.indexOf(".") != -1 || name.indexOf("[") != -1) {
                        FilteredAutos.remove(name);
                    }
                }
            }
            List<MdbVariable> vlist = debugger.getCSFrameLocalVariables(this);
            List<MdbVariable> FilteredAutoVars = new LinkedList();
            boolean isAuto = false;
            if (FilteredAutos.isEmpty()) {
                // With no auto names, the only entry shown is a leading "this" local.
                if (vlist != null && !vlist.isEmpty() && (vlist.get(0).getName().compareTo("this") == 0)) {
                    FilteredAutoVars.add(vlist.get(0));
                }
            } else //there are autos, find them in the locals
                for (String name : FilteredAutos) {
                    isAuto = false;
                    for (MdbVariable v : vlist) {
                        //if autos are in the local array add them
                        if (v.getName().compareTo(name) == 0 || v.getName().compareTo("this") == 0) {
                            FilteredAutoVars.add(v);
                            isAuto = true;
                        }
                    }
                    //autos are not local create an unevaluatable variable
                    if (!isAuto) {
                        // A name that is not among the locals still gets an entry, and it is kept
                        // only if MdbLocalVariable reports it valid.
                        FilteredAutoVars.add(new MdbVariable(name, null));
                    }
                }

            for (MdbVariable v : FilteredAutoVars) {
                MdbLocalVariable var = new MdbLocalVariable(debugger, this, v, true);
                if (var.isResolvedAndValid()) {
                    MdbAbstractVariable mvar = null;
                    // When a name repeats, the entry with the higher resolved address wins: of
                    // 0x100 and 0x120, 0x120 is kept.
                    if ((mvar = autoVars.get(var.getName())) != null) {
                        if (mvar.getResolvedAddress() < var.getResolvedAddress()) {
                            autoVars.remove(mvar.getName());
                            autoVars.put(var.getName(), var);
                        }
                        continue;
                    } else {
                        autoVars.put(var.getName(), var);
                    }
                }
            } // end for local var list
            int i = 0;
            // If no autos survive, cachedAutos stays null, so the method returns null and
            // recomputes on the next call.
            if (autoVars.size() != 0) {
                cachedAutos = new MdbAbstractVariable[autoVars.size()];
                for (MdbAbstractVariable v : autoVars.values()) {
                    cachedAutos[i++] = v;
                }
            }
        }
        return cachedAutos;
    }

    public MdbAbstractVariable[] getArguments() {
        // Returns null until setArguments has been called.
        return cachedArguments;
    }

    public final void setArguments(MdbAbstractVariable[] arguments) {
        synchronized (varLock) {
            cachedArguments = arguments;
        }
    }

    public final void setLocalVariables(MdbAbstractVariable[] localVariables) {
        synchronized (varLock) {
            cachedLocalVariables = localVariables;
        }
    }

    private void setTypeInformation(Collection<MdbVariable> list) {
        for (MdbVariable var : list) {
            if (var.getType() == null) {
                getDebugger().setDisplayType(var.getType());
            }
        }
    }

    @Override
    public String getFullname() {
        return fullname;
    }

    public String getOriginalFullName() {
        return fullname;
    }

    public String getFrom() {
        return from;
    }

    @Override
    public void makeCurrent() {
        // Clearing both caches makes the next getLocalVariables and getAutos query the debugger
        // afresh for this frame.
        cachedLocalVariables = null;
        cachedAutos = null;
        debugger.setCurrentCallStackFrame(this);
    }

    @Override
    public boolean isValid() {
        // getFileName and getFunctionName substitute placeholder text for null, so only a null
        // fullname makes this false.
        return ((getFileName() != null) && (getFullname() != null) && (getFunctionName() != null));
    }

    /**
     * Resolved only when fullname names an existing file; while it is not found, the null result
     * is retried on each call.
     */
    private StyledDocument getDocument() {
        if (document == null) {
            if ((fullname != null) && (fullname.length() > 0)) {
                File docFile = new File(fullname);
                if (docFile.exists()) {
                    FileObject fo = FileUtil.toFileObject(CndFileUtils.normalizeFile(docFile));
                    document = (StyledDocument) getDocument(fo);
                }
            }
        }
        return document;
    }

    /**
     * Goes from FileObject to DataObject to EditorCookie; any missing step yields null, and a
     * failed DataObject lookup is printed through Exceptions.
     */
    private static Document getDocument(FileObject fo) {
        if ((fo != null) && (fo.isValid())) {
            try {
                DataObject dob = DataObject.find(fo);
                if ((dob != null)&&(dob.isValid())) {
                    EditorCookie ec = dob.getCookie(EditorCookie.class);
                    if (ec != null) {
                        return ec.getDocument();
                    }
                }
            } catch (DataObjectNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return null;
    }

    public int getOffset() {
        // Computed once per frame; a line number of -1 (none given) leaves the offset at -1.
        if (offset < 0 && lineNumber >= 0) {
            if (getDocument() != null) {
                offset = NbDocument.findLineOffset(document, lineNumber - 1);
            }
        }
        return offset;
    }

    /**
     * A null input gives -1, an unparseable one such as "??" gives 1, and "42" gives 42.
     */
    private static int fixLineNumber(String lnum) {
        int lNumber = -1;
        if (lnum != null) {
            try {
                lNumber = Integer.parseInt(lnum);
            } catch (java.lang.NumberFormatException ex) {
                lNumber = 1;
            }
        }
        return lNumber;
    }

    @Override
    public int getFrameNumber() {
        return frameNumber;
    }

    public String getFileName() {
        return file != null ? file : "file unitialized";
    }

    public String getFunctionName() {
        return funcExpression != null ? funcExpression : "func uninitialized";
    }

    @Override
    public int getLineNumber() {
        return lineNumber;
    }

    @Override
    public String getAddr() {
        try {
            return Long.toString(address);
        } catch (java.lang.NumberFormatException ex) {
            return "0";
        }
    }

    @Override
    public String getValidatedAddr() {
        // A zero address is treated as not set.
        return address != 0 ? Long.toString(address) : "addr uninitialized";
    }

    public long getFrameAddress() {
        return frameAddress;
    }
}
