package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

/**
 * Every flag starts out false except toggleVppDuringStartPowerTrain. The voltage is 0.0 until
 * setVoltage is called.
 */
public class PowerInfo {
    private boolean shotDownSystem=false;
    private boolean isToolPower=false;
    private float voltage;
    private boolean useVppFirst;
    private boolean useLowVoltageProgramming;
    private boolean useMaintainActivePower;
    private boolean toggleVppDuringStartPowerTrain=true; // Defaults to true; only under certain conditions does this need to be controlled
   
	public boolean getToggleVppDuringStartPowerTrain() {
		return toggleVppDuringStartPowerTrain;
		}

	public void setToggleVppDuringStartPowerTrain(boolean ToggleVpp) {
		this.toggleVppDuringStartPowerTrain = ToggleVpp;
		}

	  /**
     * Returns the flag that describes the current targets VCC/VPP pin layout
     * @return boolean (true) indicates that VPP needs to be raised before applying VCC for normal programming
     */
    public boolean isUseVppFirst() {
        return useVppFirst;
    }
    /**
     * 
     * @param useVppFirst boolean (true) indicates that VPP needs to be raised before applying VCC for normal programming<br/> A (false) on the other hand means VCC comes up before VPP.
     */
    public void setUseVppFirst(boolean useVppFirst) {
        this.useVppFirst = useVppFirst;
    }
    
    /**
     * Returns the boolean that indicates the target needs to be entered into LVP mode for communications.
     * @return boolean (true) for parts requiring a LVP mode switch. 
     */
    public boolean isUseLowVoltageProgramming() {
        return useLowVoltageProgramming;
    }

    /**
     * Use this setting to control target voltage pin configuration or target communications mode handling
     * @param useLowVoltageProgramming boolean (true) for parts requiring a LVP mode switch. 
     */
    public void setUseLowVoltageProgramming(boolean useLowVoltageProgramming) {
        this.useLowVoltageProgramming = useLowVoltageProgramming;
    }
    
    
    /**
     * Describes whether the voltage to the target is applied by the tool
     * @return true if the tool powers the target
     */
    public boolean isIsToolPower() {
        return isToolPower;
    }

    public void setIsToolPower(boolean IsToolPower) {
        this.isToolPower = IsToolPower;
    }

  /**
     * The Current target voltage
     * @return float object VCC Voltage desired/applied for the target
     */
    public float getVoltage() {
        return voltage;
    }
    /**
     * Tell the background program how much voltage to take in Volts. (e.g 1.8, 2.5, 5.0, 3.3)
     * @param Voltage Volatage to use on the target regardless of whether the voltage will be from tool or external regulator
     */
    public void setVoltage(float Voltage) {
        this.voltage = Voltage;
    }

    public boolean isShotDownSystem() {
        return shotDownSystem;
    }

    public void setShotDownSystem(boolean shotDownSystem) {
        this.shotDownSystem = shotDownSystem;
    }

    /**
     * This is held only as a flag here; what it does depends on the code that reads it.
     */
    public void setMaintainActivePower(boolean useMaintainActivePower)
    {
        this.useMaintainActivePower = useMaintainActivePower;
    }

    
    public boolean getMaintainActivePower()
    {
        return this.useMaintainActivePower;
    }
    

}
