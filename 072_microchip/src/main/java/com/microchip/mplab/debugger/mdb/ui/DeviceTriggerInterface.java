/*
 * Declares the contract between a device trigger panel and the debugger core. It covers get and
 * set operations for trigger-in and trigger-out polarity and for several on/off trigger options,
 * plus a hook for an action listener and an initialisation call.
 */
package com.microchip.mplab.debugger.mdb.ui;

import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerController;

import java.awt.event.ActionListener;

/**
 *
 * This interface mediates between the device trigger UI
 * and the Mdb Core.
 *
 * Has getter and setter methods
 *
 */
public interface DeviceTriggerInterface
{
    //getters

    public DeviceTriggerController.TriggerPolarity GetTriggerOutPolarity();
    public DeviceTriggerController.TriggerPolarity GetTriggerInPolarity();
    /**
     * Getters return boxed Boolean while setters take primitive boolean, so a caller that unboxes
     * a getter result must allow for a null return.
     */
    public Boolean GetIsSlewRateOn();
    public Boolean GetIsOneShotOn();
    public Boolean GetIsNoiseReductionFilterOn();
    public Boolean GetTriggerOutForce();
    public Boolean GetTriggerTrace();

    //setters

    public void SetTriggerOutPolarity(DeviceTriggerController.TriggerPolarity aPolarity);
    public void SetTriggerInPolarity(DeviceTriggerController.TriggerPolarity aPolarity);
    public void SetSlewRate(boolean set);
    public void SetOneShot(boolean set);
    public void SetNoiseReductionFilter(boolean set);
    public void SetActionListener(ActionListener listener);
    public void SetTriggerOutForce(boolean set);
    public void SetTriggerTrace(boolean set);
    
    public void Init();
}
