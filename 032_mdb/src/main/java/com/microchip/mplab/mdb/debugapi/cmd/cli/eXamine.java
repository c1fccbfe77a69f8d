/*
 * Implements the "x" debugger command, which reads target memory and prints it as disassembled
 * instructions, as a string, or as rows of numeric units. The first argument that starts with '/'
 * sets the options, and any other argument sets the start address. The unit size, format, memory
 * type, repeat count and address are static, so they carry over between calls and between
 * instances. After each display the address moves past what was shown, so a bare "x" continues
 * where the last one stopped. The helper methods give the word size and address step of the chosen
 * memory model, plus the address and value format strings.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.CmdDebugger.MEMORY_TYPE;
import com.microchip.mplab.mdb.debugapi.GDBMICommand.ECommandClass;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.disasm.InvalidInstructionException;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

import org.openide.util.Exceptions;

import java.nio.charset.StandardCharsets;

public class eXamine extends GDBMICommandBase {

    /**
     * Start address of the next display, in the memory's own address units; only an address
     * argument sets it, and the end of run advances it.
     */
    private static long lastaddr = 0;
    private static MEMORY_TYPE memtype=MEMORY_TYPE.RAM;
    /**
     * Unit size in bytes, 1, 2 or 4; it changes only on a b, h or w option letter.
     */
    private static int usize = 4;
    private static char format='x';
    /**
     * Number of units to show (bytes for 's', instructions for 'i'); it is kept until an option
     * carries digits.
     */
    private static int rptcount = 1;

    /**
     * Sets the command name, class and help text that the command framework uses.
     */
    public eXamine() {
        cmdName = "x";
        cmdClass = ECommandClass.data;
        onlineHelp = "x [/tnfu] [addr]\n" ;
        onlineHelp += "You can use the command x (for examine) to examine memory in any of several formats, independently of your program's data types.\n" ;
        onlineHelp += "n, the repeat count \n" ;
        onlineHelp += "	The repeat count is a decimal integer; the default is 1. It specifies how much" ;
        onlineHelp += "	memory (counting by units u) to display. \n" ;
        onlineHelp += "f, the display format \n" ;
        onlineHelp += "	The display format is one of the formats used by print (x, d, o, f, s),\n" ;
        onlineHelp += "	and in addition \"i\" (for machine instructions). The default is 'x' (hexadecimal) \n" ;
        onlineHelp += "	initially. The default changes each time you use x.\n" ;
        onlineHelp += "u, the unit size \n" ;
        onlineHelp += "	The unit size is any of \n" ;
        onlineHelp += "	b 	Bytes. \n" ;
        onlineHelp += "	h 	Halfwords (two bytes). \n" ;
        onlineHelp += "	w 	Words (four bytes). This is the initial default. \n" ;
        onlineHelp += "	Each time you specify a unit size with x, that size becomes the default unit the \n" ;
        onlineHelp += "	next time you use x. (For the 's' and 'i' formats, the unit size is  \n" ;
        onlineHelp += "	ignored and is normally not written.) \n" ;
        onlineHelp += "t, the type of memory\n" ;
        onlineHelp += "	The type of memory is any of\n" ;
        onlineHelp += "	r 	File Registers (RAM) memory.  This is the initial default.\n" ;
        onlineHelp += "	p 	Program (flash) memory.\n" ;
        onlineHelp += "	m 	Memory-mapped control registers (PIC32 peripheral memory).\n" ;
        onlineHelp += "	e 	EE Data memory.\n" ;
        onlineHelp += "	Each time you specify a memory type with x, that type becomes the default memory \n" ;
        onlineHelp += "	the next time you use x.\n" ;
        onlineHelp += "addr, starting display address \n" ;
        onlineHelp += "	addr is the address where you want mdb to begin displaying memory. The \n" ;
        onlineHelp += "	expression need not have a pointer value (though it may); it is always inter- \n" ;
        onlineHelp += "	preted as an integer address of a byte of memory. \n" ;
        onlineHelp += "	The default for addr is usu- \n" ;
        onlineHelp += "	ally just after the last address examined, but several other commands also set \n" ;
        onlineHelp += "	the default address: info breakpoints (to the address of the last breakpoint \n" ;
        onlineHelp += "	listed), info line (to the starting address of a line), and print (if you use it \n" ;
        onlineHelp += "	to display a value from memory). \n" ;
    }

    /**
     * Returns false only when there are more than two arguments; otherwise it applies the
     * arguments in order, reads and prints memory, and returns true.
     */
    @Override
    public boolean run() {
        String arg;
        // There should be at most two arguments
        if (cmdArguments.size() > 2) {
            setInvalidParamterError();
            return false;
        }
        while (cmdArguments.size() > 0) {
            arg = cmdArguments.getFirst();
            // An option argument is handled character by character; any other argument goes
            // through Long.decode, so "256", "0x100" and "#100" all give the same address.
            if (arg.charAt(0) == '/') {
                // arg is the output format
                int i;
                char c;
                StringBuilder cnt =  new StringBuilder(); //used to collect the repeat count
                // Digits anywhere in the option are joined, so "/1x0" gives a count of 10; unknown
                // letters are skipped, and a later letter of the same kind wins, so "/bw" leaves
                // usize at 4.
                for (i = 1; i<arg.length(); i++) {
                    c = arg.charAt(i);
                    if (Character.isDigit(c)) {
                        cnt.append(c);
                    } else {
                        switch (c) {
                            case 'b':
                                usize = 1;
                                break;
                            case 'h':
                                usize = 2;
                                break;
                            case 'w':
                                usize = 4;
                                break;
                            case 'r':
                                memtype = MEMORY_TYPE.RAM;
                                break;
                            case 'p':
                                memtype = MEMORY_TYPE.PROGRAM;
                                break;
                            case 'm':
                                memtype = MEMORY_TYPE.PERIPHERAL;
                                break;
                            case 'e':
                                memtype = MEMORY_TYPE.EE;
                                break;
                            case 'x':
                            case 'd':
                            case 'o':
                            case 'f':
                            case 's':
                            case 'i':
                                format = c;
                                break;
                        }
                    }
                }
                String str = cnt.toString();
                // Without digits the previous repeat count stays in force; a digit run too large
                // for an int makes parseInt throw.
                if( ! str.isEmpty() )
                    rptcount = Integer.parseInt(cnt.toString());
             } else {
                // arg is the starting address
                lastaddr = Long.decode(arg);
            }
            // Removes the argument just read by getFirst, so each argument is processed once and
            // the loop ends when the list is empty.
            cmdArguments.pop();
        }
        if (format == 'i') {
            int wsize = getWordSize();      // get size of instuction words
            int inc = getAddressIncrement();// get increment for addresses
            DisAsm dis = cmdDebugger.getAssembly().getLookup().lookup(DisAsm.class);
            cmdDebugger.readMemory(memtype, lastaddr, rptcount * wsize);
            // Each pass disassembles one instruction at lastaddr, prints it after its address and
            // steps by the address increment; with an increment of 2 and a count of 3 from 0x100
            // it prints 0x100, 0x102 and 0x104 and leaves lastaddr at 0x106.
            for (int i = 0; i < rptcount; i++) {
                DisAsm.Instruction ins = null;
                try {
                    ins = dis.Disassemble(lastaddr, DisAsm.OPTIONS.NO_SYMBOLS, null);
                } catch (InvalidInstructionException ex) {
                    Exceptions.printStackTrace(ex);
                }
                outputStream.print(String.format(getAddressFormatString(), lastaddr));
                // A failed decode has already printed its stack trace, so the line shows a
                // placeholder and the loop goes on to the next address.
                outputStream.println(ins != null ? ins.instruction : "<invalid instruction>");
                lastaddr += inc;
            }
        } else if (format == 's') {
            byte[] data = cmdDebugger.readMemory(memtype, lastaddr, rptcount);
            // ISO-8859-1 maps each byte to one character, so all rptcount bytes appear on a single
            // line, nonprintable bytes included.
            outputStream.println(String.format(getFormatString(), new String(data, StandardCharsets.ISO_8859_1)));
            // Converts bytes to address units: with an address increment of 2 and a word
            // size of 4, 8 bytes advance lastaddr by 4.
            lastaddr += rptcount * getAddressIncrement() / getWordSize(); // advance lastaddr past the displayed data
        } else {
            long val = 0;
            // The buffer holds rptcount * usize bytes, and the loops below index only within that
            // range.
            byte[] data = cmdDebugger.readMemory(memtype, lastaddr, rptcount * usize);
            String fmt = getFormatString();
            // print 8 (32-bit Data) or 16 (8- and 16-bit Data) formatted data items per line
            for (int i = 0; i < rptcount * usize;) {
                for (int j = 0; j < (usize == 4 ? 8 : 16) && i < rptcount * usize; j++, i += usize) {
                    // Units are built little-endian, with the byte at i as least significant, so
                    // bytes 34 12 give 0x1234 for a halfword; masking each byte stops negative
                    // Java bytes from sign-extending.
                    switch (usize) {
                        case 1:
                            val = data[i] & 0xFF;
                            break;
                        case 2:
                            val = ((((long) data[i + 1] << 8) & 0xFF00) | (((long) data[i]) & 0xFF))&0xFFFF;
                           break;
                        case 4:
                            // For bytes 78 56 34 12 this yields 0x12345678, and the final mask
                            // keeps it as an unsigned 32-bit value inside the long.
                            val = ((((long) data[i + 3] << 24) & 0xFF000000) | (((long) data[i + 2] << 16) & 0xFF0000) | (((long) data[i + 1] << 8) & 0xFF00) | (((long) data[i]) & 0xFF)) & 0xFFFFFFFFL;
                            break;
                    }
                    if (format == 'f') {
                        // 32-bit units are reinterpreted as IEEE bits, so 0x3F800000 prints as 1.00;
                        // smaller units are converted numerically.
                        outputStream.print(String.format(fmt, usize == 4 ? Float.intBitsToFloat((int) val) : (float) val)); // the float format needs a floating-point argument
                    } else {
                        // The long has already been masked to the unit width, so %d, %o and %x
                        // print it as an unsigned value.
                        outputStream.print(String.format(fmt, val)); 
                    }
                }
                outputStream.println("");
            }
            // For example, a count of 4 halfwords with an increment of 2 and a word size of 2
            // advances lastaddr by 4 * 2 * 2 / 2 = 8.
            lastaddr += rptcount * usize * getAddressIncrement() / getWordSize(); // update lastaddr by the number read
        }
        return true;
    }
    /**
     * Bytes per word of the current memory model, taken from the assembly's lookup; PERIPHERAL has
     * no branch here and returns 2, as does a type whose model the lookup lacks.
     */
    private int getWordSize() {
        Assembly asm = cmdDebugger.getAssembly();
        MemoryModel mem = null;
        if (memtype == MEMORY_TYPE.PROGRAM) {
            mem = (MemoryModel) asm.getLookup().lookup(ProgramMemory.class);
        } else if (memtype == MEMORY_TYPE.RAM) {
            mem = (MemoryModel) asm.getLookup().lookup(FileRegisters.class);
        } else if (memtype == MEMORY_TYPE.EE) {
            mem = (MemoryModel) asm.getLookup().lookup(EEData.class);
        }
        if (mem != null) {
            return mem.WordSize();
        }
        return 2;   // default if no memory type
    }
    /**
     * Address units per word of the current memory model, found the same way as the word size and
     * with the same fallback of 2; it converts byte counts into address steps.
     */
    private int getAddressIncrement() {
        Assembly asm = cmdDebugger.getAssembly();
        MemoryModel mem = null;
        if (memtype == MEMORY_TYPE.PROGRAM) {
            mem = (MemoryModel) asm.getLookup().lookup(ProgramMemory.class);
        } else if (memtype == MEMORY_TYPE.RAM) {
            mem = (MemoryModel) asm.getLookup().lookup(FileRegisters.class);
        } else if (memtype == MEMORY_TYPE.EE) {
            mem = (MemoryModel) asm.getLookup().lookup(EEData.class);
        }
        if (mem != null) {
            return mem.WordIncrement();
        }
        return 2;   // default if no memory type
    }
    /**
     * Width of the address column used by the 'i' display: four hex digits unless the assembly's
     * device family selects a wider one; a null assembly keeps four.
     */
    private String getAddressFormatString(){
    String fmt = "%04X   ";
    Assembly asm = cmdDebugger.getAssembly();
    if (asm!=null) {
        // One family gets eight digits, three others get six, and every other family keeps the
        // four-digit default; three spaces follow as a separator.
        switch(asm.GetDevice().getFamily()) {
		case PIC32: 
            fmt = "%08X   ";
            break;
		case PIC24: 
		case DSPIC30:
		case DSPIC33:       
            fmt = "%06X   ";
            break;
            default:
        }
     }
    return fmt;
}
    /**
     * Zero-padded widths match the largest value of each unit: decimal 3, 5 or 10 digits (255,
     * 65535, 4294967295), octal 3, 6 or 11, hex 2, 4 or 8; any format not listed, 'i' included,
     * falls back to hex.
     */
    private String getFormatString() {
        String fmt;
        switch (format) {
            case 'd':
                switch (usize) {
                    case 1:
                        fmt = "%03d   ";
                        break;
                    case 2:
                        fmt = "%05d   ";
                        break;
                    default:
                        fmt = "%010d   ";
                        break;
                }
                break;
            case 'o':
                switch (usize) {
                    case 1:
                        fmt = "%03o   ";
                        break;
                    case 2:
                        fmt = "%06o   ";
                        break;
                    case 4:
                    default:
                        fmt = "%011o   ";
                        break;
                }
                break;
            case 's':
                fmt = "%s  ";
                break;
            // Float widths count the point and two decimals, so 1.0 at usize 4 prints as
            // "0000000001.00".
            case 'f':
                switch (usize) {
                    case 1:
                        fmt = "%06.2f   ";
                        break;
                    case 2:
                        fmt = "%08.2f   ";
                        break;
                    default:
                        fmt = "%013.2f   ";
                        break;
                }
                break;
            case 'x':
            default:
                switch (usize) {
                    case 1:
                        fmt = "%02x   ";
                        break;
                    case 2:
                        fmt = "%04x   ";
                        break;
                    default:
                        fmt = "%08x   ";
                        break;
                }
                break;
        }

        return fmt;
    }
}
