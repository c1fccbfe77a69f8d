/*
 * Implements the mdb "write" command. It reads an optional /type flag, then a start address given
 * as a number or a symbol, then one or more values. It packs the values into a byte array, low
 * byte first, sized by the word size of the chosen memory, and passes the array to the debugger's
 * writeMemory. The memory type is kept in a static field, so a type chosen in one command stays
 * the default for later write commands.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;
import com.microchip.mplab.mdb.debugapi.SymbolMap;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

public class Write extends GDBMICommandBase {

    /**
     * Shared by every Write instance. It starts as RAM and changes only when a /type flag is
     * given.
     */
    private static CmdDebugger.MEMORY_TYPE memtype = CmdDebugger.MEMORY_TYPE.RAM;

    public Write() {
        cmdName = "write";
        cmdClass = GDBMICommand.ECommandClass.data;
        onlineHelp = "write [/t] addr word1 word2 ... wordn\n";
        onlineHelp += "Use the write command to write to memory\n";
        onlineHelp += "t, the type of memory\n";
        onlineHelp += "	The type of memory is any of\n";
        onlineHelp += "	r 	File Registers (RAM) memory.  This is the initial default.\n";
        onlineHelp += "	p 	Program (flash) memory.\n";
        onlineHelp += "	e 	EE Data memory.\n";
        onlineHelp += "	Each time you specify a memory type with x, that type becomes the default memory \n";
        onlineHelp += "	the next time you use write.\n";
        onlineHelp += "addr, starting address\n";
        onlineHelp += "	addr is the address where you want mdb to begin writing to memory. The \n";
        onlineHelp += "	following values will be written to successive words of memory.\n";
    }

    @Override
    public boolean run() {
        // Checked before anything is popped. When a /type flag is present, this count also
        // includes the flag.
        if (cmdArguments.size() < 2) {
            setInvalidParamterError();
            return false;
        }
        String arg = cmdArguments.getFirst();


        if (arg.charAt(0) == '/') //check for a possible memory type
        {
            // Each letter after the slash is read in turn, so with /pe the last known letter, e,
            // wins. Unknown letters are ignored.
            for (int i = 1; i < arg.length(); i++) {
                char c = arg.charAt(i);
                switch (c) {
                    case 'e':
                        memtype = CmdDebugger.MEMORY_TYPE.EE;
                        break;
                    case 'p':
                        memtype = CmdDebugger.MEMORY_TYPE.PROGRAM;
                        break;
                    case 'r':
                        memtype = CmdDebugger.MEMORY_TYPE.RAM;
                        break;
                    default:
                        break;
                }
            }
            // Dropping the flag leaves the address at the head of the list.
            cmdArguments.pop();
        }
        arg = cmdArguments.getFirst();

        long addr;
        try {
            // Long.decode accepts decimal, 0x or # hex, and leading-zero octal. Any other text is
            // resolved as a symbol relative to the current PC, and the returned address string is
            // then decoded.
            addr = Long.decode(arg);
        } catch (NumberFormatException e) {
            SymbolMap symbolMap = cmdDebugger.getSymbolMap();
            String symbolAddress = symbolMap.getAddress(arg, cmdDebugger.getPC());
            addr = Long.decode(symbolAddress);
        }
        cmdArguments.pop();
        // Must come after flag parsing, because the word size depends on memtype.
        int wsize = getWordSize();
        // Every remaining argument is one value. For example, three values with a word size of 2
        // give 6 bytes.
        int size = cmdArguments.size() * wsize;
        byte data[] = new byte[size];
        int i = 0;
        while (cmdArguments.size() > 0) {
            long val = Long.decode(cmdArguments.getFirst());
            // Bytes go low first, and bits above the word size are dropped. With a word size of 2,
            // 0x1234 becomes 0x34 then 0x12.
            switch (wsize) {
                case 1:
                    data[i++] = (byte) val;
                    break;
                case 2:
                    data[i++] = (byte) val;
                    data[i++] = (byte) ((val & 0xFF00) >> 8);
                    break;
                case 4:
                    data[i++] = (byte) val;
                    data[i++] = (byte) ((val & 0xFF00) >> 8);
                    data[i++] = (byte) ((val & 0xFF0000) >> 16);
                    data[i++] = (byte) ((val & 0xFF000000L) >> 24);
                    break;
            }
            cmdArguments.pop();
        }
        cmdDebugger.writeMemory(memtype, addr, size, data);
        return true;
    }

    /**
     * Looks up the memory model matching memtype in the assembly's lookup and returns its word
     * size. It returns 2 when no model is found.
     */
    private int getWordSize() {

        Assembly asm = cmdDebugger.getAssembly();
        MemoryModel mem = null;
        if (memtype == CmdDebugger.MEMORY_TYPE.PROGRAM) {
            mem = asm.getLookup().lookup(ProgramMemory.class);
        } else if (memtype == CmdDebugger.MEMORY_TYPE.RAM) {
            mem = asm.getLookup().lookup(FileRegisters.class);
        } else if (memtype == CmdDebugger.MEMORY_TYPE.EE) {
            mem = asm.getLookup().lookup(EEData.class);
        }
        if (mem != null) {
            return mem.WordSize();
        }
        return 2;
    }
}
