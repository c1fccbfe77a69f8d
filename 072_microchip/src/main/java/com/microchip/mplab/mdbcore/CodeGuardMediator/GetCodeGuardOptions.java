/*
 * Supplies the segment-programming option to an options framework. After setRuntimeProperties
 * fetches the CodeGuard mediator from the session lookup, getOptions builds one enumerated option
 * whose choices depend on which segments the device has. Without a mediator the returned list is
 * empty.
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

   public GetCodeGuardOptions()
   {
   }

   /**
    * Casts the Properties to RuntimeProperties, so any other Properties type fails with
    * ClassCastException; CGMed stays null if the lookup finds no mediator.
    */
   public void setRuntimeProperties(Properties prop) {
       CGMed = ((RuntimeProperties)prop).getSession().getLookup().lookup(CodeGuardMediatorInterface.class);
   }

   public List<Option> getOptions() {
       List<Option> RetList = new ArrayList<Option>();
       ResourceBundle Bundle = ResourceBundle.getBundle("com/microchip/mplab/mdbcore/CodeGuardMediator/Bundle");
       // The stored property setting wins when non-empty; otherwise full-chip programming is
       // preselected.
       String Default = CodeGuardMediatorInterface.CGM_FULL_CHIP;

       if( (CGMed!=null) ) {
           if (!CGMed.GetPropertySetting().isEmpty()) {
               Default = CGMed.GetPropertySetting();
           }

           // Labels come from the package Bundle; a missing key throws MissingResourceException.
           EnumOption eOpt = new EnumOption(Bundle.getString("SEGMENT_PROGRAMMING_ID"), Bundle.getString("SEGMENT_PROGRAMMING"), "", "0", Default, "", true, false);          
           // Full chip is offered first and General last whenever a mediator exists; secure and
           // config segments each insert two entries between them.
           eOpt.addSelection(new EnumOption.Selection(CodeGuardMediatorInterface.CGM_FULL_CHIP, CodeGuardMediatorInterface.CGM_FULL_CHIP, Bundle.getString("FULL_CHIP"), "")); 
           
           if( CGMed.HasSecureSegment() ) {
              eOpt.addSelection(new EnumOption.Selection(CodeGuardMediatorInterface.CGM_SP_ALL, CodeGuardMediatorInterface.CGM_SP_ALL, Bundle.getString("ALL"), "")); 
              eOpt.addSelection(new EnumOption.Selection(CodeGuardMediatorInterface.CGM_SP_SEC_GEN, CodeGuardMediatorInterface.CGM_SP_SEC_GEN, Bundle.getString("SECURE_GENERAL"), "")); 
           }
           if( CGMed.HasConfigSegment() ) {
              eOpt.addSelection(new EnumOption.Selection(CodeGuardMediatorInterface.CGM_SP_ALL, CodeGuardMediatorInterface.CGM_SP_ALL, Bundle.getString("CONFIG_ALL"), "")); 
              eOpt.addSelection(new EnumOption.Selection(CodeGuardMediatorInterface.CGM_SP_SEC_GEN, CodeGuardMediatorInterface.CGM_SP_SEC_GEN, Bundle.getString("BOOT_AND_GENERAL"), "")); 
           }
           eOpt.addSelection(new EnumOption.Selection(CodeGuardMediatorInterface.CGM_SP_GENERAL, CodeGuardMediatorInterface.CGM_SP_GENERAL, Bundle.getString("GENERAL"), "")); 
 
           RetList.add(eOpt);
           
       }
       
       return RetList;
   }


   
   protected CodeGuardMediatorInterface CGMed=null;
}
