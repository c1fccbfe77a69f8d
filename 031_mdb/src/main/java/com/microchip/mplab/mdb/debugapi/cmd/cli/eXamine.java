/*
 * Implements the "x" CLI command, which reads a block of target memory through the debugger and
 * prints it as hex, decimal, octal, float or text, or disassembles it into instructions. The
 * address, memory type, unit size, format and repeat count all live in static fields, so each call
 * starts from the previous call's settings. After printing, the address advances past what was
 * shown, so a bare "x" continues where the last one stopped. run() first folds "/" flag tokens and
 * an optional address into that state, then takes one of three output paths. The helpers turn the
 * memory type into a word size and an address step through the assembly's memory models, and
 * choose printf patterns from the format, the unit size and the device family.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;
import com.microchip.mplab.mdb.debugapi.completers.ArgumentCompleter;
import com.microchip.mplab.mdb.debugapi.completers.FlagCompleter;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.disasm.InvalidInstructionException;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

import java.nio.charset.StandardCharsets;

import org.openide.util.Exceptions;

/**
 * Command to examine memory in several display formats.
 */
public class eXamine extends GDBMICommandBase {

    /**
     * The next address to show; it is set by an address argument or $pc and advanced after every
     * display, so it is also where the next argument-less x begins.
     */
    private static long lastaddr = 0;               // The last address displayed
    private static CmdDebugger.MEMORY_TYPE memtype = CmdDebugger.MEMORY_TYPE.RAM;   // The last memory read type
    /**
     * Bytes per displayed unit, which is 1, 2 or 4, set by the b, h and w flags.
     */
    private static int usize = 4;                   // The default minimum size of memory read.
    /**
     * Holds one of x, d, o, f, s or i; any other flag letter leaves it unchanged.
     */
    private static char format = 'x';               // The default print format
    /**
     * The number of units to show; it is set by digits in a flag token and kept for later calls.
     */
    private static int rptcount = 1;

    /**
     * The completion tree is a flag token followed by an address, or an address alone; all format,
     * unit and type letters share one "/" token.
     */
    public eXamine() {
        cmdName = "x";
        cmdClass = GDBMICommand.ECommandClass.data;

        onlineHelp = "x [/tnfu] [addr]\n";
        onlineHelp += "You can use the command x (for examine) to examine memory in any of several formats, independently of your program's data types.\n";
        onlineHelp += "n, the repeat count \n";
        onlineHelp += "\tThe repeat count is a decimal integer; the default is 1. It specifies how much";
        onlineHelp += "\tmemory (counting by units u) to display. \n";
        onlineHelp += "f, the display format \n";
        onlineHelp += "\tThe display format is one of the formats used by print (x, d, o, f, s),\n";
        onlineHelp += "\tand in addition \"i\" (for machine instructions). The default is 'x' (hexadecimal) \n";
        onlineHelp += "\tinitially. The default changes each time you use x.\n";
        onlineHelp += "u, the unit size \n";
        onlineHelp += "\tThe unit size is any of \n";
        onlineHelp += "\tb \tBytes. \n";
        onlineHelp += "\th \tHalfwords (two bytes). \n";
        onlineHelp += "\tw \tWords (four bytes). This is the initial default. \n";
        onlineHelp += "\tEach time you specify a unit size with x, that size becomes the default unit the \n";
        onlineHelp += "\tnext time you use x. (For the 's' and 'i' formats, the unit size is  \n";
        onlineHelp += "\tignored and is normally not written.) \n";
        onlineHelp += "t, the type of memory\n";
        onlineHelp += "\tThe type of memory is any of\n";
        onlineHelp += "\tr \tFile Registers (RAM) memory.  This is the initial default.\n";
        onlineHelp += "\tp \tProgram (flash) memory.\n";
        onlineHelp += "\tm \tMemory-mapped control registers (PIC32 peripheral memory).\n";
        onlineHelp += "\te \tEE Data memory.\n";
        onlineHelp += "\tc \tConfiguration memory.\n";
        onlineHelp += "\tEach time you specify a memory type with x, that type becomes the default memory \n";
        onlineHelp += "\tthe next time you use x.\n";
        onlineHelp += "addr, starting display address \n";
        onlineHelp += "\taddr is the address where you want mdb to begin displaying memory. The \n";
        onlineHelp += "\texpression need not have a pointer value (though it may); it is always inter- \n";
        onlineHelp += "\tpreted as an integer address of a byte of memory. \n";
        onlineHelp += "\tThe default for addr is usu- \n";
        onlineHelp += "\tally just after the last address examined, but several other commands also set \n";
        onlineHelp += "\tthe default address: info breakpoints (to the address of the last breakpoint \n";
        onlineHelp += "\tlisted), info line (to the starting address of a line), and print (if you use it \n";
        onlineHelp += "\tto display a value from memory). \n";

        // Set up the completers for this command
        FlagCompleter flagCompleter = new FlagCompleter("/");
        flagCompleter.add(new FlagCompleter.Flag('m', "Memory-mapped control registers (PIC32 peripheral memory)", "memory type"));
        flagCompleter.add(new FlagCompleter.Flag('p', "Program (flash) memory", "memory type"));
        flagCompleter.add(new FlagCompleter.Flag('r', "File Registers (RAM) memory", "memory type"));
        flagCompleter.add(new FlagCompleter.Flag('e', "EE Data memory", "memory type"));
        flagCompleter.add(new FlagCompleter.Flag('c', "Configuration memory", "memory type"));
        flagCompleter.add(new FlagCompleter.Flag('x', "Hexadecimal Integer", "display format"));
        flagCompleter.add(new FlagCompleter.Flag('d', "Decimal Integer", "display format"));
        flagCompleter.add(new FlagCompleter.Flag('o', "Octal Integer", "display format"));
        flagCompleter.add(new FlagCompleter.Flag('f', "Floating point number", "display format"));
        flagCompleter.add(new FlagCompleter.Flag('s', "String", "display format"));
        flagCompleter.add(new FlagCompleter.Flag('b', "Bytes", "Unit Size"));
        flagCompleter.add(new FlagCompleter.Flag('h', "Halfwords (two bytes)", "unit Size"));
        flagCompleter.add(new FlagCompleter.Flag('w', "Words (four bytes)", "unit Size"));

        ArgumentCompleter argFlags = new ArgumentCompleter(flagCompleter);

        // A flag token must be "/" followed by at least one character, so a lone "/" is not
        // offered as flags.
        argFlags.setMatcher((String str) -> {
            return (str.startsWith("/") && (str.length() > 1));
        });

        ArgumentCompleter argAddr = new ArgumentCompleter("", "[addr]", "memory address to examine", false);
        // Any non-empty token that is not a flag is treated as an address, so the flags and the
        // address can each be given on their own.
        argAddr.setMatcher((String str) -> {
            return (!str.isEmpty() && !str.startsWith("/"));
        });

        argFlags.addSuccessors(argAddr);

        baseArgument.addSuccessors(argFlags, argAddr);
    }

    /**
     * Execute the command. The actual implementation of the command should be
     * placed in this method.
     */
    @Override
    public boolean run() {
        // At most two tokens are accepted; with no arguments, the call reuses all the stored
        // state.
        if (cmdArguments.size() > 2) {
            setInvalidParamterError();
            return false;
        }

        while (cmdArguments.size() > 0) {
            String arg = cmdArguments.getFirst();
            // Digits are collected from anywhere in the token and letters are applied as they are
            // met, so "/10xw" means ten 4-byte hex units and "/1x6" gives a count of 16.
            if (arg.charAt(0) == '/') {     // format fields
                StringBuilder cnt = new StringBuilder();
                for (int i = 1; i < arg.length(); i++) {
                    char c = arg.charAt(i);
                    if (Character.isDigit(c)) {
                        cnt.append(c);
                    } else {
                        // Unknown letters fall through the switch and are ignored; a later letter
                        // of the same kind overrides an earlier one.
                        switch (c) {
                            case 'e':                                               // eeprom
                                memtype = CmdDebugger.MEMORY_TYPE.EE;
                                break;
                            case 'm':                                               // peripheral memory
                                memtype = CmdDebugger.MEMORY_TYPE.PERIPHERAL;
                                break;
                            case 'p':                                               // program memory
                                memtype = CmdDebugger.MEMORY_TYPE.PROGRAM;
                                break;
                            case 'r':                                               // register memory
                                memtype = CmdDebugger.MEMORY_TYPE.RAM;
                                break;
                            case 'c':                                               // configuration memory
                                memtype = CmdDebugger.MEMORY_TYPE.CONFIG;
                                break;
                            case 'x':                                               // hexadecimal
                            case 'd':                                               // decimal
                            case 'o':                                               // octal
                            case 'f':                                               // float
                            case 's':                                               // string
                            case 'i':                                               // instructions
                                format = c;
                                break;
                            case 'b':                                               // bytes
                                usize = 1;
                                break;
                            case 'h':                                               // halfwords
                                usize = 2;
                                break;
                            case 'w':                                               // words
                                usize = 4;
                                break;
                        }
                    }
                }

                String str = cnt.toString();
                if (!str.isEmpty()) {
                    // Integer.parseInt reads the collected digits; a count too large for an int
                    // throws NumberFormatException.
                    rptcount = Integer.parseInt(str);
                }
            } else if (arg.equalsIgnoreCase("$pc")) {
                lastaddr = cmdDebugger.getPC();
            } else {
                lastaddr = Long.decode(arg);
            }

            cmdArguments.pop();
        }

        // On the instruction path the unit size is ignored, and the memory type's word size and
        // address step are used instead.
        if (format == 'i') {
            int wsize = getWordSize();
            int inc = getAddressIncrement();

            // need to disassemble the code at the address
            DisAsm dis = cmdDebugger.getAssembly().getLookup().lookup(DisAsm.class);
            // Reads rptcount words starting at lastaddr before the loop, which decodes one
            // instruction at each address in turn.
            cmdDebugger.readMemory(memtype, lastaddr, rptcount * wsize);
            for (int i = 0; i < rptcount; i++) {
                DisAsm.Instruction ins = null;
                try {
                    // A decode failure is logged with its stack trace and its line shows <invalid
                    // instruction>; the loop still advances by one address step.
                    ins = dis.Disassemble(lastaddr, DisAsm.OPTIONS.NO_SYMBOLS, null);
                } catch (InvalidInstructionException ex) {
                    Exceptions.printStackTrace(ex);
                }

                // print out the address
                outputStream.print("0x" + String.format(getAddressFormatString(), lastaddr));
                outputStream.println((ins != null) ? ins.instruction : "<invalid instruction>");

                lastaddr += inc;

            }
        } else if (format == 's') {
            // The string path reads rptcount bytes whatever the unit size, and ISO-8859-1 maps
            // each byte to exactly one character.
            byte[] data = cmdDebugger.readMemory(memtype, lastaddr, rptcount);
            outputStream.println(String.format(getFormatString(), new String(data, StandardCharsets.ISO_8859_1)));

            // Converts the bytes read into address units: with a word size of 4 and an increment
            // of 2, 16 bytes move lastaddr by 8.
            lastaddr += (rptcount * getAddressIncrement()) / getWordSize();
        } else {
            long val = 0;
            // The numeric path reads rptcount units of usize bytes each, so /4h reads 8 bytes.
            byte[] data = cmdDebugger.readMemory(memtype, lastaddr, rptcount * usize);
            String fmt = getFormatString();
            // The outer loop ends a line once the inner loop has printed 8 units of 4 bytes, or 16
            // smaller units, or the data runs out.
            for (int i = 0; i < (rptcount * usize);) {
                for (int j = 0; (j < ((usize == 4) ? 8 : 16)) && (i < (rptcount * usize)); j++, i += usize) {
                    switch (usize) {
                        case 1:
                            val = data[i] & 0x000000ff;
                            break;
                        case 2:
                            // Units are assembled little-endian and masked to be unsigned: the
                            // bytes 0x78 0x56 0x34 0x12 with usize 4 give 0x12345678, and the byte
                            // 0xFF gives 255, not -1.
                            val = ((data[i + 1] << 8) & 0x0000ff00) | (data[i] & 0x000000ff);
                            val &= 0x0000ffff;
                            break;
                        case 4:
                            val = ((data[i + 3] << 24) & 0xff000000) | ((data[i + 2] << 16) & 0x00ff0000) | ((data[i + 1] << 8) & 0x0000ff00)
                                    | (data[i] & 0x000000ff);
                            val &= 0xffffffffL;
                            break;
                    }

                    if (format == 'f') {
                        // The 'f' format reinterprets 4-byte units as an IEEE bit pattern; smaller
                        // units are cast to float.
                        outputStream.print(String.format(fmt, (usize == 4) ? Float.intBitsToFloat((int) val) : (float) val));
                    } else {
                        // Integer formats print the unsigned value, so in d format the halfword
                        // 0xFFFF prints as 65535.
                        outputStream.print(String.format(fmt, val));
                    }
                }
                outputStream.println("");
            }

            // Uses the same bytes-to-address conversion as the string path, scaled by unit size: 3
            // units of 4 bytes with a word size of 2 and an increment of 2 advance lastaddr by 12.
            lastaddr += (rptcount * usize * getAddressIncrement()) / getWordSize();
        }

        return true;
    }

    /**
     * Return the size of the addressed element in number of bytes for the
     * current memory type.
     *
     * @return The size in bytes of the minimum addressable word of memory, or
     * 2 if the memory could not be found.
     */
    private int getWordSize() {
        // Peripheral and configuration memory have no branch here, so for them the size is 2.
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
        } else {
            return 2;
        }
    }

    /**
     * Return the value that the address is incremented on each word boundary
     * for the current memory type.
     *
     * @return The address increment per word of memory, or 2 if the memory
     * could not be found.
     */
    private int getAddressIncrement() {
        // Uses the same type-to-model mapping as getWordSize, which run() relies on when it
        // divides one result by the other to advance lastaddr.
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
            return mem.WordIncrement();
        } else {
            return 2;
        }
    }

    /**
     * Gets the format string to display the address based on the device.
     *
     * @return The format string.
     */
    private String getAddressFormatString() {
        // Four hex digits unless the family is PIC32 (eight) or PIC24, dsPIC30 or dsPIC33 (six);
        // the trailing spaces separate the address from the instruction text.
        String fmt = "%04X   ";
        Assembly asm = cmdDebugger.getAssembly();
        if (asm != null) {
            switch (asm.GetDevice().getFamily()) {
                case PIC32:
                    fmt = "%08X   ";
                    break;
                case PIC24:
                case DSPIC30:
                case DSPIC33:
                    fmt = "%06X   ";
                    break;
            }
        }

        return fmt;
    }

    /**
     * Get the format string from the display format.
     *
     * @return The format string.
     */
    private String getFormatString() {
        String fmt;
        // Integer widths fit the largest unsigned value of each unit: 4294967295 needs 10 decimal
        // digits and 37777777777 needs 11 octal digits, while a halfword needs 5 decimal and 6
        // octal digits.
        switch (format) {
            case 'f':
                switch (usize) {
                    // Unit sizes other than 1 or 2 share the 4-byte pattern, because default is
                    // placed together with case 4.
                    default:
                    case 4:
                        fmt = "%013.2f   ";
                        break;
                    case 2:
                        fmt = "%08.2f   ";
                        break;
                    case 1:
                        fmt = "%06.2f   ";
                        break;
                }
                break;
            case 'd':
                switch (usize) {
                    default:
                    case 4:
                        fmt = "%010d   ";
                        break;
                    case 2:
                        fmt = "%05d   ";
                        break;
                    case 1:
                        fmt = "%03d   ";
                        break;
                }
                break;
            case 'o':
                switch (usize) {
                    default:
                    case 4:
                        fmt = "%011o   ";
                        break;
                    case 2:
                        fmt = "%06o   ";
                        break;
                    case 1:
                        fmt = "%03o   ";
                        break;
                }
                break;
            case 's':
                // Text is printed as read, followed by two spaces.
                fmt = "%s  ";
                break;
            case 'x':
            // Hex is the fallback for any format letter that has no case of its own.
            default:
                switch (usize) {
                    default:
                    case 4:
                        // Zero-padded to two hex digits per byte, so the halfword 0x00AB prints as
                        // 00ab.
                        fmt = "%08x   ";
                        break;
                    case 2:
                        fmt = "%04x   ";
                        break;
                    case 1:
                        fmt = "%02x   ";
                        break;
                }
                break;
        }

        return fmt;
    }
}
