/*
 * Keeps the inherited byte cache of Cortex-M core registers in step with the target through the
 * controller's debugger. refreshAll fills slots with ReadRegRange, while edits stay marked in
 * changedRegs until commitChanges writes them one register at a time with WriteRegRange. The named
 * get and set calls turn any exception into a default.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.MainController;

import java.util.logging.Level;

public class ArmCoreRegisterBulkCacheICD4 extends ArmCoreRegisterBulkCache {

    // ---------------------------------------------------------------
    // Standard fields and properties
    // ---------------------------------------------------------------
    private static final String CLASS_NAME = "ArmCoreRegisterBulkCacheICD4";
    protected MainController controller;

    public ArmCoreRegisterBulkCacheICD4(MainController control) {
        controller = control;
        Debugger.logger.entering(Level.CONFIG, CLASS_NAME, CLASS_NAME);
        Debugger.logger.exiting(Level.CONFIG, CLASS_NAME, CLASS_NAME);
    }

    // ---------------------------------------------------------------
    // ArmRegisterHandler methods
    // ---------------------------------------------------------------
    @Override
    public void refreshAll(int firstReg, int regCount) {
        // Four bytes per register; for firstReg 0x18 and regCount 11 this is 44 bytes, copied into
        // nmmrs at offsets 0x60 to 0x8B.
        byte[] regvals = new byte[regCount*4];
        boolean read_status;
        try {
            controller.getDebugger().ReadRegRange(regvals, firstReg, regCount);
            read_status = true;
        } catch (Exception x) {
            read_status = false;
        }

        // readRegs records whether the read succeeded, so getRegVal reads again later after a
        // failure; registers with a pending edit keep their cached bytes so the refresh does not
        // undo them.
        for (int i = firstReg; i<firstReg+regCount; i++) {
            readRegs[i] = read_status;
            if (changedRegs[i]) {
                continue;
            }
            for (int k = 0; k < 4; k++) {
                nmmrs[i*4+k] = regvals[(i-firstReg)*4 + k];
            }            
        }
    }


    public void commitChanges() {
        for (int i = 0; i<maxNumberOfRegisters; i++) {
            if (changedRegs[i]) {
                byte [] reg = new byte[4];                

                for (int k = 0; k < 4; k++) {
                    reg[k] = nmmrs[i*4+k];
                }   

                boolean commit_status;
                try {
                    controller.getDebugger().WriteRegRange(reg, i, 1);
                    commit_status = false;
                } catch (Exception x) {
                    commit_status = true;
                }
                // A register stays marked only when its write threw, so the next commitChanges
                // retries it.
                changedRegs[i] = commit_status;              
            }
        }
    }
        
    public int getReg(String name) {
        try {
            // Any exception from the lookup or read gives 0, which cannot be told apart from a
            // real zero.
            return getNamedReg(name);
        } catch (Exception x) {
            return 0;
        }
    }

    public void setReg(String name, int val) {
         try {
            setNamedReg(name, val);
        } catch (Exception e) {
        }
    }    

    public int getCacheSize() {
        return maxNumberOfRegisters * 4;
    }

    public int getCachedRegCount() {
        return maxNumberOfRegisters;
    }

    /**
     * Returns the live array, so writes through it are not marked for commitChanges.
     */
    public byte[] getCacheBuffer() {
        return nmmrs;
    }
    /**
     * cache must be no longer than getCacheSize() bytes or arraycopy throws; copied values are not
     * marked as changed.
     */
    public void copyToCache(byte[] cache) {
        System.arraycopy(cache, 0, nmmrs, 0, cache.length);
    }

}
