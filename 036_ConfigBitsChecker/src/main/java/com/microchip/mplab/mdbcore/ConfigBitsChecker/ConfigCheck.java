/*
 * Describes one configuration-bit check as plain public fields: the address and mask of a setting,
 * the value wanted under that mask, a message, an optional linked check and flags for how the user
 * is asked. Each constructor sets a longer prefix of these and leaves the rest at the defaults
 * declared at the end of the class. Copy rebuilds an instance through the widest constructor.
 */
package com.microchip.mplab.mdbcore.ConfigBitsChecker;

public class ConfigCheck {

    /**
     * Leaves Dependent null, UserResponse and ChangeConfigs true, CanContinue false and GoodValue
     * at Long.MAX_VALUE.
     */
    public ConfigCheck(long Address, long Mask, long DesiredValue, String DisplayMessage) {
        Addr   = Address;
        this.Mask = Mask;
        SetValue= DesiredValue;
        Message = DisplayMessage;
    }
    
    public ConfigCheck(long Address, long Mask, long DesiredValue, String DisplayMessage, long GoodVal) {
        Addr   = Address;
        this.Mask = Mask;
        SetValue= DesiredValue;
        Message = DisplayMessage;
        GoodValue = GoodVal;
    }
       
    public ConfigCheck(long Address, long Mask, long DesiredValue, String DisplayMessage, ConfigCheck Dependent) {
        Addr   = Address;
        this.Mask = Mask;
        SetValue= DesiredValue;
        Message = DisplayMessage;
        this.Dependent = Dependent;
    }

    public ConfigCheck(long Address, long Mask, long DesiredValue, String DisplayMessage, ConfigCheck Dependent, boolean UserResponse) {
        Addr   = Address;
        this.Mask = Mask;
        SetValue= DesiredValue;
        Message = DisplayMessage;
        this.Dependent = Dependent;        
        this.UserResponse = UserResponse;
    }
    
    public ConfigCheck(long Address, long Mask, long DesiredValue, String DisplayMessage, ConfigCheck Dependent, boolean UserResponse, boolean ChangeSettings) {
        Addr   = Address;
        this.Mask = Mask;
        SetValue= DesiredValue;
        Message = DisplayMessage;
        this.Dependent = Dependent;
        this.UserResponse = UserResponse;
        ChangeConfigs = ChangeSettings;
    }    
    
    public ConfigCheck(long Address, long Mask, long DesiredValue, String DisplayMessage, ConfigCheck Dependent, boolean UserResponse, boolean ChangeSettings, boolean CanContinue) {
        Addr   = Address;
        this.Mask = Mask;
        SetValue= DesiredValue;
        Message = DisplayMessage;
        this.Dependent = Dependent;
        this.UserResponse = UserResponse;
        this.ChangeConfigs = ChangeSettings;
        this.CanContinue = CanContinue;
    }
    
    
    
    
    // it's not obvious how I get this copied right unless I do this.
    public ConfigCheck Copy() {
        // The copy is shallow: Dependent refers to the same ConfigCheck object as the source, not
        // to a duplicate.
        ConfigCheck RetVal = new ConfigCheck(  this.Addr,   this.Mask, this.SetValue, Message, Dependent, UserResponse, ChangeConfigs, CanContinue);
        // GoodValue and onChip have no parameter in the widest constructor, so they are assigned
        // after construction.
        RetVal.GoodValue = this.GoodValue;
        RetVal.onChip = this.onChip;
        return RetVal;
    }

    public ConfigCheck Dependent=null;
    public boolean UserResponse=true;
    public long	Mask, Addr, SetValue;        
    /**
     * Stays Long.MAX_VALUE unless the GoodVal constructor or a direct assignment gives it a value.
     */
    public long GoodValue=Long.MAX_VALUE;
    public String Message;
    public boolean ChangeConfigs=true;
    public boolean CanContinue=false;  // default answer from usr is to not continue
    public boolean opposite=false;
    public boolean onChip=false;

}
