package com.microchip.mplab.mdbcore.common.debug.constants;

import org.openide.util.NbBundle;
import org.openide.util.NbBundle.Messages;

/**
 * The IDETopComponentControlInfo class is used by various MDB Core classes to
 * obtain information used to identify and control various IDE TopComponents 
 * and UI elements.
 * 
 */
public abstract class IDETopComponentControlInfo {
  // The preferred ID of the IDE Dashboard TopComponent
  public static final String DASHBOARD_PREFERRED_ID="ProjectEnvironmentView";
  
  // The preferred ID of the IDE Kit Dashboard TopComponent
  public static final String KIT_WINDOW_PREFERRED_ID="XplainedTopComponent";
  
  // The event ID that will be used to identify the event that notifies
  // the Dashboard that an SWBP Status update is being returned to it.
  public static final String DASHBOARD_UPDATE_SWBP_STATUS_EVENT="updateSWBPStatus";
  
  // The preferred ID of the IDE Configuration Bits View TopComponent
  
  @Messages({"CTL_ConfigurationBitsView=Configuration Bits View"})
  public static final String CONFIGURATION_BITS_VIEW_PREFERRED_ID() {
    // Unlike the plain string constants above, this ID is looked up from the bundle at each call,
    // so it follows the localized "Configuration Bits View" text.
    return NbBundle.getMessage(IDETopComponentControlInfo.class,
        "CTL_ConfigurationBitsView");
  }
  
  // The preferred ID of the IDE OTP Configuration Bits View TopComponent
  
  @Messages({"CTL_OTPConfigurationBitsView=OTP Configuration Bits View"})
  public static final String OTP_CONFIGURATION_BITS_VIEW_PREFERRED_ID() {
    // Resolved from the bundle key declared by the @Messages annotation, so a translated bundle
    // changes the returned ID.
    return NbBundle.getMessage(IDETopComponentControlInfo.class,
        "CTL_OTPConfigurationBitsView");
  }
  
  // The ID of the IDE Configuration Bits View Program Button.
  public static final String CONFIGURATION_BITS_PROGRAM_BUTTON_ID() {
    // This one returns a fixed literal with no bundle lookup, so it stays the same under every
    // locale.
    return "Program_Configuration_Bits";
  }
  
  
  
  

  // The preferred ID of the IDE Execution Memory View TopComponent
  
  @Messages({"CTL_ExecutionMemoryView=Execution Memory View"})
  public static final String EXECUTION_MEMORY_VIEW_PREFERRED_ID() {
    // Bundle lookup, so the returned ID is the localized title text and not a fixed constant.
    return NbBundle.getMessage(IDETopComponentControlInfo.class,
        "CTL_ExecutionMemoryView");
  }
  
  
  // The preferred ID of the IDE Program Memory View TopComponent
  
  @Messages({"CTL_ProgramMemoryView=Program Memory View"})
  public static final String PROGRAM_MEMORY_VIEW_PREFERRED_ID() {
    return NbBundle.getMessage(IDETopComponentControlInfo.class,
        "CTL_ProgramMemoryView");
  }


}
