/*
 * Serialises program-interface calls on the controller arbiter. Each method takes the arbiter lock
 * under this level's devName, forwards the call to programNextLevel while holding it, and releases
 * the lock in a finally block. The arbiter and devName come from
 * ControllerArbiterStackProviderBase, which also receives the next level in setNextLevelProvider.
 * message is called with true once the lock is held and with false after release, so a forward
 * that throws skips the closing message. If acuireLock returns false, nothing is forwarded and the
 * method returns its default, false or null.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferAndHash;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.HashAlg;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.mdbcore.RI4Tool.controllerarbiter.ControllerArbiter;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackProvider;

import java.util.List;

/**
 * Controller stack level that acquires the arbiter lock before passing calls
 * of the program interface on to the next level.
 */
public class ProgramControllerArbiterStackProvider
        extends ControllerArbiterStackProviderBase implements RI4ProgramInterface {

    /**
     * Same object as the base class's next level, typed as RI4ProgramInterface for forwarding.
     * While it is null, calls still take the lock but are not forwarded.
     */
    private RI4ProgramInterface programNextLevel;

    public ProgramControllerArbiterStackProvider(ControllerArbiter arbiter) {
        super(arbiter);
    }

    @Override
    public void beginOperations() throws RI4ControllerException {

        boolean lockAcquired = false; //ensure only the locking thread can release the arbiter
        try {
            // Every method in this class passes Integer.MAX_VALUE as the second argument of
            // acuireLock. On false the body is skipped, yet the closing message below still runs.
            if (arbiter.acuireLock(this.devName, Integer.MAX_VALUE)) {
                lockAcquired = true;
                message("beginOperations", true);
                if (programNextLevel != null) {
                    programNextLevel.beginOperations();
                }
            }

        } finally{
            // Because this sits in a finally block, the lock is also released when the next level
            // throws, so an exception never leaves the arbiter held by this call.
            if(lockAcquired){
              arbiter.releaseLock();
            }
        }
        // Reached only when no exception escaped, whether or not the lock was obtained.
        message("beginOperations", false);
    }

    @Override
    public boolean SetProgramExec(MemoryTypes.Type Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        // Stays false if the lock is refused or no next level is set, so callers cannot tell those
        // cases apart from a false result of the next level.
        boolean retVal = false;
        boolean lockAcquired = false; //ensure only the locking thread can release the arbiter

        try {
            if (arbiter.acuireLock(this.devName, Integer.MAX_VALUE)) {
                lockAcquired = true;

                message("SetProgramExec", true);
                if (programNextLevel != null) {
                    retVal = programNextLevel.SetProgramExec(Type, StartAddr, Buf);
                }
            }

        } finally{
            if(lockAcquired){
              arbiter.releaseLock();
            }
        }
        message("SetProgramExec", false);
        return retVal;
    }

    @Override
    public boolean SetDebugExec(MemoryTypes.Type Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        boolean retVal = false;
        boolean lockAcquired = false; //ensure only the locking thread can release the arbiter

        try {
            if (arbiter.acuireLock(this.devName, Integer.MAX_VALUE)) {
                lockAcquired = true;

                message("SetDebugExec", true);
                if (programNextLevel != null) {
                    retVal = programNextLevel.SetDebugExec(Type, StartAddr, Buf);
                }
            }

        } finally{
            if(lockAcquired){
              arbiter.releaseLock();
            }
        }
        message("SetDebugExec", false);
        return retVal;
    }

    @Override
    public void SendOperation(OperationInfo Info) throws RI4ControllerException {
        boolean lockAcquired = false; //ensure only the locking thread can release the arbiter

        try {
            if (arbiter.acuireLock(this.devName, Integer.MAX_VALUE)) {
                lockAcquired = true;

                message("SendOperation", true);
                if (programNextLevel != null) {
                    programNextLevel.SendOperation(Info);
                }
            }

        } finally{
            if(lockAcquired){
              arbiter.releaseLock();
            }
        }
        message("SendOperation", false);
    }

    @Override
    public void SendCodeGuardSetting(CodeGuardSettings Setting) throws RI4ControllerException {
        boolean lockAcquired = false; //ensure only the locking thread can release the arbiter

        try {
            if (arbiter.acuireLock(this.devName, Integer.MAX_VALUE)) {
                lockAcquired = true;

                message("SendCodeGuardSetting", true);
                if (programNextLevel != null) {
                    programNextLevel.SendCodeGuardSetting(Setting);
                }
            }

        } finally{
            if(lockAcquired){
              arbiter.releaseLock();
            }
        }
        message("SendCodeGuardSetting", false);
    }

    @Override
    public void SignalTest(byte[] Buf, boolean Polarity, int Tries) throws RI4ControllerException {

        boolean lockAcquired = false; //ensure only the locking thread can release the arbiter
        try {
            // The whole forwarded test runs while the lock is held.
            if (arbiter.acuireLock(this.devName, Integer.MAX_VALUE)) {
                lockAcquired = true;
                message("SignalTest", true);
                if (programNextLevel != null) {
                    programNextLevel.SignalTest(Buf, Polarity, Tries);
                }
            }

        } finally{
            if(lockAcquired){
              arbiter.releaseLock();
            }
        }
        message("SignalTest", false);
    }

    @Override
    public void endOfOperations() throws RI4ControllerException {
        boolean lockAcquired = false; //ensure only the locking thread can release the arbiter
        try {
            // Takes the lock separately from beginOperations, which released its lock on return,
            // so the lock is not held between the two calls.
            if (arbiter.acuireLock(this.devName, Integer.MAX_VALUE)) {
                lockAcquired = true;
                message("endOfOperations", true);
                if (programNextLevel != null) {
                    programNextLevel.endOfOperations();
                }
            }

        } finally{
            if(lockAcquired){
              arbiter.releaseLock();
            }
        }
        message("endOfOperations", false);
    }

    @Override
    public HashAlg calculateMemoryHashes(List<TransferAndHash> transfers) throws RI4ControllerException {
        // Null when the lock is refused or no next level is set.
        HashAlg retVal = null;

        boolean lockAcquired = false; //ensure only the locking thread can release the arbiter
        try {
            if (arbiter.acuireLock(this.devName, Integer.MAX_VALUE)) {
                lockAcquired = true;

                message("calculateMemoryHashes", true);
                if (programNextLevel != null) {
                    retVal = programNextLevel.calculateMemoryHashes(transfers);
                }
            }

        } finally{
            if(lockAcquired){
              arbiter.releaseLock();
            }
        }
        message("calculateMemoryHashes", false);
        return retVal;
    }

    //-------
    //Next level implementation
    //-------
    @Override
    public void setNextLevelProvider(ControllerStackProvider nextLevel) throws IllegalArgumentException {
        // Validation happens before programNextLevel or the base class is updated, so a rejected
        // argument changes nothing; null is allowed and detaches the level.
        if ((nextLevel != null) && (!(nextLevel instanceof RI4ProgramInterface))) {
            throw new IllegalArgumentException();
        }

        programNextLevel = (RI4ProgramInterface) nextLevel;
        // The base class also keeps the next level, after the typed field has been set.
        super.setNextLevelProvider(nextLevel);

    }
}
