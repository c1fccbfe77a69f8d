/*
 * Carries out programming requests by handing each one to the Programmer held by the shared
 * MainController. For debug executives it also hands them to the debugger. The controller is asked
 * for the Programmer on every call, and each request is logged on entry and exit. SendOperation is
 * the main path: it builds the operation mask from the request flags, lets the programmer reorder
 * the transfers, then branches on the operation type. Write, erase, read, blank check and verify
 * each run between startProgrammingCycle and endProgrammingCycle. Reset and interface-switch
 * operations call the programmer directly, without a cycle.
 */
package com.microchip.mplab.libs.RI4ToolsController.implementations;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferAndHash;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4Logger;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.HashAlg;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Programmer;

import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

public class RI4ProgramInterfaceImpl implements RI4ProgramInterface {

    /**
     * Shared by every instance and set once in the static initializer.
     */
    private static final RI4Logger logger;

    static {
        logger = RI4Logger.getInstance();
    }
    /**
     * The programmer and debugger are fetched from this controller on each call rather than kept
     * in fields here.
     */
    protected MainController controller;

    public RI4ProgramInterfaceImpl(MainController controller) {
        this.controller = controller;
    }

    /**
     * Returns true whenever the call completes, because failures arrive as RI4ControllerException.
     * A null Buf fails in the entry log on Buf.length before anything reaches the programmer.
     */
    public boolean SetProgramExec(MemoryTypes.Type Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        logger.entering(Level.INFO, "RI4ProgramInterfaceImpl", String.format("SetProgramExec type = %s, addr = 0x%x, len = 0x%x",
                Type.toString(), StartAddr, Buf.length));
        controller.getProgrammer().setProgramExec(Type, StartAddr, Buf);
        logger.exiting(Level.INFO, "RI4ProgramInterfaceImpl", "SetProgramExec");
        return true;
    }

    public boolean SetDebugExec(MemoryTypes.Type Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        logger.entering(Level.INFO, "RI4ProgramInterfaceImpl", String.format("SetDebugExec type = %s, addr = 0x%x, len = 0x%x",
                Type.toString(), StartAddr, Buf.length));
        // The programmer gets the image first, so if it throws, the debugger is never given the
        // image.
        controller.getProgrammer().setDebugExec(Type, StartAddr, Buf);
        controller.getDebugger().setDebugExec(Type, StartAddr, Buf);
        logger.exiting(Level.INFO, "RI4ProgramInterfaceImpl", "SetDebugExec");
        return true;
    }

    public void SendOperation(OperationInfo Info) throws RI4ControllerException {
        Collection<TransferInfo> transfers = Info.GetTransfers();
        logger.entering(Level.INFO, "RI4ProgramInterfaceImpl", 
                String.format("SendOperation, %s, number of transfers = %d, eraseBefore = %s, mask = 0x%x ", 
                 Info.GetOperationType().toString(),
                 transfers.size(),
                 Boolean.toString(Info.GetEraseBeforeProgram()),
                 Info.GetFlags()
                ));
        // Start of the total time logged on exit, which is logged even when no branch below
        // matches the operation type.
        long start = System.currentTimeMillis();

        Programmer programmer = controller.getProgrammer();
        // The large constant is ORed in only when production programming mode is off. For example,
        // flags 0x4 in production mode give a mask of exactly 0x4.
        programmer.setCurrentOperationMask(Info.GetFlags() | 
                (Info.GetProductionProgramMode()?0L:1152921504606846976L));

        // Every loop below uses the reordered collection. The transfer count in the entry log was
        // taken from the original one.
        transfers = programmer.optimizeTransferOrder(transfers);

        // GetOperationType() is already dereferenced by the entry log, so a null type fails there.
        // A type matching no branch does nothing apart from the timing log.
        if (Info.GetOperationType().equals(OperationInfo.Operation.write)) {
            logger.log(Level.INFO, "operation write");
            long startWriteTimer = System.currentTimeMillis();
            // All transfers are written in the optimized order inside one programming cycle, and
            // erase-before follows the request flag.
            programmer.startProgrammingCycle(Info.GetEraseBeforeProgram(), Info);

            for (TransferInfo transfer : transfers) {
                programmer.writeMemory(transfer);
            }

            programmer.endProgrammingCycle();
            logger.log(Level.INFO, String.format("transfers write finished %d msec", System.currentTimeMillis() - startWriteTimer));
            
        } else if (Info.GetOperationType().equals(OperationInfo.Operation.erase)) {
            logger.log(Level.INFO, "operation erase");
            for (TransferInfo transfer:transfers) {
                // A Calibration transfer anywhere in the list sets the mask to the flags with bit
                // 0 added. Further matches repeat the same value.
                if (transfer.Type.equals(MemoryTypes.Type.Calibration)) {
                    programmer.setCurrentOperationMask(Info.GetFlags() | 1L);
                }
            }
            // When getDoNotEraseAuxMem() is set, the mask becomes the flags with bit 0x10 added.
            if (Info.getDoNotEraseAuxMem()) {
                programmer.setCurrentOperationMask(Info.GetFlags() | 0x10L);
            }
            
            long startReadTimer = System.currentTimeMillis();
            // The erase is done only by opening a cycle with erase set to true and closing it. No
            // transfer is written.
            programmer.startProgrammingCycle(true, Info);
            programmer.endProgrammingCycle();
            logger.log(Level.INFO, String.format("erase finished %d msec", System.currentTimeMillis() - startReadTimer));
            
        } else if (Info.GetOperationType().equals(OperationInfo.Operation.read)) {
            logger.log(Level.INFO, "operation read");
            long startReadTimer = System.currentTimeMillis();
            // Each transfer is read in turn inside a single cycle, in the optimized order.
            programmer.startProgrammingCycle(Info.GetEraseBeforeProgram(), Info);
            for (TransferInfo transfer : transfers) {
                programmer.readMemory(transfer);
            }
            programmer.endProgrammingCycle();
            logger.log(Level.INFO, String.format("transfers read %d msec", System.currentTimeMillis() - startReadTimer));
            
        } else if (Info.GetOperationType().equals(OperationInfo.Operation.blankcheck)) {
            logger.log(Level.INFO, "operation blank check");
            long startBlankCheckTimer = System.currentTimeMillis();
            // Blank check never erases first. It is given the whole Info rather than the reordered
            // transfers.
            programmer.startProgrammingCycle(false, Info);
            programmer.blankCheck(Info);
            programmer.endProgrammingCycle();
            logger.log(Level.INFO, String.format("blank check finished %d msec", System.currentTimeMillis() - startBlankCheckTimer));
            
        } else if (Info.GetOperationType().equals(OperationInfo.Operation.verify)) {
            logger.log(Level.INFO, "operation blank verify");
            long startVerifyTimer = System.currentTimeMillis();
            programmer.startProgrammingCycle(Info.GetEraseBeforeProgram(), Info);
            // Verify also receives Info directly, so the reordered collection plays no part here.
            programmer.verify(Info);
            programmer.endProgrammingCycle();
            logger.log(Level.INFO, String.format("verify finished %d msec", System.currentTimeMillis() - startVerifyTimer));
        } else if (Info.GetOperationType().equals(OperationInfo.Operation.holdinreset)) {
            // cleanBeforeMclrChange always runs before the reset line is held or released.
            programmer.cleanBeforeMclrChange();
            programmer.holdInReset();
        } else if (Info.GetOperationType().equals(OperationInfo.Operation.releasefromreset)) {
            programmer.cleanBeforeMclrChange();
            programmer.releaseFromReset();
        } else if (Info.GetOperationType().equals(OperationInfo.Operation.switchtodebugwire)) {
            logger.log(Level.INFO, "Switching to debugWire");
            // Interface switches run without a programming cycle and without timing logs.
            programmer.switchToDebugWire();
        } else if (Info.GetOperationType().equals(OperationInfo.Operation.switchtoisp)) {
            logger.log(Level.INFO, "Switching to ISP");
            programmer.switchToIsp();
        }
        
        logger.exiting(Level.INFO, "RI4ProgramInterfaceImpl", String.format("SendOperation, total time = %d",
                System.currentTimeMillis()-start));
        return;
    }

    public void SendCodeGuardSetting(CodeGuardSettings Setting) throws RI4ControllerException {
        logger.entering(Level.INFO, "RI4ProgramInterfaceImpl", String.format("SendCodeGuardSetting setting = %s", Setting.toString()));
        Programmer programmer = controller.getProgrammer();

        // code guard option: 4 general, 3 secure, 2 boot, 0 all memory
        if (Setting.equals(CodeGuardSettings.EraseProgramGeneral)) {
            programmer.setCodeGuardOption(4);
        } else if (Setting.equals(CodeGuardSettings.EraseProgramSecure)) {
            programmer.setCodeGuardOption(3);
        } else if (Setting.equals(CodeGuardSettings.EraseProgramBoot)) {
            programmer.setCodeGuardOption(2);
        } else {
            // Every setting other than the three tested above ends up with option 0.
            programmer.setCodeGuardOption(0);
        }
        logger.exiting(Level.INFO, "RI4ProgramInterfaceImpl", "SendCodeGuardSetting");
    }

    public void SignalTest(byte[] Buf, boolean Polarity, int Tries) throws RI4ControllerException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void endOfOperations() throws RI4ControllerException {
        Programmer programmer = controller.getProgrammer();
        // Forwards directly to the programmer, with no logging.
        programmer.endOfOperations();
    }

    public HashAlg calculateMemoryHashes(List<TransferAndHash> transfers) throws RI4ControllerException {

       Programmer programmer = controller.getProgrammer();
       // The list goes to the programmer unchanged, and its result is returned as is.
       return programmer.calculateTransferHash(transfers);
    }
}
