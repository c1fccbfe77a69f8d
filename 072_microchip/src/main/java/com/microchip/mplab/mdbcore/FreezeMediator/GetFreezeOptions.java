package com.microchip.mplab.mdbcore.FreezeMediator;

import com.microchip.crownking.opt.BooleanOption;
import com.microchip.crownking.opt.Option;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * <p>
 * Implementation of options provider for reading freeze states from the
 * embedded peripherals of a specific device.
 * </p>
 *
 */
public class GetFreezeOptions implements Option.Provider {

    /**
     * Set the runtime properties
     *
     * @param props runtime properties to access
     */
    @Override
    public void setRuntimeProperties(Properties props) {
        // The cast assumes the provider is always given a RuntimeProperties instance; any other
        // Properties throws ClassCastException.
        FrzMed = ((RuntimeProperties) (Object) props).getSession().getLookup().lookup(FreezeMediatorInterface.class);
    }

    /**
     * The options to be shown in the standard MPLAB X option panels. These are
     * BooleanOptions with a CheckBox input.
     *
     * @return List of option set and option value objects
     */
    @Override
    public List<Option> getOptions() {
        List<Option> RetList = new ArrayList<Option>();
        ArrayList<FreezeData> FD = null;
        BooleanOption FrzOption = null;
        String DescStr = null;
        // With no mediator or no freeze bits, an empty list is returned rather than null.
        if (FrzMed != null && (FD = FrzMed.GetFreezeList()) != null) {
            RetList = new ArrayList<Option>(FD.size());
            for (FreezeData F : FD) {
                // The description is used as the option name, and HandleOptions later matches
                // property names to FreezeData descriptions, so the two must stay identical.
                FrzOption = new BooleanOption(F.Description, F.Description, F.Description, F.GetIsFrozen(), "", "");
                if (F.GetSupportLevel() == FreezeMediatorInterface.SupportLevel.AlwaysFreeze
                        || F.GetSupportLevel() == FreezeMediatorInterface.SupportLevel.NeverFreeze) {
                    // Locked bits show as unchangeable because their state is forced regardless of
                    // user input.
                    FrzOption.grayReset(true);
                }
                if ((DescStr = F.GetInfoString()) != null) {
                    FrzOption.setDesc(DescStr);
                }
                RetList.add(FrzOption);
            }
        }
        return RetList;
    }
    /**
     * freeze mediator of the session
     */
    protected FreezeMediatorInterface FrzMed = null;

}
