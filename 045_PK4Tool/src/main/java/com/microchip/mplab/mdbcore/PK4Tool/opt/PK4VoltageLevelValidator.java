package com.microchip.mplab.mdbcore.PK4Tool.opt;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.RI4Tool.opt.RI4VoltageLevelValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PK4 specific voltage level validation
 */
public class PK4VoltageLevelValidator extends RI4VoltageLevelValidator {

    /** Min tool voltage before PCB6 rev */
    public static final float MIN_VOLTAGE_BEFORE_PCB6 = 2.3f;
    /** Min tool voltage on or after PCB6 rev */
    public static final float MIN_VOLTAGE_ON_OR_AFTER_PCB6 = 1.8f;
    /** Max target voltage */
    public static final float MAX_VOLTAGE = 5.0f;

    /** Get minimum tool voltage per hardware revision */
    public static float minVoltage(final int pcbId) {
        // Boards before revision 6 cannot drive below 2.3 V.
        if (pcbId < 6) {
            return MIN_VOLTAGE_BEFORE_PCB6;
        }
        return MIN_VOLTAGE_ON_OR_AFTER_PCB6;
    }

    /** Min and max target voltages for the current device */
    @Override
    protected ArrayList<Float> getMinAndMaxVdd() {
        return new ArrayList<Float>(getMinAndMaxVdd(info.getPic()));
    }

    /** Get min and max target voltages per PIC and tool specs */
    public static List<Float> getMinAndMaxVdd(final xPIC pic) {
        // Always uses the 1.8 V floor, whatever the board revision; callers that know pcbId should
        // use the three-argument form with minVoltage.
        return getMinAndMaxVdd(pic, MIN_VOLTAGE_ON_OR_AFTER_PCB6, MAX_VOLTAGE);
    }

    /** Get min and max target voltages per PIC and tool specs */
    public static List<Float> getMinAndMaxVdd(final xPIC pic, final float min, final float max) {
        // Clamps the device range to the tool range; a device spec of 1.65 to 5.5 V gives [1.8,
        // 5.0].
        return Arrays.asList(
            Math.max(pic.getPower().getVddMinVoltage(), min),
            Math.min(pic.getPower().getVddMaxVoltage(), max));
    }

}
