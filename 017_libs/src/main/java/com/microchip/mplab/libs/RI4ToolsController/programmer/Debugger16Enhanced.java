/*
 * Adapts the 18F debugger to enhanced 16-bit parts: register access maps to the RAM scripts, and
 * PC and stack entries are two bytes wide. The hardware stack is read either in one
 * GetHardwareStack script call or level by level through STKPTR, TOSL and TOSH.
 * doesDEHaveGetHardwareStack reports whether the single-script route exists.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RegInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.StackSnapshotData;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;

import java.util.ArrayList;
import java.util.Arrays;

public class Debugger16Enhanced extends Debugger18F{

    public Debugger16Enhanced(MainController controller) {
        super(controller);
        getPCSize = 2;
        TOSwidth = 2;
        swbpEnableDEverify = true;
        swbpEnableDEblankCheck = true;
    }
    
    /**
     * File and emulation registers share the same RAM read and write scripts.
     */
    @Override
    public String getReadFileRegName() {
        return "ReadRAM";
    }

    @Override
    public String getReadEmuRegName() {
        return "ReadRAM";
    }

    @Override
    public String getWriteFileRegName() {
        return "WriteRAM";
    }

    @Override
    public String getWriteEmuRegName() {
        return "WriteRAM";
    }

    @Override
    public StackSnapshotData getHardwareStack() throws RI4ControllerException {
        int stackDepth = devInfo.getStackLevels();
        if (stackDepth==0) return null;
        int stackWidth = TOSwidth;
        int pcWidth = getPCSize;
        int stackPointer_width = (stackDepth < 256) ? 1 : 2;
        // The reply holds every stack level, then the PC, then the stack pointer; with 16 levels,
        // 2-byte entries and a 2-byte PC this is 32 + 2 + 1 = 35 bytes, and the 1-byte pointer
        // form is chosen because the depth is under 256.
        int outBytes = (stackDepth * stackWidth) + pcWidth + stackPointer_width;

        byte[] readData = commands.runScriptWithUpload(0, "GetHardwareStack", outBytes, 0, outBytes);
        int readSize = readData.length;
        ArrayList<Long> stackList = new ArrayList<>(Arrays.asList());
        long allF = generateOnes_inBytes(stackWidth);
        for (int i=0; i < stackDepth; i++) {
            long stack_value = helper.ExtractIntFromBuffer(readData, i*stackWidth, true);
            stack_value &= allF; // only show the appropriate number of bytes
            stackList.add(stack_value);
        }
        // The PC and stack pointer are located from the end of the reply rather than from
        // outBytes, so they come from the last bytes actually returned.
        int pcIndex = readSize - pcWidth - stackPointer_width;
        long pc = helper.ExtractShortFromBuffer(readData, pcIndex, true);
        long sp;
        if (stackPointer_width == 1) {
            // Reads the final two bytes and keeps only the low 8 bits as the pointer.
            sp = helper.ExtractShortFromBuffer(readData, readSize - 2, false);
            sp &= 0xFF;
        }
        else {
            sp = helper.ExtractShortFromBuffer(readData, readSize - 2, true);
            sp &= 0xFFFF;
        }

        return new StackSnapshotData(stackList, pc, sp);
    }

    @Override
    public StackSnapshotData getHardwareStackIterative() throws RI4ControllerException {
        ArrayList<Long> stackList = new ArrayList<>(Arrays.asList());
        RegInfo stkptr_info = devInfo.getSFR("STKPTR");
        RegInfo tosl_info = devInfo.getSFR("TOSL");
        RegInfo tosh_info = devInfo.getSFR("TOSH");

        int stkptr_addr = (int) stkptr_info.getAddress();
        int tosl_addr = (int) tosl_info.getAddress();
        int tosh_addr = (int) tosh_info.getAddress();

        // The PC is read before the stack pointer is moved.
        long programCounter = getPC_16Enh();

        // save the value of the stack pointer for the snapshot
        byte[] stkptrData_save = commands.runScriptWithUpload(0, "ReadRAM", 1, stkptr_addr, 1);

        int stackDepth = devInfo.getStackLevels();
        if (stackDepth==0) return null;

        byte[] stackPointerWriteData = {(byte) 0x0};
        
        // Each pass points STKPTR at level i, then reads TOSL and TOSH, whose combined value is
        // that level's entry.
        for (byte i=0; i < stackDepth; i++) {

            // Only the low byte of stack pointer is used in this algorithm.

            stackPointerWriteData[0] = i;
            commands.runScriptWithDownload(tosl_addr, "WriteRAM", stackPointerWriteData, stkptr_addr, 1);

            byte[] toslData = commands.runScriptWithUpload(0, "ReadRAM", 1, tosl_addr, 1);
            byte[] toshData = commands.runScriptWithUpload(0, "ReadRAM", 1, tosh_addr, 1);
            int tosData = (toshData[0] << 8) | (toslData[0] & 0xFF);
            stackList.add((long) tosData);
        }
        // Writes back the saved pointer so the walk leaves STKPTR as it was found.
        commands.runScriptWithDownload(tosl_addr, "WriteRAM", stkptrData_save, stkptr_addr, 1);
        long stackPointer = stkptrData_save[0];
        return new StackSnapshotData(stackList, programCounter, stackPointer);
    }

    @Override
    long generateOnes_inBytes(int numBytes) {
        long result = 0;
        for(int i=0; i<numBytes; i++) {
            result = result + (0xFF << (i*8));
        }
        return result;
    }
    
    @Override
    public boolean doesDEHaveGetHardwareStack() throws RI4ControllerException {
        return commands.hasScript("GetHardwareStack");
    }
    
    short getPC_16Enh() throws RI4ControllerException {
        commands.runScript(0, "GetPC");
        CommandResult cr = commands.getLastResult();
        byte[] data = cr.getData();
        // Anything other than exactly two returned bytes is treated as a failed PC read.
        if (data == null || (data.length != 2))
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotGetPC);

        short result = helper.ExtractShortFromBuffer(data, 0, true);

        return result;
    }
}
