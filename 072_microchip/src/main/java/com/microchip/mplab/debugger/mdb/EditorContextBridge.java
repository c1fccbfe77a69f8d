package com.microchip.mplab.debugger.mdb;

import com.microchip.mplab.debugger.mdb.breakpoints.MdbBreakpoint;
import com.microchip.mplab.debugger.mdb.disassembly.Disassembly;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;

import org.netbeans.spi.debugger.ui.EditorContextDispatcher;
import org.openide.cookies.LineCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.URLMapper;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.text.Line;

/**
 * The debugger's access to the editors: the file and line the user is in (from the platform's
 * editor context) and showing a breakpoint's or a call stack frame's source line.
 */
public class EditorContextBridge {

    private static final Context CONTEXT = new Context();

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
        String fullname = csf.getFullname();
        if (!inDis && fullname != null && !fullname.isEmpty() && csf.getLineNumber() > 0) {
            showLine(FileUtil.toFileObject(FileUtil.normalizeFile(new File(fullname))), csf.getLineNumber());
            return;
        }
        Disassembly.open();
        Disassembly dis = Disassembly.getCurrent();
        if (dis != null) {
            showLine(Disassembly.getFileObject(), dis.getAddressLine(csf.getAddr()));
        }
    }

    private static void showLine(FileObject fo, int lineNumber) {
        if (fo == null || lineNumber < 1) {
            return;
        }
        try {
            LineCookie lc = DataObject.find(fo).getLookup().lookup(LineCookie.class);
            if (lc != null) {
                Line line = lc.getLineSet().getOriginal(lineNumber - 1);
                line.show(Line.ShowOpenType.OPEN, Line.ShowVisibilityType.FOCUS);
            }
        } catch (DataObjectNotFoundException | IndexOutOfBoundsException ex) {
            // the file or line went away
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
