/*
 * Extends the PIC32MZ family so code protection is never reported permanent, and named registers
 * resolve through a table wrapped around the inherited RI4MZNmmrs.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.mplab.mdbcore.RI4Tool.RI4ChicagolandNMMRs;
import com.microchip.mplab.mdbcore.RI4Tool.utils.NameRegInfo;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

public class RI4ChicagolandFamily extends RI4PIC32MZFamily{

    /**
     * Field initialisers run after super() returns, so RI4MZNmmrs already holds whatever the
     * superclass set.
     */
    RI4ChicagolandNMMRs ChicagoNMMRs = new RI4ChicagolandNMMRs(RI4MZNmmrs);


    public RI4ChicagolandFamily() throws RIExceptions{
        super();
    }

    @Override
    public boolean CPIsPermanent(String DeviceName, String RevId) {
        return false;

    }

    @Override
    public NameRegInfo GetNamedRegisterInfo(long Address){
        return ChicagoNMMRs.GetFieldName(Address);
    }
}
