/*
 * Adds two things to the DebuggerEfc6450 behaviour: a SAMD cache handler, and 16-bit
 * special-function-register access through the ReadEmu16 and WriteEmu16 tool scripts. A read
 * uploads two bytes from the given address and decodes them into a short. A write encodes the
 * short into two bytes and downloads them.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.logging.Level;

public class DebuggerNvmctrlU2207 extends DebuggerEfc6450 
{
    public DebuggerNvmctrlU2207(MainController controller) 
    {
        super(controller);    
    }

    @Override
    public void initCache()
    {
        // The handler is created only on the first call; later calls keep the existing one.
        if (!cacheHandler.isPresent())
        {
            cacheHandler = CacheFactory.getCacheHandler(CacheFactory.cacheType.SAMD,this);
        }
    }
    @Override
    public short readRawSFR16(long address) throws RI4ControllerException 
    {
        logger.entering(Level.CONFIG, "DebuggerNvmctrlU2207", String.format("readRawSFR16, addr = 0x%x", address));
        int bufLength = 2;
        // The long address is narrowed to int for the script argument, and two bytes are both
        // requested and passed as the length.
        byte [] readBuffer = commands.runScriptWithUpload(0,"ReadEmu16",bufLength,(int)address,bufLength);  
        // A length mismatch is only logged, and decoding still goes ahead on whatever buffer came
        // back.
        if (readBuffer.length != bufLength)
        {
            logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", bufLength, readBuffer.length));
        }    
        short res = helper.ExtractShortFromBuffer(readBuffer, 0,true);
        logger.exiting(Level.CONFIG, "DebuggerNvmctrlU2207", String.format("readRawSFR16, val = 0x%x", res));
        return res;
    }    
    
    @Override
    public void writeRawSFR16(long address, short value) throws RI4ControllerException 
    {
        logger.entering(Level.CONFIG, "DebuggerNvmctrlU2207", String.format("writeRawSFR16, addr = 0x%x, value = 0x%x", address, value));
        byte [] valBuffer = new byte [2];
        helper.AddToByteBuf(valBuffer, value, 0);
        commands.runScriptWithDownload(0,"WriteEmu16",valBuffer,(int)address,valBuffer.length); 
        logger.exiting(Level.CONFIG,"DebuggerNvmctrlU2207","writeRawSFR16");
    }      
}
