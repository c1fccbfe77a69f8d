/*
 * Extends the default module model with two public integer settings, a ticker factor and a
 * prescaler, each with a getter and setter.
 */
package com.microchip.mplab.modules.mcc.modules.hlt.v2;

import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

public class Hltv2DefaultConfigurationModel extends DefaultModuleModel {

    public int tickerFactor;
    /**
     * Defaults to one, while the constructor sets the ticker factor to zero.
     */
    public int prescaler = 1;
    
    public Hltv2DefaultConfigurationModel(String group, String identifier) {
        super(group, identifier);
        tickerFactor = 0;
    }

    /**
     * Returns the value as decimal text, so 25 gives "25", unlike the prescaler getter, which
     * returns an int.
     */
    public String getTickerFactor() {
        return Integer.toString(tickerFactor);
    }

    public void setTickerFactor(int tickerFactor) {
        this.tickerFactor = tickerFactor;
    }

    public int getPrescaler() {
        return prescaler;
    }

    public void setPrescaler(int prescaler) {
        this.prescaler = prescaler;
    }
}
