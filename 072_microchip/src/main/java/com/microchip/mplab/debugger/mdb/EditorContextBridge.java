package com.microchip.mplab.debugger.mdb;

import com.microchip.mplab.debugger.mdb.breakpoints.LineBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.MdbBreakpoint;
import com.microchip.mplab.debugger.mdb.disassembly.Disassembly;
import com.microchip.mplab.debugger.mdb.disassembly.DisassemblyService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.DebuggerManagerAdapter;
import org.netbeans.api.debugger.LazyDebuggerManagerListener;
import org.netbeans.spi.debugger.DebuggerServiceRegistration;
import org.netbeans.spi.debugger.ui.BreakpointAnnotation;
import org.netbeans.spi.debugger.ui.EditorContextDispatcher;
import org.openide.cookies.LineCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.URLMapper;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.text.Annotation;
import org.openide.text.AnnotationProvider;
import org.openide.text.Line;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

/**
 * The debugger's access to the editors: the file and line the user is in (from the platform's
 * editor context), showing a breakpoint's or a call stack frame's source line, and the editor
 * marks: the line breakpoints' (annotation types "Breakpoint"/"DisabledBreakpoint") and the
 * halted debugger's current line ("CurrentPC").
 */
public class EditorContextBridge {

    /**
     * One shared context; it has no fields and reads the platform's editor context on each call.
     */
    private static final Context CONTEXT = new Context();
    /** The current line mark while the debugger is halted at a source line, else null. */
    private static Annotation currentLine;

    private EditorContextBridge() {
    }

    public static Context getContext() {
        return CONTEXT;
    }

    /**
     * @return the URL of the file in the current editor, or "" when there is none
     */
    public static String getCurrentURL() {
        return EditorContextDispatcher.getDefault().getCurrentURLAsString();
    }

    /**
     * @return the path of the breakpoint's source file
     */
    public static String getFilePath(MdbBreakpoint b) {
        return b.getPath();
    }

    /**
     * Opens the breakpoint's source file at its line.
     */
    public static void showSource(MdbBreakpoint b, Object timeStamp) {
        // Any failure, e.g. a null or malformed URL, just shows nothing.
        try {
            FileObject fo = URLMapper.findFileObject(new URL(b.getURL()));
            showLine(fo, b.getLineNumber());
        } catch (Exception ex) {
            // a breakpoint without a readable source file has nothing to show
        }
    }

    /**
     * Opens the frame's source file at its line, or the disassembly at the frame's address when
     * inDis is set or the frame has no source.
     */
    public static void showSource(MdbCallStackFrame csf, boolean inDis) {
        // The previous mark goes first, so at most one current line mark exists.
        removeCurrentLine();
        // an open disassembly listing marks the halted address too
        DisassemblyService listing = Lookup.getDefault().lookup(DisassemblyService.class);
        if (listing != null) {
            // Done whether the source or the disassembly is shown next.
            listing.showAddress(csf.getAddr());
        }
        String fullname = csf.getFullname();
        // A line of 0 or less means the frame has no source position, so the disassembly is shown
        // instead.
        if (!inDis && fullname != null && !fullname.isEmpty() && csf.getLineNumber() > 0) {
            // toFileObject needs a normalized file; an unknown file gives null and so no line.
            Line line = showLine(FileUtil.toFileObject(FileUtil.normalizeFile(new File(fullname))), csf.getLineNumber());
            // Same lock as removeCurrentLine, so the field isn't set while another thread detaches
            // it.
            synchronized (EditorContextBridge.class) {
                if (line != null) {
                    // Marked only when the line was found; a file that can't be opened leaves no
                    // mark.
                    currentLine = new Mark("CurrentPC", NbBundle.getMessage(EditorContextBridge.class, "TOOLTIP_CurrentPC"));
                    currentLine.attach(line);
                }
            }
            return;
        }
        // Opened before getCurrent so there is a listing to look the address up in.
        Disassembly.open();
        Disassembly dis = Disassembly.getCurrent();
        if (dis != null) {
            showLine(Disassembly.getFileObject(), dis.getAddressLine(csf.getAddr()));
        }
    }

    /**
     * Takes the current line mark away (the debugger runs or ended).
     */
    public static synchronized void removeCurrentLine() {
        if (currentLine != null) {
            // The field is cleared after detaching, so a second call does nothing.
            currentLine.detach();
            currentLine = null;
        }
        // and the disassembly listing's mark: an address it doesn't list takes the mark away
        DisassemblyService listing = Lookup.getDefault().lookup(DisassemblyService.class);
        if (listing != null) {
            listing.showAddress("");
        }
    }

    private static Line showLine(FileObject fo, int lineNumber) {
        Line line = getLine(fo, lineNumber);
        if (line != null) {
            line.show(Line.ShowOpenType.OPEN, Line.ShowVisibilityType.FOCUS);
        }
        return line;
    }

    private static Line getLine(FileObject fo, int lineNumber) {
        // lineNumber is 1-based, as the debugger and breakpoints give it.
        if (fo == null || lineNumber < 1) {
            return null;
        }
        try {
            LineCookie lc = DataObject.find(fo).getLookup().lookup(LineCookie.class);
            // The line set counts from 0, hence the -1.
            return lc == null ? null : lc.getLineSet().getOriginal(lineNumber - 1);
        } catch (DataObjectNotFoundException | IndexOutOfBoundsException ex) {
            // the file or line went away
            return null;
        }
    }

    /**
     * An editor mark of a given annotation type.
     */
    private static class Mark extends Annotation {

        private final String type;
        private final String description;

        Mark(String type, String description) {
            this.type = type;
            this.description = description;
        }

        @Override
        public String getAnnotationType() {
            return type;
        }

        @Override
        public String getShortDescription() {
            return description;
        }
    }

    /**
     * A line breakpoint's mark; the platform's breakpoint mark actions (enable, customize) take
     * the breakpoint from it.
     */
    private static class LineBreakpointMark extends BreakpointAnnotation {

        private final LineBreakpoint breakpoint;

        LineBreakpointMark(LineBreakpoint breakpoint) {
            this.breakpoint = breakpoint;
        }

        @Override
        public Breakpoint getBreakpoint() {
            return breakpoint;
        }

        @Override
        public String getAnnotationType() {
            // Read each time the mark is asked, and mark re-attaches on change, so enabling or
            // disabling swaps the look.
            return breakpoint.isEnabled() ? "Breakpoint" : "DisabledBreakpoint";
        }

        @Override
        public String getShortDescription() {
            return NbBundle.getMessage(EditorContextBridge.class, "TOOLTIP_LineBreakpoint");
        }
    }

    /**
     * An opened editor's file gets its marks: the saved breakpoints are read (and so marked) on
     * first use of the debugger's breakpoint list, which this makes.
     */
    @ServiceProvider(service = AnnotationProvider.class)
    public static class BreakpointMarksLoader implements AnnotationProvider {

        @Override
        public void annotate(Line.Set set, Lookup context) {
            // The result isn't needed; the first call loads the saved breakpoints, and each one's
            // breakpointAdded then marks it.
            DebuggerManager.getDebuggerManager().getBreakpoints();
        }
    }

    /**
     * Marks each line breakpoint's line in its file while the breakpoint exists, again when it is
     * enabled, disabled or moved.
     */
    @DebuggerServiceRegistration(types = LazyDebuggerManagerListener.class)
    public static class BreakpointMarks extends DebuggerManagerAdapter {

        /**
         * One mark per breakpoint at most; mark always removes the old one first.
         */
        private final Map<LineBreakpoint, Annotation> marks = new WeakHashMap<LineBreakpoint, Annotation>();

        @Override
        public String[] getProperties() {
            // Only adding and removing breakpoints comes through here; each breakpoint's own
            // changes arrive through propertyChange.
            return new String[]{DebuggerManager.PROP_BREAKPOINTS};
        }

        @Override
        public void breakpointAdded(Breakpoint b) {
            if (b instanceof LineBreakpoint) {
                // Listening to the breakpoint itself catches enable, disable and line changes.
                b.addPropertyChangeListener(this);
                mark((LineBreakpoint) b);
            }
        }

        @Override
        public void breakpointRemoved(Breakpoint b) {
            if (b instanceof LineBreakpoint) {
                b.removePropertyChangeListener(this);
                unmark((LineBreakpoint) b);
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() instanceof LineBreakpoint) {
                // Any property change redraws the mark, since the line, file or enabled state may
                // have changed.
                mark((LineBreakpoint) evt.getSource());
            }
        }

        /**
         * Shares this object's lock with unmark, so events on different threads don't interleave
         * map updates.
         */
        private synchronized void mark(LineBreakpoint b) {
            // Clears the old mark so a moved breakpoint doesn't stay marked at its old line.
            unmark(b);
            try {
                Line line = getLine(URLMapper.findFileObject(new URL(b.getURL())), b.getLineNumber());
                if (line != null) {
                    Annotation a = new LineBreakpointMark(b);
                    a.attach(line);
                    marks.put(b, a);
                }
            } catch (MalformedURLException ex) {
                // a breakpoint without a readable source file has no mark
            }
        }

        private synchronized void unmark(LineBreakpoint b) {
            Annotation a = marks.remove(b);
            if (a != null) {
                a.detach();
            }
        }
    }

    /**
     * The file, line and data object of the editor the user is in, or last was in.
     */
    public static class Context {

        public FileObject getCurrentFileObject() {
            return EditorContextDispatcher.getDefault().getCurrentFile();
        }

        /**
         * @return the 1-based line of the caret in the current editor, or -1
         */
        public int getCurrentLineNumber() {
            Line line = EditorContextDispatcher.getDefault().getCurrentLine();
            // Line numbers count from 0, so +1 gives the editor's 1-based line.
            return line == null ? -1 : line.getLineNumber() + 1;
        }

        public DataObject getCurrentDataObject() {
            return find(EditorContextDispatcher.getDefault().getCurrentFile());
        }

        public DataObject getMostRecentDataObject() {
            return find(EditorContextDispatcher.getDefault().getMostRecentFile());
        }

        public void addPropertyChangeListener(PropertyChangeListener l) {
            EditorContextDispatcher.getDefault().addPropertyChangeListener(l);
        }

        /**
         * null when there is no editor file or the file has no data object.
         */
        private static DataObject find(FileObject fo) {
            if (fo == null) {
                return null;
            }
            try {
                return DataObject.find(fo);
            } catch (DataObjectNotFoundException ex) {
                return null;
            }
        }
    }
}
