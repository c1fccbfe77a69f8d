/*
 * Builds a text listing that interleaves program source with disassembled instructions read from
 * the project's device memory, saves it to the listing file and shows it in the editor. The
 * constructor rebuilds the file when it is empty or its header timestamps no longer match the
 * object files. While the component is open it is attached to LoadNotification, and each Update
 * for its own project rebuilds the listing. GenerateListing sets up the inner DisText buffer
 * (disassembler, memories, opcode mask and per-family column formats), walks the translator's
 * sorted source lines and writes the listing out through DisText.Save. Out-of-line addresses are
 * gathered per file and emitted after that file's source.
 */
package com.microchip.mplab.nbide.dislist;

import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.disassembly.DisassemblyService;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.nbide.loader.LoadNotification;
import com.microchip.mplab.util.observers.Observer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;
import javax.swing.SwingUtilities;

import org.netbeans.api.project.Project;
import org.netbeans.modules.cnd.utils.cache.CndFileUtils;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.text.CloneableEditor;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

@SuppressWarnings("serial")
public class DisassemblyListing extends CloneableEditor implements Observer {

    private FileObject fo = null;
    private Project project = null;
    private ITranslator tranny = null;
    /**
     * Address step between program words, used to read the second opcode word; replaced by the
     * program memory's word increment when an assembly exists.
     */
    private int ainc = 2;
    private DisText text = new DisText();
    private boolean isPIC32 = false;
    private static String LISTING_FOLDER = "/disassembly";
    private static String LISTING_FILE = "listing.disasm";

    public DisassemblyListing() {
    }

    public DisassemblyListing(DisasmEditorSupport support) {
        super(support);
        // Regenerate the listing when the file is empty or out of date
        if ((GetFile().getSize() == 0) || IsListingStale()) {
            GenerateListing();
        }
    }

    /**
     * The file, project and translator getters cache their first result, so later changes to the
     * data object or project are not picked up.
     */
    protected FileObject GetFile() {
        if (fo == null) {
            fo = ((DisasmEditorSupport) cloneableEditorSupport()).getDataObject().getPrimaryFile();
        }
        return fo;
    }

    protected Project GetProject() {
        if (project == null) {
            project = ((DisasmEditorSupport) cloneableEditorSupport()).getProject();
        }
        return project;
    }

    /**
     * Stays null when no assembly exists; calls made on it then throw, and GenerateListing turns
     * that into error text.
     */
    protected ITranslator GetTranny() {
        if (tranny == null) {
            Assembly asm = GetAssembly();
            if (asm != null) {
                tranny = asm.getLookup().lookup(ITranslator.class);
            }

        }
        return tranny;
    }

    protected Assembly GetAssembly() {
        AssemblyProvider assemblyProvider = GetProject().getLookup().lookup(AssemblyProvider.class);
        if (assemblyProvider != null) {
            return assemblyProvider.getAssembly();
        }
        return null;
    }

    @Override
    public void Update(final Object o) {
        // Each event passed in must be a ProjectActionEvent; the project is compared by identity
        // with this listing's project.
        ProjectActionEvent pae = (ProjectActionEvent) o;
        if (pae.getProject() == GetProject()) {
            GenerateListing();
        }
    }

    /**
     * Reads bytes up to a newline or end of stream, turning each byte into one char and keeping
     * any carriage return. It returns null only at end of stream with nothing read, or on an
     * IOException; for example, "ab" with no newline gives "ab", and the next call gives null.
     */
    private String GetLine(InputStream file) {
        int ch;
        StringBuilder data = new StringBuilder();

        try {
            while (((ch = file.read()) != '\n') && (ch != -1)) {
                data.append((char) ch);
            }
            if ((ch == -1) && (data.length() == 0)) {
                return null;
            }
        } catch (IOException ex) {
            return null;
        }

        return data.toString();
    }
    
    /**
     * Walks the header: a "Disassembly Listing for" line, a "Generated From:" line, then path and
     * timestamp line pairs until an empty line or end of stream. Any timestamp that differs from
     * the file's modification time marks the listing stale. An exception ends the scan and returns
     * what was found up to that point.
     */
    private boolean IsListingStale() {
        boolean  stale = false;
        InputStream is = null;
        try {
            is =  GetFile().getInputStream();
            String line = GetLine(is);
            if ((line != null) && line.startsWith("Disassembly Listing for")) {
                line = GetLine(is);
                if (line != null && line.equals("Generated From:")) {
                    while (((line = GetLine(is)) != null) && (!line.isEmpty())) {
                        FileObject file = FileUtil.toFileObject(new File(line));
                        line = GetLine(is);
                        DateFormat df = DateFormat.getDateTimeInstance();
                        Date ts = df.parse(line, new ParsePosition(0));
                        if (!ts.equals(file.lastModified())) {
                            stale = true;
                        }
                    }
                }
            }
            is.close();            
        } catch (Exception ex) {
            try { is.close(); } catch (Exception ex1) { }
        } 
        return stale;
    }

    private String MakeHeader() {
        StringBuilder data = new StringBuilder();
        // The project must be a MakeProject or null; the name line is written only for a non-null
        // project.
        MakeProject prj = (MakeProject) GetProject();

        if (prj != null) {
            data.append("Disassembly Listing for ");
            data.append(prj.getName());
            data.append('\n');
        }
        data.append("Generated From:\n");

        // Each object file adds its normalized path and its modification time in the default
        // date-time format, which IsListingStale later parses back.
        for (String filename : GetTranny().getDebugObjectFileLocations()) {
            FileObject file = FileUtil.toFileObject(CndFileUtils.normalizeFile(new File(filename)));
            data.append(file.getPath());
            data.append('\n');
            data.append(DateFormat.getDateTimeInstance().format(file.lastModified()));
            data.append('\n');
        }

        return data.toString();
    }

    private void GenerateListing() {
        InputStream file = null;
        String prevfile = null;
        // Number of source lines already copied from the current file; the next copy starts after
        // it.
        long prevline = 0;
        // Last address listed for C source, used to spot a repeated address.
        long prevaddr = -1;
        // A sorted set, so deferred addresses come out in ascending order and each only once.
        TreeSet<Long> outofline = new TreeSet<Long>();
        // Set when a PIC32 instruction used two 16-bit halves, so the next entry, which holds the
        // second half, is skipped.
        boolean is2WordInstr = false;
        boolean isAsm = false;
        
        Assembly asm = GetAssembly();

        if (asm != null) {
            ainc = asm.getLookup().lookup(ProgramMemory.class).WordIncrement();
            text.SetDisassembler(asm.getLookup().lookup(DisAsm.class));
            // Passing false resets the memory list, so program memory is always first; AddAssembly
            // reads only that first memory.
            text.SetMemory(asm.getLookup().lookup(ProgramMemory.class).GetVirtualMemory(), false);
            text.SetOpcodeMask(asm.GetDevice().getMemTraits().getCodeWordTraits().getImplMask());              

            switch (asm.GetDevice().getFamily()) { 
                case PIC32:
                    isPIC32 = true;
                    // On PIC32 the boot memory and file registers are added after program memory,
                    // and AddAssembly32 and AddAsmSource use the first of these that holds the
                    // address.
                    text.SetFormats("%08X  %08X   ", "%08X      %04X   ", "%-21s");
                    
                    text.SetMemory(asm.getLookup().lookup(BootMemory.class).GetVirtualMemory(), true);
                    text.SetMemory(asm.getLookup().lookup(FileRegisters.class).GetVirtualMemory(), true);
                    break;
                case PIC24: case DSPIC30: case DSPIC33:
                    text.SetFormats("%06X  %06X     ", "", "%-19s");
                    break;
                default:
                    text.SetFormats("%04X  %04X     ", "", "%-15s");
            }
        }
        // Clearing also resets the line offset list, so DeleteLine never reaches back into a
        // previous listing.
        text.Clear();
        try {
            text.Add(MakeHeader());
            // in source order (file, line, address): the line table gives them by address
            for (ISourceLine line : new TreeSet<ISourceLine>(GetTranny().getSourceLines())) {
                String filename = line.File();
                // A new file starts on the first entry or when the name changes; a null name after
                // the first entry keeps the current file.
                if ((prevfile == null) || ((filename != null) && !filename.equals(prevfile))) {
                    if (file != null) {
                        if (isAsm) {
                            // Long.MAX_VALUE as the end line copies the rest of the previous file
                            // before switching.
                            text.AddAsmSource(file, prevline, Long.MAX_VALUE, Long.MAX_VALUE, ainc);
                        }
                        else {
                            text.AddSource(file, prevline, Long.MAX_VALUE);
                        }
                        file.close();
                        file = null;
                    }
                    // The previous file's deferred addresses go under one banner before the next
                    // file header.
                    if (!outofline.isEmpty()) {
                        text.AddOutOfLine();
                        for (Iterator i = outofline.iterator(); i.hasNext();) {
                            long addr = (Long) i.next();
                            text.AddAssembly(addr, ainc);
                        }
                        outofline.clear();
                    }
                    text.AddFile(filename);
                    FileObject fo = FileUtil.toFileObject(CndFileUtils.normalizeFile(new File(filename)));
                    // When the source file is not found no stream is opened, so instructions are
                    // still listed but no source text is.
                    if (fo != null) {
                        // Assembly sources print each instruction beside its source line; other
                        // sources print source lines first and the instructions below them.
                        isAsm = fo.hasExt("s") || fo.hasExt("S") || fo.hasExt("asm") || fo.hasExt("ASM") || fo.hasExt("Asm");
                        file = fo.getInputStream();
                    }
                    prevfile = filename;
                    prevline = 0;
                }

                if (line.OutOfLine()) {
                    outofline.add(line.Address());
                } else {
                    if (isAsm) {
                        // When the entry moves past the last copied line, the source up to that
                        // line is copied with the instruction on its last line; otherwise the
                        // instruction gets a line of its own.
                        if ((file != null) && (line.Line() > prevline)) {
                            text.AddAsmSource(file, prevline, line.Line(), line.Address(), ainc);
                            prevline = line.Line();
                        }
                        else {
                            if (isPIC32) {
                                text.AddAssembly32(line.Address(), line.AddressIncrement());
                            }
                            else {
                                text.AddAssembly(line.Address(), ainc);
                            }
                        }           
                    } else {
                        if (is2WordInstr) {
                            is2WordInstr = false;
                        } else {
                            if (line.Address() == prevaddr) {
                                text.DeleteLine();
                            } else {
                                prevaddr = line.Address();
                            }
                            if ((file != null) && (line.Line() > prevline)) {
                                text.AddSource(file, prevline, line.Line());
                                prevline = line.Line();
                            }
                            if (isPIC32) {
                                // Here prevaddr equals this entry's address, and a true result
                                // makes the next entry be skipped.
                                is2WordInstr = text.AddAssembly32(prevaddr, line.AddressIncrement());
                            }
                            else {
                                text.AddAssembly(line.Address(), ainc);
                            }
                        }
                    }
                }
            }
            // After the loop, the last file's remaining source and deferred addresses are written
            // the same way as at a file change.
            if (file != null) {
                if (isAsm) {
                    text.AddAsmSource(file, prevline, Long.MAX_VALUE, Long.MAX_VALUE, ainc);
                }
                else {
                    text.AddSource(file, prevline, Long.MAX_VALUE);
                }
                file.close();
                file = null;
            }
            if (!outofline.isEmpty()) {
                text.AddOutOfLine();
                for (Iterator i = outofline.iterator(); i.hasNext();) {
                    long addr = (Long) i.next();
                    text.AddAssembly(addr, ainc);
                }
                outofline.clear();
            }
        } catch (Exception e) {
            // On any failure the open source stream is closed and the whole text is replaced with
            // one error message, which is still saved below.
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
                file = null;
            }
            text.Clear();
            text.Add(NbBundle.getMessage(DisassemblyListing.class, "ERR_UnableToGenerateListing"));
        }
        try {
            // The save runs in both the success and error cases, overwriting the listing file.
            text.Save(GetFile().getOutputStream());
        } catch (Exception e) {
            Exceptions.printStackTrace(e);
        }
    }

    /**
     * Creates the listing folder and file under the project directory when they don't exist yet,
     * then opens the file through its data object's open cookie. A failure is printed, not thrown.
     */
    public static void Open(Project project) {
        try {
            FileObject folder = FileUtil.createFolder(project.getProjectDirectory(), LISTING_FOLDER);
            FileObject file = FileUtil.createData(folder, LISTING_FILE);
            DataObject dobj = DataObject.find(file);
            dobj.getCookie(OpenCookie.class).open();
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    protected void componentOpened() {
        // Attaching here and detaching in componentClosed limits rebuilds from Update to the time
        // the component is open.
        LoadNotification note = Lookup.getDefault().lookup(LoadNotification.class);
        if (note != null) {
            note.Attach(this, null);
        }
        super.componentOpened();
        // opened while a session is halted: the halted instruction is marked as at each halt
        final MdbDebugger debugger = MdbDebugger.getMdbDebugger();
        if (debugger != null && debugger.isStopped() && debugger.getCurrentCallStackFrame() != null) {
            // The reveal runs later on the Swing event thread, after the component's opening code
            // has returned.
            SwingUtilities.invokeLater(() -> Lookup.getDefault().lookup(DisassemblyService.class).showAddress(debugger.getCurrentCallStackFrame().getAddr()));
        }
    }

    @Override
    protected void componentClosed() {
        LoadNotification note = Lookup.getDefault().lookup(LoadNotification.class);
        if (note != null) {
            note.Detach(this, null);
        }
        super.componentClosed();
    }

    /**
     * Holds the listing text and a list of line end offsets. The list always starts with 0, and
     * each appended line pushes the text length after it, so the last line is the span between the
     * last two offsets.
     */
    private class DisText {
        private StringBuilder data = new StringBuilder();
        private LinkedList<Integer> lines = new LinkedList<Integer>();
        private DisAsm disasm = null;
        private LinkedList<Memory> mem = new LinkedList<Memory>();
        /**
         * Applied to every opcode word read from memory.
         */
        private long mask = 0;
        private String ASM_FORMAT;
        private String ASM_FORMAT_2;
        private String SRC_FORMAT;

        public DisText() {
            lines.addLast(0);
        }

        public void Clear() {
            data = new StringBuilder();
            lines.clear();
            lines.addLast(0);
        }

        public void SetDisassembler(DisAsm disasm) {
            this.disasm = disasm;
        }

        public void SetMemory(Memory mem, boolean add) {
            if (!add) {
                this.mem.clear();
            }
            this.mem.addLast(mem);
        }

        public void SetOpcodeMask(long mask) {
            this.mask = mask;
        }

        public void SetFormats(String asmfmt, String altasmfmt, String srcfmt) {
            ASM_FORMAT = asmfmt;
            ASM_FORMAT_2 = altasmfmt;
            SRC_FORMAT = srcfmt;
        }

        /**
         * For "ab\ncd\n" with offsets [0, 3, 6], this removes 6 and deletes characters 3 to 6,
         * leaving "ab\n". When only the starting 0 is left, getLast fails on the emptied list.
         */
        public void DeleteLine() {
            int end = lines.removeLast();

            data.delete(lines.getLast(), end);
        }

        public void Save(OutputStream out) throws IOException {
            // Uses the platform default charset and closes the stream it is given.
            Writer writer = new OutputStreamWriter(out);
            writer.write(data.toString());
            writer.close();
        }

        /**
         * The whole string counts as one line, so DeleteLine after the header would remove the
         * entire header.
         */
        public void Add(String string) {
            data.append(string);
            data.append('\n');
            lines.addLast(data.length());
        }

        public void AddFile(String file) {
            data.append("---  ");
            data.append(file);
            // Pads names under 100 characters to a fixed width: 5 + length + 2 + (98 − length) =
            // 105 characters. Longer names get no padding.
            if (file.length() < 100) {
                int n = 98 - file.length();
                data.append("  ");
                while (n-- > 0) {
                    data.append('-');
                }
            }
            data.append('\n');
            lines.addLast(data.length());
        }

        public void AddOutOfLine() {
            data.append("-----*  Optimizer-Generated Procedural Abstractions  *----------------------------------------------\n");
            lines.addLast(data.length());
        }

        public void AddSource(InputStream file, long startLine, long endLine) {
            String li;

            // Copies lines startLine+1 through endLine, each prefixed by its number padded with
            // SRC_FORMAT, and stops early at end of stream; for example, start 5 and end 7 under
            // "%-15s" prints "6:" and "7:" padded to 15 characters.
            while (startLine < endLine) {
                if ((li = GetLine(file)) == null) {
                    break;
                }
                data.append(String.format(SRC_FORMAT, String.format("%d:", ++startLine)));
                data.append(li);
                data.append('\n');
                lines.addLast(data.length());
            }
        }

        public void AddAssembly(long address, int addrInc) {
            try {
                // Both reads come only from the first memory. The following word is read as well
                // so that two-word instructions can be decoded.
                long opcode1 = mem.getFirst().ReadWord(address) & mask;
                long opcode2 = mem.getFirst().ReadWord(address + addrInc) & mask;
                DisAsm.Instruction instr = disasm.Disassemble(opcode1, opcode2, address, DisAsm.OPTIONS.FULL_SYMBOLS, null);
                data.append(String.format(ASM_FORMAT, address, opcode1));
                data.append(instr.instruction);
                data.append('\n');
                lines.addLast(data.length());
            } catch (Exception e) {
            }
        }

        public boolean AddAssembly32(long address, int addrInc) {
            boolean is2word = false;
            try {
                long opcode1 = 0, opcode2 = 0;
                // If no memory holds the address, both opcodes stay 0 and zeros are disassembled.
                for (Memory m : mem) {
                    if (m.IsValidAddress(address)) {
                        opcode1 = m.ReadWord(address) & mask;
                        opcode2 = m.ReadWord(address + addrInc) & mask;
                        break;
                    }
                }
                // An increment of 2 sets bit 0 of the address passed to the disassembler.
                DisAsm.Instruction instr = disasm.Disassemble(opcode1, opcode2, address | (addrInc == 2 ? 1 : 0), DisAsm.OPTIONS.FULL_SYMBOLS, null);
                if (instr.inc == 2){
                    data.append(String.format(ASM_FORMAT_2, address, opcode1 & 0xFFFF));
                }
                else if (addrInc == 4){
                    data.append(String.format(ASM_FORMAT, address, opcode1));
                }
                else {
                    // For a 32-bit instruction read as two 16-bit halves the word shown is the two
                    // halves joined; for example, 0x1234 and 0x5678 give 0x12345678.
                    data.append(String.format(ASM_FORMAT, address, (opcode1 << 16 | opcode2) & 0xFFFFFFFFl));
                    is2word = true;
                }
                data.append(instr.instruction);
                data.append('\n');
                lines.addLast(data.length());
            } catch (Exception e) {
            }
            return is2word;
        }

        public void AddAsmSource(InputStream file, long startLine, long endLine, long address, int addrInc) {
            String li;

            // Only the line matching endLine gets an instruction, its text padded to 50 columns
            // and followed by the line number in 7. With Long.MAX_VALUE as the end, end of file
            // comes first, so every remaining line gets the blank 50-column prefix.
            while (startLine < endLine) {
                if ((li = GetLine(file)) == null) {
                    break;
                }
                startLine += 1;
                if (startLine == endLine) {
                    try {
                        long opcode1 = 0, opcode2 = 0;
                        for (Memory m : mem) {
                            if (m.IsValidAddress(address)) {
                                opcode1 = m.ReadWord(address) & mask;
                                opcode2 = m.ReadWord(address + addrInc) & mask;
                                break;
                            }
                        }
                        // Uses REGISTERS_ONLY rather than FULL_SYMBOLS; if this fails, the
                        // matching source line is not written either.
                        DisAsm.Instruction instr = disasm.Disassemble(opcode1, opcode2, address, DisAsm.OPTIONS.REGISTERS_ONLY, null);
                        data.append(String.format("%-50s%-7s", String.format(ASM_FORMAT, address, opcode1) + instr.instruction, String.format("%d:", startLine)));
                        data.append(li);
                        data.append('\n');
                        lines.addLast(data.length());
                    } catch (Exception e) {
                    }
                } else {
                    data.append(String.format("                                                  %-7s", String.format("%d:", startLine)));
                    data.append(li);
                    data.append('\n');
                    lines.addLast(data.length());
                }
            }
        }
    }
}
