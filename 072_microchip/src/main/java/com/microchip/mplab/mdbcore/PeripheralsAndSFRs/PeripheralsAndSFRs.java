package com.microchip.mplab.mdbcore.PeripheralsAndSFRs;

import java.util.ArrayList;

/*
 * Provides the peripherals of a device together with the SFRs that belong to each of them.
 */
public interface PeripheralsAndSFRs {

    /**
     * One peripheral name with the SFR names that belong to it.
     */
    public interface PerAndSFRs {
        public String getPeripheralName();
        public ArrayList<String> getSFRs();

    }
    public ArrayList<PerAndSFRs> getPeripheralsAndSFRs();
}
