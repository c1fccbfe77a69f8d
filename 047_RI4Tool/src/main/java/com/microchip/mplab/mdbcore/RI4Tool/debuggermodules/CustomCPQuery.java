package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointQuery;

//This is used to query for certain Control Points
class CustomCPQuery implements ControlPointQuery{
    //This is used to indicate which inner query to use on the control point
    protected QueryFilterType Type = QueryFilterType.EmulSlot;
    //Only used when EmulSlot is set
    protected int SlotNumber = 0;

    /**
     * Returns true when the control point matches the type selected in Type; any type not listed
     * never matches.
     */
    @Override
    public boolean filter(ControlPoint cp){
        switch(Type){
            case EmulSlot:{
                // Only this case uses SlotNumber.
                return (cp.getEmulationSlot() == SlotNumber);
            }
            case Watchdog:{
                return cp.getBreakOnWatchdog();
            }
            case ResetInst:{
                return cp.getBreakOnReset();
            }
            case MCLRReset:{
                return cp.getBreakOnMCLRReset();
            }
            case Wakeup:{
                return cp.getBreakOnWakeup();
            }
            case Stack:{
                return cp.getBreakOnStack();
            }
            case Sleep:{
                return cp.getBreakOnSleep();
            }
            case TriggerIn:{
                return cp.getBreakOnTriggerIn();
            }
            case ExecOutOfBounds:{
                return cp.getBreakOnExecutionOutOfBounds();
            }
            default:
                return false;
        }
    }

}
