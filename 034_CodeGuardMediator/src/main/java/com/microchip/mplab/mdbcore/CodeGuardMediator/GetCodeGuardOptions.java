/*
 * Offers one enumerated option that chooses between full-chip and segment programming for the
 * code-guard mediator found in the session lookup. setRuntimeProperties must run before
 * getOptions, because getOptions returns an empty list while the mediator field is still null. The
 * option's default is the mediator's stored property setting, or full-chip programming when that
 * setting is empty.
 */
package com.microchip.mplab.mdbcore.CodeGuardMediator;

import com.microchip.crownking.opt.EnumOption;
import com.microchip.crownking.opt.Option;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

public class GetCodeGuardOptions implements Option.Provider {
    
    /**
     * The cast assumes the supplied Properties is a RuntimeProperties; if the lookup yields null,
     * no option is offered later.
     */
    public void setRuntimeProperties(Properties runtimeProperties)
    {
        CGMed = ((RuntimeProperties)runtimeProperties).getSession().getLookup().lookup(CodeGuardMediatorInterface.class);
    }

    public List<Option> getOptions() {
        List<Option> RetList = new ArrayList();

        ResourceBundle Bundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/CodeGuardMediator/Bundle");

        String Default = "FullChipProgramming";

        if (CGMed != null) {
            // A non-empty stored setting such as "SegmentProgrammingGeneral" replaces the
            // full-chip default as the preselected value.
            if (!CGMed.GetPropertySetting().isEmpty())
            {
                Default = CGMed.GetPropertySetting();
            }

            EnumOption eOpt = new EnumOption(Bundle.getString("SEGMENT_PROGRAMMING_ID"),
                    Bundle.getString("SEGMENT_PROGRAMMING"),
                    "",
                    "0",
                    Default,
                    "",
                    true, false);

            // Each selection uses one string as both identifier and value, so a default matches a
            // selection only when it equals one of these four strings.
            eOpt.addSelection(new EnumOption.Selection(
                    "FullChipProgramming",
                    "FullChipProgramming",
                    Bundle.getString("FULL_CHIP"),
                    ""));

            eOpt.addSelection(new EnumOption.Selection(
                    "SegmentProgrammingAll",
                    "SegmentProgrammingAll",
                    Bundle.getString("ALL"),
                    ""));

            eOpt.addSelection(new EnumOption.Selection(
                    "SegmentProgrammingSecureAndGeneral",
                    "SegmentProgrammingSecureAndGeneral",
                    Bundle.getString("SECURE_GENERAL"),
                    ""));

            eOpt.addSelection(new EnumOption.Selection(
                    "SegmentProgrammingGeneral",
                    "SegmentProgrammingGeneral",
                    Bundle.getString("GENERAL"),
                    ""));

            RetList.add(eOpt);
        }

        return RetList;
    }

    protected CodeGuardMediatorInterface CGMed = null;
}
