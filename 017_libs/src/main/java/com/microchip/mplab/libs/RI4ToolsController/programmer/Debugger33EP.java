/*
 * Routes dsPIC33EP special function register (FileRegs) reads and writes through the ReadSFR and
 * WriteSFR scripts, and handles emulation-space writes itself. Everything else is passed up to
 * Debugger24FJ. Emulation writes are read-modify-write: the current emulation bytes are uploaded
 * first, masked bits of EMCON1 and EMCON2 are merged into the caller's data, and the span from
 * SSMSTAT through the DBGI word is left out of the download. writeMem returns false without any
 * transfer for types it neither handles nor passes on.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.logging.Level;

/**
 * This object contains all the Debugger methods for operating a dsPIC33EP device.
 */
public class Debugger33EP extends Debugger24FJ {

    public Debugger33EP(MainController controller) {
        super(controller);
    }

    /**
     * Only FileRegs is read here, with one ReadSFR upload sized to buf. A reply of any other
     * length is logged, leaves buf as it was and gives false. All other types go to Debugger24FJ.
     */
    @Override
    public boolean readMem(MemoryTypes.Type type, long start, byte[] buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33EP", String.format("readMem, type = %s, addr = 0x%x, len = 0x%x", type.toString(), start, buf.length));
        boolean res = false;
        if (type.equals(MemoryTypes.Type.FileRegs)) {
            logger.log(Level.CONFIG, "FileRegs");
            byte[] readBuffer;
            readBuffer = commands.runScriptWithUpload(0, "ReadSFR", buf.length, (int) start, buf.length);
            if (readBuffer.length != buf.length) {
                logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", buf.length, readBuffer.length));
            } else {
                res = true;
                System.arraycopy(readBuffer, 0, buf, 0, buf.length);
                if (logger.isLoggable(Level.FINEST)) {
                    dump(type, start, buf);
                }
            }
        } else {
            res = super.readMem(type, start, buf);
        }

        logger.exiting(Level.CONFIG, "Debugger33EP", String.format("readMem, status = %s", Boolean.toString(res)));
        return res;
    }

    /**
     * FileRegs is written with WriteSFR and Emulation with the masked, split path below. EDS and
     * Pgm go to Debugger24FJ, and any other type returns false. res becomes true as soon as the
     * download call returns without throwing.
     */
    @Override
    public boolean writeMem(MemoryTypes.Type type, long start, byte[] buf) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "Debugger33EP", String.format("writeMem, type = %s, addr = 0x%x, len = 0x%x", type.toString(), start, buf.length));
        boolean res = false;
        if (type.equals(MemoryTypes.Type.FileRegs)) {
            logger.log(Level.CONFIG, "FileRegs");
            commands.runScriptWithDownload(0, "WriteSFR", buf, (int) start, buf.length);
            res = true;
            if (logger.isLoggable(Level.FINEST)) {
                dump(type, start, buf);
            }
        } else if (type.equals(MemoryTypes.Type.Emulation)) {
            logger.log(Level.CONFIG, "Emulation");
            // endAddrBuf is the address of the last 2-byte word in buf, so a register passes the
            // range tests below only when both of its bytes lie inside buf. E.g. 16 bytes from
            // 0xFD0000 give endAddrBuf 0xFD000E.
            int addrIncr = 2;
            int bufLen = buf.length;
            int startAddrBuf = (int) start;
            int endAddrBuf = startAddrBuf + buf.length - addrIncr;
            int addrEMCON1 = 0xFD0000;
            int addrEMCON2 = 0xFD0002;
            int addrSSMSTAT = 0xFD0004;
            int addrDBGI = 0xFD000a;
            // The whole range is uploaded first so that register bits the caller must not change
            // can be taken from the device. readBuffer is altered in place during the merge.
            byte[] readBuffer = commands.runScriptWithUpload(0, "ReadEmu", bufLen, startAddrBuf, bufLen);
            if (startAddrBuf <= addrEMCON1 && addrEMCON1 <= endAddrBuf) {
                // The merge works per byte: mask bits set to 1 come from the caller, mask bits set
                // to 0 keep the device value, and the result is stored back into the caller's buf.
                // E.g. caller 0xFF, device 0x81 and mask 0x76 give (0xFF & 0x76) | (0x81 & 0x89) =
                // 0xF7, and the mask 0x00 byte always ends up as the device value.
                byte[] maskEMCON1 = new byte[]{0x00, (byte) 0x76};
                int bufLoc = addrEMCON1 - startAddrBuf;
                for (int i = bufLoc; i < maskEMCON1.length + bufLoc; i++) {
                    buf[i] &= maskEMCON1[i - bufLoc];
                    readBuffer[i] &= ~maskEMCON1[i - bufLoc];
                    buf[i] |= readBuffer[i];
                }
            }
            if (startAddrBuf <= addrEMCON2 && addrEMCON2 <= endAddrBuf) {
                // EMCON2 uses the same merge with mask 0x70 on its first byte and 0x00 on its
                // second, so the second byte always keeps the device value.
                byte[] maskEMCON2 = new byte[]{0x70, 0x00};
                int bufLoc = addrEMCON2 - startAddrBuf;
                for (int i = bufLoc; i < maskEMCON2.length + bufLoc; i++) {
                    buf[i] &= maskEMCON2[i - bufLoc];
                    readBuffer[i] &= ~maskEMCON2[i - bufLoc];
                    buf[i] |= readBuffer[i];
                }
            }
            boolean isSSMSTATinBuf = (startAddrBuf <= addrSSMSTAT && addrSSMSTAT <= endAddrBuf);
            boolean isDBGIinBuf = (startAddrBuf <= addrDBGI && addrDBGI <= endAddrBuf);
            // When neither SSMSTAT nor DBGI lies inside buf, the merged buffer goes out in one
            // WriteEmu.
            if (!isSSMSTATinBuf && !isDBGIinBuf) {
                commands.runScriptWithDownload(0, "WriteEmu", buf, (int) start, buf.length);
            } else {
                // Otherwise the bytes from SSMSTAT through the DBGI word are not downloaded. The
                // part before SSMSTAT is sent only if SSMSTAT is in range, and the part after DBGI
                // only if DBGI is in range, each as its own WriteEmu. E.g. 16 bytes from 0xFD0000
                // send 4 bytes at 0xFD0000, then (discardBufLen 12) 4 bytes at 0xFD000C.
                if (isSSMSTATinBuf) {
                    int beforeSSMSTAT_bufLen = addrSSMSTAT - startAddrBuf;
                    byte[] beforeSSMSTAT_buf = new byte[beforeSSMSTAT_bufLen];
                    System.arraycopy(buf, 0, beforeSSMSTAT_buf, 0, beforeSSMSTAT_bufLen);
                    commands.runScriptWithDownload(0, "WriteEmu", beforeSSMSTAT_buf, startAddrBuf, beforeSSMSTAT_bufLen);
                }
                if (isDBGIinBuf) {
                    int discardBufLen = addrDBGI + addrIncr - startAddrBuf;
                    int afterDBGI_bufLen = bufLen - discardBufLen;
                    byte[] afterDBGI_buf = new byte[afterDBGI_bufLen];
                    System.arraycopy(buf, discardBufLen, afterDBGI_buf, 0, afterDBGI_bufLen);
                    commands.runScriptWithDownload(0, "WriteEmu", afterDBGI_buf, addrDBGI + addrIncr, afterDBGI_bufLen);
                }
            }
            res = true;
            if (logger.isLoggable(Level.FINEST)) {
                dump(type, start, buf);
            }
        } else if (type.equals(MemoryTypes.Type.EDS) || type.equals(MemoryTypes.Type.Pgm)) {
            res = super.writeMem(type, start, buf);
        }

        logger.exiting(Level.CONFIG, "Debugger33EP", String.format("writeMem, status = %s", Boolean.toString(res)));
        return res;
    }
}
