/*
 * Implements the "write" CLI command. It either stores a list of values into a chosen target
 * memory through the debugger, or, after the "pin" keyword, drives a simulator pin to a logic
 * level or an analog voltage. The constructor sets the command name, the help text and a
 * completion tree. run() consumes cmdArguments from the front, popping each token as it is used.
 * The memory type chosen by a "/" flag is kept in a static field, so it carries over to later
 * write commands, and getWordSize() reads it to decide how many bytes each value takes.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.CmdDebugger;
import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;
import com.microchip.mplab.mdb.debugapi.SymbolMap;
import com.microchip.mplab.mdb.debugapi.completers.ArgumentCompleter;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Simulator;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class Write extends GDBMICommandBase {

    /**
     * Static, so every Write instance shares one memory type and it persists between commands; it
     * is separate from eXamine's field of the same name, so choosing "/p" here does not change
     * what x reads.
     */
    private static CmdDebugger.MEMORY_TYPE memtype = CmdDebugger.MEMORY_TYPE.RAM;   // The last memory type used

    /**
     * Builds two completion chains: an optional type flag, then an address, then any number of
     * words; or "pin", then a name, then high, low or a voltage.
     */
    public Write() {
        cmdName = "write";
        cmdClass = GDBMICommand.ECommandClass.data;

        onlineHelp = "write [/t] addr word1 word2 ... wordn\n";
        onlineHelp += "Use the write command to write to memory\n";
        onlineHelp += "t, the type of memory\n";
        onlineHelp += "\tThe type of memory is any of:\n";
        onlineHelp += "\tr \tFile Registers (RAM) memory.  This is the initial default.\n";
        onlineHelp += "\tp \tProgram (flash) memory.\n";
        onlineHelp += "\tm \tMemory-mapped control registers (PIC32 peripheral memory).\n";
        onlineHelp += "\te \tEE Data memory.\n";
        onlineHelp += "\tEach time you specify a memory type with x, that type becomes the default memory \n";
        onlineHelp += "\tthe next time you use write.\n";
        onlineHelp += "addr - the starting address where you want MDB to begin writing to memory.\n";
        onlineHelp += "word - the following values will be written to successive words of memory. \n";

        onlineHelp += "\nwrite pin pinName pinState\n";
        onlineHelp += "You can use this command to set pin high or low. (This command is not case sensitive)\n";
        
        onlineHelp += "\nwrite pin pinName pinVoltage\n";
        onlineHelp += "You can use this command to set the pin input voltage. (This command is not case sensitive)\n";
        onlineHelp += "For pinVoltage, it can only be a number followed by a character 'v' or 'V'. \n";        

        // set up the completers for this command
        ArgumentCompleter argTr = new ArgumentCompleter("/r", "File Registers (RAM) memory");
        ArgumentCompleter argTp = new ArgumentCompleter("/p", "Program (flash) memory");
        ArgumentCompleter argTm = new ArgumentCompleter("/m", "Memory-mapped control registers (PIC32 peripheral memory)");
        ArgumentCompleter argTe = new ArgumentCompleter("/e", "EE Data memory)");

        // The matcher accepts any non-empty token except "pin", so the pin keyword is routed to
        // the pin branch instead of being offered as an address.
        ArgumentCompleter argAddr = new ArgumentCompleter("", "<address>", "starting address where you want MDB to begin writing to memory", false);
        argAddr.setMatcher((String str) -> {
            return (!str.isEmpty() && !str.equalsIgnoreCase("pin"));
        });
        
        ArgumentCompleter argWord = new ArgumentCompleter("", "<word1 word2 ... wordn>", null, false);

        argTr.addSuccessors(argAddr);
        argTp.addSuccessors(argAddr);
        argTm.addSuccessors(argAddr);
        argTe.addSuccessors(argAddr);
        argAddr.addSuccessors(argWord);
        // Making the word completer its own successor lets the chain accept any number of values
        // after the address.
        argWord.addSuccessors(argWord);

        ArgumentCompleter argPin = new ArgumentCompleter("pin", "Set pin state or voltage");
        ArgumentCompleter argPinName = new ArgumentCompleter("", "<pinName>", "pin name", false);
        ArgumentCompleter argPinStateHigh = new ArgumentCompleter("high");
        ArgumentCompleter argPinStateLow = new ArgumentCompleter("low");
        ArgumentCompleter argPinStateVoltage = new ArgumentCompleter("", "<voltage>V", "pin voltage followed by 'v' or 'V'");
        // Accepts a token ending in v or V, the same suffix test that run() uses to recognise a
        // voltage.
        argPinStateVoltage.setMatcher((String str) -> {
            return str.toLowerCase().endsWith("v");
        });
                
        argPin.addSuccessors(argPinName);
        argPinName.addSuccessors(argPinStateHigh, argPinStateLow, argPinStateVoltage);        
        
        // top level arguments
        baseArgument.addSuccessors(argTr, argTp, argTm, argTe, argAddr, argPin);
    }

    /**
     * Execute the command. The actual implementation of the command should be
     * placed in this method.
     */
    @Override
    public boolean run() {
        // Both forms need at least two tokens; the pin form is checked again for exactly three
        // once the simulator has been found.
        if (cmdArguments.size() < 2) {
            setInvalidParamterError();
            return false;
        }

        String arg = cmdArguments.getFirst();
        
        // Pin checks run in the order assembly, tool flavor, simulator lookup, argument count, so
        // the error reported names the first thing that is missing.
        if (arg.equalsIgnoreCase("pin")) {
            
           Assembly asm = cmdDebugger.getAssembly();
           if (asm == null) {
                setResultDescription("The debugger appears to be uninitialized");
                return false;
           }
            
            // Only the simulator flavor accepts stimulus, so a hardware tool stops here before the
            // argument count is looked at.
            if (!asm.GetToolFlavor().equalsIgnoreCase("simulator")) {
                setResultDescription("Stimulus can be used only with the simulator");
                return false;
            }

            Simulator sim = asm.lookup(Simulator.class);
            if (sim == null) {
               setResultDescription("The simulator could not be accessed");
               return false; 
            }   
            
            // Exactly "pin", the name and the state; extra tokens are rejected rather than
            // ignored.
            if (cmdArguments.size()!=3) {
                setInvalidParamterError();
                return false;
            }

            // Pops the "pin" keyword, then reads and pops the name, which leaves the state as the
            // only remaining token.
            cmdArguments.pop();
            String pinName = cmdArguments.getFirst();
            cmdArguments.pop();
            String pinState = cmdArguments.getFirst();            

            SimulatorDataStore sds = sim.getDataStore();
            // The name is looked up in the simulated processor's pin set; a null result means the
            // pin cannot be driven.
            Pin setPin = sds.getProcessor().getPinSet().getPin(pinName);
            if (setPin == null) {
                setResultDescription("The pin not present or could not be accessed");
               return false;                 
            }
            
            // low and high are matched first, ignoring case; any other state must end in v or V to
            // be read as a voltage.
            if ((pinState.equalsIgnoreCase("low"))) {
                setPin.externalSet(Pin.PinState.LOW);
            } else if ((pinState.equalsIgnoreCase("high"))) {
                setPin.externalSet(Pin.PinState.HIGH);
            } else if (pinState.endsWith("v") || (pinState.endsWith("V"))) {
                // Drops the one-character unit suffix: "3.3V" becomes "3.3" and parses to 3.3,
                // while a bare "V" leaves nothing to parse and is reported as invalid.
                String pinVoltage = pinState.substring(0, pinState.length()-1);
                double voltage = 0.0;
                try {
                    voltage = Double.parseDouble(pinVoltage);
                } 
                catch (Exception e) {
                    setResultDescription("Invalid argument for pin voltage setting");
                    return false;                    
                }
                // The parsed voltage is applied to the pin as an external analog input.
                setPin.externalSetAnalogValue(voltage);
                
            } else {
                setResultDescription("Invalid argument for pin state setting");
                return false;                  
            } 
                 
        }
        else {

            // Each letter after '/' sets the memory type, so "/pr" ends on RAM; unrecognised
            // letters are skipped without error.
            if (arg.charAt(0) == '/') {     // check for type
                for (int i = 1; i < arg.length(); i++) {
                    char c = arg.charAt(i);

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
                    }
                }
                // The flag token is popped only when one was present, so the address is always at
                // the front afterwards.
                cmdArguments.pop();
            }

            arg = cmdArguments.getFirst();

            long addr = 0;
            // check to see if this is a number, or a symbol
            try {
                // Long.decode accepts decimal, 0x or # hex and leading-zero octal, so "0x100" and
                // "256" give the same address, and "0400" is octal 256.
                addr = Long.decode(arg);
            } catch (NumberFormatException ex) {
                // When the text is not a number, it is resolved as a symbol through the symbol
                // map, with the current PC as context, and the returned address string is then
                // decoded.
                SymbolMap symbolMap = cmdDebugger.getSymbolMap();
                String address = symbolMap.getAddress(arg, cmdDebugger.getPC());
                addr = Long.decode(address);
            }
            cmdArguments.pop();

            // The word size depends on memtype, so it must be read after any flag has been
            // applied.
            int wsize = getWordSize();

            // Every remaining token is one value; for example, three values with a 2-byte word
            // size give a 6-byte buffer.
            int size = cmdArguments.size() * wsize;         // size of memory in bytes
            byte[] data = new byte[size];
            int i = 0;
            while (cmdArguments.size() > 0) {
                // Each value is stored little-endian and only its low wsize bytes are kept: with
                // wsize 2, 0x1234 yields 0x34 then 0x12, and 0x12345 yields 0x45 then 0x23.
                long val = Long.decode(cmdArguments.getFirst());
                switch (wsize) {
                    case 1:
                        data[i++] = (byte) val;
                        break;
                    case 2:
                        data[i++] = (byte) val;
                        data[i++] = (byte) ((val & 0x0000ff00) >> 8);
                        break;
                    case 4:
                        data[i++] = (byte) val;
                        data[i++] = (byte) ((val & 0x0000ff00) >> 8);
                        data[i++] = (byte) ((val & 0x00ff0000) >> 16);
                        data[i++] = (byte) ((val & 0xff000000) >> 24);
                        break;
                    default:
                        break;
                }
                cmdArguments.pop();
            }

            // A single write covers all values, starting at addr in the chosen memory type.
            cmdDebugger.writeMemory(memtype, addr, size, data);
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
        // Each memory type selects its own model class from the assembly lookup, so the same
        // number of values can produce buffers of different sizes for different types.
        Assembly asm = cmdDebugger.getAssembly();
        MemoryModel mem = null;
        if (memtype == CmdDebugger.MEMORY_TYPE.PERIPHERAL) {
            mem = asm.getLookup().lookup(PeripheralMemory.class);
        } else if (memtype == CmdDebugger.MEMORY_TYPE.PROGRAM) {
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
}
