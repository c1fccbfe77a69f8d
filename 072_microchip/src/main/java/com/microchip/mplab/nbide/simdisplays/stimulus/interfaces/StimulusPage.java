/*
 * Declares what a stimulus page offers: setup and refresh from a StimulusController, clearing and
 * a data check, tab enabling, and saving or loading its setup as text.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.interfaces;

import com.microchip.mplab.nbide.simdisplays.stimulus.StimulusController;

import java.io.BufferedReader;

public interface StimulusPage {
    void init(StimulusController stimCtrl);
    void update(StimulusController stimCtrl);

    void clearAllContents();
    boolean hasData();

    void setTabEnabled(boolean bEnable);

    void saveSetup(StringBuilder sb);
    void loadSetup(BufferedReader readIn, String headerLine);
}
