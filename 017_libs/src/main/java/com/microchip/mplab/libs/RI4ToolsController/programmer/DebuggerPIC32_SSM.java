/*
 * Reads and writes of Emulation memory go to the device scripts ReadEmu and WriteEmu, passing the
 * start address and byte count. Every other memory type is handed unchanged to DebuggerPIC32's
 * readMemBasic or writeMemBasic. Both methods fill or send the caller's buffer in place. On the
 * Emulation path they return true, and a failure surfaces as an exception rather than as false.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;

import java.util.logging.Level;

public class DebuggerPIC32_SSM extends DebuggerPIC32 {

    public DebuggerPIC32_SSM(MainController controller) {
        super(controller);
    }

    @Override
    public boolean readMemBasic(MemoryTypes.Type type, long start, byte[] buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC32SSM", String.format("readMemBasic, type = %s, addr = 0x%x, len = 0x%x", type.toString(), start, buf.length));
        boolean res;

        if (type.equals(MemoryTypes.Type.Emulation)) {

            // The requested length is sent both as the upload size and as a script argument, after
            // the start address. The address is cast to int, which keeps its low 32 bits, so
            // 0xBF000000L is passed as the same bit pattern.
            byte[] readBuffer = commands.runScriptWithUpload(0, "ReadEmu", buf.length, (int) start, buf.length);

            res = true;
            if (res) {

                // A reply that is too short or too long throws before anything is copied, so buf
                // is left untouched on a length mismatch.
                if (readBuffer.length != buf.length) {
                    logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", buf.length, readBuffer.length));
                    throw new RI4ControllerException(RI4EnumExceptions.UnexpectedDataLength, Errors.getString("VERIFY_FAILED_LENGTH_MISMATCH", Integer.toString(readBuffer.length), Integer.toString(buf.length)));
                }
                //if read was done and we got that right length - copy to the buffer
                System.arraycopy(readBuffer, 0, buf, 0, buf.length);
                // The dump is produced only when FINEST logging is on.
                if (logger.isLoggable(Level.FINEST)) {
                    dump(type, start, buf);
                }
            }

        } else {
            res = super.readMemBasic(type, start, buf);
        }
        logger.exiting(Level.CONFIG, "DebuggerPIC32SSM", String.format("readMemBasic, status = %s", Boolean.toString(res)));
        return res;
    }

    @Override
    public boolean writeMemBasic(MemoryTypes.Type type, long start, byte[] buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC32SSM", String.format("writeMemBasic, type = %s, addr = 0x%x, len = 0x%x", type.toString(), start, buf.length));
        boolean res;
        if (type.equals(MemoryTypes.Type.Emulation)) {
            if (logger.isLoggable(Level.FINEST)) {
                dump(type, start, buf);
            }
            // The whole buffer goes down in one script call, and its length is the byte count
            // argument.
            commands.runScriptWithDownload(0, "WriteEmu", buf, (int) start, buf.length);
            res = true;
        } else {
            res = super.writeMemBasic(type, start, buf);
        }
        logger.exiting(Level.CONFIG, "DebuggerPIC32SSM", String.format("writeMemBasic, status = %s", Boolean.toString(res)));
        return res;
    }

}
