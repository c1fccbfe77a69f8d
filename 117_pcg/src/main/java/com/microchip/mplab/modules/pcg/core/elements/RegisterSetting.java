package com.microchip.mplab.modules.pcg.core.elements;

/**
 * RegisterSetting is a class defining the names of the register and the settings it contains.
 */
public class RegisterSetting {
    /**
     * Used as a map key in ReloadedInitializer; equals and hashCode are not overridden, so lookups
     * need the same instance.
     */
    protected String register;
    protected String setting;

    public RegisterSetting(final String register, final String setting) {
        this.register = register;
        this.setting = setting;
    }

    public String getRegister() {
        return this.register;
    }

    public void setRegister(final String register) {
        this.register = register;
    }

    public String getSetting() {
        return setting;
    }

    public void setSetting(final String setting) {
        this.setting = setting;
    }
}
