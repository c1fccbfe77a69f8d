/*
 * Serializes calls to a next-level RI4ConnectInterface through a shared ControllerArbiter lock.
 * Every method except selectCore and setNextLevelProvider follows one pattern: acquire the arbiter
 * lock under devName, call message with true, forward to connectNextLevel if one is set, release
 * the lock in a finally block only when it was acquired, then call message with false and return
 * the result. If the lock is refused or no next level is set, nothing is forwarded and the method
 * returns false, null or 0. selectCore forwards without touching the lock. setNextLevelProvider
 * must be called with a connect-capable provider before any call can reach the next level.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.PowerInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TargetIDInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.ToolInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.UpdateFirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VoltagesInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ComInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.mdbcore.RI4Tool.controllerarbiter.ControllerArbiter;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackProvider;

public class ConnectControllerArbiterStackProvider extends ControllerArbiterStackProviderBase implements RI4ConnectInterface {

    /**
     * Typed view of the next-level provider, stored by setNextLevelProvider; it stays null until
     * then, and every forwarding method skips the call while it is null.
     */
    private RI4ConnectInterface connectNextLevel;
    
    /**
     * The arbiter goes to the base class and is used here as the inherited arbiter field by every
     * locked method.
     */
    public ConnectControllerArbiterStackProvider(ControllerArbiter arbiter) {
        super(arbiter);
    }
    
    @Override
    public boolean EstablishCommunincations(RI4ComInterface Com) throws RI4ControllerException {
        // Stays false when the lock is refused or no next level exists, so a caller cannot tell
        // those cases apart from a connection the next level reported as failed.
        boolean retVal = false; 
        // Records whether this call obtained the lock, so the finally block calls releaseLock only
        // after a successful acuireLock.
        boolean lockAcquired = false;
        try
        {
            // Integer.MAX_VALUE is passed as the second argument in every locked method here; if
            // acuireLock returns false the body is skipped and the default result is returned.
            if(arbiter.acuireLock(devName, Integer.MAX_VALUE))
            {
                lockAcquired = true;
                message("EstablishCommunincations",true);
                if(this.connectNextLevel != null)
                {
                    retVal = connectNextLevel.EstablishCommunincations(Com);
                }
            }
        }
        finally
        {
            if(lockAcquired)
            {
                // Runs even when the next level throws, so an exception from below does not leave
                // the arbiter locked; the closing message call after the try block is then
                // skipped.
                arbiter.releaseLock();
            }
        }
        // Called after the lock is released, and also when the lock was never acquired, so a
        // message call with true is not always paired with this one.
        message("EstablishCommunincations",false);
        return retVal;
    }

    @Override
    public FirmwareInfo GetFirmwareInfo() throws RI4ControllerException {
        // Null is returned when the call was not forwarded, the same as if the next level itself
        // returned null.
        FirmwareInfo retVal = null;
        boolean lockAcquired = false;
        try
        {
            if(arbiter.acuireLock(devName, Integer.MAX_VALUE))
            {
                lockAcquired = true;
                message("GetFirmwareInfo",true);
                if(this.connectNextLevel != null)
                {
                    retVal = connectNextLevel.GetFirmwareInfo();
                }
            }
        }
        finally
        {
            if(lockAcquired)
            {
                arbiter.releaseLock();
            }
        }
        message("GetFirmwareInfo",false);
        return retVal;
    }

    @Override
    public VoltagesInfo GetVoltageInfo() throws RI4ControllerException {
        VoltagesInfo retVal = null;
        boolean lockAcquired = false;
        try
        {
            if(arbiter.acuireLock(devName, Integer.MAX_VALUE))
            {
                lockAcquired = true;
                message("GetVoltageInfo",true);
                if(this.connectNextLevel != null)
                {
                    retVal = connectNextLevel.GetVoltageInfo();
                }
            }
        }
        finally
        {
            if(lockAcquired)
            {
                arbiter.releaseLock();
            }
        }
        message("GetVoltageInfo",false);
        return retVal;
    }

    @Override
    public TargetIDInfo GetTargetIDInfo() throws RI4ControllerException {
        TargetIDInfo retVal = null;
        boolean lockAcquired = false;
        try
        {
            if(arbiter.acuireLock(devName, Integer.MAX_VALUE))
            {
                lockAcquired = true;
                message("GetTargetIDInfo",true);
                if(this.connectNextLevel != null)
                {
                    retVal = connectNextLevel.GetTargetIDInfo();
                }
            }
        }
        finally
        {
            if(lockAcquired)
            {
                arbiter.releaseLock();
            }
        }
        message("GetTargetIDInfo",false);
        return retVal;
    }

    @Override
    public void SetPowerInfo(PowerInfo Power) throws RI4ControllerException {
        boolean lockAcquired = false;
        try
        {
            // Same lock pattern as the getters; the power settings are applied only through the
            // next level.
            if(arbiter.acuireLock(devName, Integer.MAX_VALUE))
            {
                lockAcquired = true;
                message("SetPowerInfo",true);
                if(this.connectNextLevel != null)
                {
                    // Void methods give no sign whether they forwarded, so a refused lock or unset
                    // next level silently drops the power settings.
                    connectNextLevel.SetPowerInfo(Power);
                }
            }
        }
        finally
        {
            if(lockAcquired)
            {
                arbiter.releaseLock();
            }
        }
        message("SetPowerInfo",false);
    }

    @Override
    public void SetToolInfo(ToolInfo Tool) throws RI4ControllerException {
        boolean lockAcquired = false;
        try
        {
            if(arbiter.acuireLock(devName, Integer.MAX_VALUE))
            {
                lockAcquired = true;
                message("SetToolInfo",true);
                if(this.connectNextLevel != null)
                {
                    connectNextLevel.SetToolInfo(Tool);
                }
            }
        }
        finally
        {
            if(lockAcquired)
            {
                arbiter.releaseLock();
            }
        }
        message("SetToolInfo",false);
    }

    @Override
    public void SetUpdateFirmwareInfo(UpdateFirmwareInfo info) throws RI4ControllerException {
        boolean lockAcquired = false;
        try
        {
            if(arbiter.acuireLock(devName, Integer.MAX_VALUE))
            {
                lockAcquired = true;
                message("SetUpdateFirmwareInfo", true);
                if(this.connectNextLevel != null)
                {
                    // The firmware update info is dropped without error if the lock is refused or
                    // no next level is set.
                    connectNextLevel.SetUpdateFirmwareInfo(info);
                }
            }
        }
        finally
        {
            if(lockAcquired)
            {
                arbiter.releaseLock();
            }
        }
        message("SetUpdateFirmwareInfo",false);
    }

    @Override
    public void SetLEDBrightness(int Level) throws RI4ControllerException {
        boolean lockAcquired = false;
        try
        {
            if(arbiter.acuireLock(devName, Integer.MAX_VALUE))
            {
                lockAcquired = true;
                message("SetLEDBrightness", true);
                if(this.connectNextLevel != null)
                {
                    connectNextLevel.SetLEDBrightness(Level);
                }
            }
        }
        finally
        {
            if(lockAcquired)
            {
                arbiter.releaseLock();
            }
        }
        message("SetLEDBrightness",false);
    }

    @Override
    public void SendFirmareDownload(FWUpdateType Type, long StartAddr, byte[] Buf) throws RI4ControllerException {
        boolean lockAcquired = false;
        try
        {
            if(arbiter.acuireLock(devName, Integer.MAX_VALUE))
            {
                lockAcquired = true;
                message("SendFirmareDownload", true);
                if(this.connectNextLevel != null)
                {
                    // Type, start address and buffer are passed through as given; nothing here
                    // checks the address or the buffer length.
                    connectNextLevel.SendFirmareDownload(Type, StartAddr, Buf);
                }
            }
        }
        finally
        {
            if(lockAcquired)
            {
                arbiter.releaseLock();
            }
        }
        message("SendFirmareDownload",false);
    }

    @Override
    public void EnterFirmwareUpgradeMode() throws RI4ControllerException {
        boolean lockAcquired = false;
        try
        {
            if(arbiter.acuireLock(devName, Integer.MAX_VALUE))
            {
                lockAcquired = true;
                message("EnterFirmwareUpgradeMode", true);
                if(this.connectNextLevel != null)
                {
                    connectNextLevel.EnterFirmwareUpgradeMode();
                }
            }
        }
        finally
        {
            if(lockAcquired)
            {
                arbiter.releaseLock();
            }
        }
        message("EnterFirmwareUpgradeMode",false);
    }

    @Override
    public byte[] HandleConfig() throws RI4ControllerException {
        byte[] retVal = null;
        boolean lockAcquired = false;
        try
        {
            if(arbiter.acuireLock(devName, Integer.MAX_VALUE))
            {
                lockAcquired = true;
                message("HandleConfig", true);
                if(this.connectNextLevel != null)
                {
                    // A null result can mean no next level, a refused lock, or a null returned by
                    // the next level.
                    retVal = connectNextLevel.HandleConfig();
                }
            }
        }
        finally
        {
            if(lockAcquired)
            {
                arbiter.releaseLock();
            }
        }
        message("HandleConfig",false);
        return retVal;
    }

    @Override
    public int RunSelfTest() throws RI4ControllerException {
        // 0 also stands for "not forwarded", so it cannot be told apart from a self-test that
        // itself returned 0.
        int retVal = 0;
        boolean lockAcquired = false;
        try
        {
            if(arbiter.acuireLock(devName, Integer.MAX_VALUE))
            {
                lockAcquired = true;
                message("RunSelfTest", true);
                if(this.connectNextLevel != null)
                {
                    retVal = connectNextLevel.RunSelfTest();
                }
            }
        }
        finally
        {
            if(lockAcquired)
            {
                arbiter.releaseLock();
            }
        }
        message("RunSelfTest",false);
        return retVal;
    }

    @Override
    public void Disconnect(RI4ComInterface Com) throws RI4ControllerException {
        boolean lockAcquired = false;
        try
        {
            if(arbiter.acuireLock(devName, Integer.MAX_VALUE))
            {
                lockAcquired = true;
                message("Disconnect", true);
                if(this.connectNextLevel != null)
                {
                    // Com is forwarded unchanged; when not forwarded, the disconnect does nothing
                    // here and raises no error.
                    connectNextLevel.Disconnect(Com);
                }
            }
        }
        finally
        {
            if(lockAcquired)
            {
                arbiter.releaseLock();
            }
        }
        message("Disconnect",false);
    }

    @Override
    public void selectCore(String name) throws RI4ControllerException {
        // Unlike every other forwarding method, selectCore neither acquires nor releases the
        // arbiter lock, so it does not depend on acuireLock succeeding.
        message("selectCore", true);
        if(this.connectNextLevel != null)
        {
            connectNextLevel.selectCore(name);
        }
        message("selectCore",false);
    }

    @Override
    public long GetSecureJtagId() throws RI4ControllerException {
        // 0 doubles as the not-forwarded result, the same convention as RunSelfTest.
        long retVal = 0;
        boolean lockAcquired = false;
        try
        {
            if(arbiter.acuireLock(devName, Integer.MAX_VALUE))
            {
                lockAcquired = true;
                message("GetSecureJtagId", true);
                if(this.connectNextLevel != null)
                {
                    retVal = connectNextLevel.GetSecureJtagId();
                }
            }
        }
        finally
        {
            if(lockAcquired)
            {
                arbiter.releaseLock();
            }
        }
        message("GetSecureJtagId",false);
        return retVal;
    }

    @Override
    public byte[] GetSecureJtagUuid() throws RI4ControllerException {
        byte[] retVal = null;
        boolean lockAcquired = false;
        try
        {
            if(arbiter.acuireLock(devName, Integer.MAX_VALUE))
            {
                lockAcquired = true;
                message("GetSecureJtagUuid", true);
                if(this.connectNextLevel != null)
                {
                    // The returned array comes straight from the next level; null when the call
                    // was not forwarded.
                    retVal = connectNextLevel.GetSecureJtagUuid();
                }
            }
        }
        finally
        {
            if(lockAcquired)
            {
                arbiter.releaseLock();
            }
        }
        message("GetSecureJtagUuid",false);
        return retVal;
    }

    @Override
    public byte[] GetSecureJtagNounce() throws RI4ControllerException {
        byte[] retVal = null;
        boolean lockAcquired = false;
        try
        {
            if(arbiter.acuireLock(devName, Integer.MAX_VALUE))
            {
                lockAcquired = true;
                message("GetSecureJtagNounce", true);
                if(this.connectNextLevel != null)
                {
                    // As with the UUID, the returned bytes come straight from the next level, or
                    // null when not forwarded.
                    retVal = connectNextLevel.GetSecureJtagNounce();
                }
            }
        }
        finally
        {
            if(lockAcquired)
            {
                arbiter.releaseLock();
            }
        }
        message("GetSecureJtagNounce",false);
        return retVal;
    }

    @Override
    public void SecuredJtagHostResponse(byte[] HostResponde) throws RI4ControllerException {
        boolean lockAcquired = false;
        try
        {
            if(arbiter.acuireLock(devName, Integer.MAX_VALUE))
            {
                lockAcquired = true;
                message("SecuredJtagHostResponse", true);
                if(this.connectNextLevel != null)
                {
                    // The host response bytes are forwarded as given, with no check on their
                    // length or content.
                    connectNextLevel.SecuredJtagHostResponse(HostResponde);
                }
            }
        }
        finally
        {
            if(lockAcquired)
            {
                arbiter.releaseLock();
            }
        }
        message("SecuredJtagHostResponse", false);
    }

    
    @Override
    public void setNextLevelProvider(ControllerStackProvider nextLevel) throws IllegalArgumentException
    {
        // Null is accepted and clears connectNextLevel; a non-null provider that does not
        // implement RI4ConnectInterface is rejected before any field changes.
        if(nextLevel != null && !(nextLevel instanceof RI4ConnectInterface) )
        {
           throw new IllegalArgumentException();
        }
        else
        {
            // The cast cannot fail here because the check above has already ruled out incompatible
            // non-null providers.
            this.connectNextLevel= (RI4ConnectInterface) nextLevel;
        }
        // The base class is updated only after the type check passes, so a rejected provider
        // leaves both this class and the base unchanged.
        super.setNextLevelProvider(nextLevel);
    }
    
    
    
}
