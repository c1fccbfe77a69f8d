/*
 * Runs the configuration mode of one DAC module. Its initializers live in a DefaultModuleModel,
 * and enableMode builds the Swing viewer from them. Viewer events update the selected initializer
 * and, as needed, request or release the output pin, the VREF+ and VREF- reference pins and the
 * FVR module. The manager's pin callbacks keep the outputPin, posVref and negVref fields in step
 * with pins assigned elsewhere. The codeGenerated flag puts the module back on the generate list
 * when a setting changes after a successful generation. enableMode must run before any viewer
 * event is handled, because it creates the viewer that every display refresh writes to.
 */
package com.microchip.mplab.modules.mcc.modules.dac.v31.dac;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Iterator;

public class Dacv31DacMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {

  // settings
  public static final String DAC_ENABLE = "DACEN";
  public static final String REFERENCE_POSITIVE = "pos_ref";
  public static final String REFERENCE_NEGATIVE = "neg_ref";
  /**
   * These aliases are also the property names of the viewer's setting events, so viewerSetting
   * compares the event property directly against them.
   */
  public static final String PIN_OUTPUT = "DACOE";
  public static final String SOURCE_POSITIVE = "DACPSS";
  public static final String SOURCE_NEGATIVE = "DACNSS";
  public static final String DAC_OUTPUT_FORMAT = "DACFM";

  // setting options
  public static final String LEFT_JUSTIFIED = "left justified";
  public static final String RIGHT_JUSTIFIED = "right justified";
  /**
   * Options are matched with contains, so any positive source whose text includes FVR, such as
   * FVR_buf2, counts as an FVR source.
   */
  public static final String REFERENCE_POSITIVE_FVR = "FVR";

  // alert types
  private static final int ALERT_ID_NO_PIN_1 = 0;
  private static final int ALERT_ID_NO_PIN_2 = 1;
  /**
   * Ids for reportAlert and removeAlert; a later removeAlert with the same id clears that alert,
   * and id 0 belongs to the output pin.
   */
  public static final int ALERT_NO_VREF_P_ID = 2;
  public static final String ALERT_NO_VREF_P_MESSAGE = "DAC needs the Vref+ pin";
  public static final int ALERT_NO_VREF_N_ID = 3;
  public static final String ALERT_NO_VREF_N_MESSAGE = "DAC needs the Vref- pin";

  // reference pin names
  public static final String DAC_POS_REF = "VREF+";
  /**
   * These names serve as pin function names for requestPin and as option values of the source
   * settings, which the code compares with equals.
   */
  public static final String DAC_NEG_REF = "VREF-";

  // viewer
  private Dacv31DacModeViewer viewer; // this is the UI of the module
  // data
  private DefaultModuleModel model;

  /**
   * True from codeGenerationSuccessful until the next viewer change that is not an initializer
   * switch; while it is true the module is off the generate list.
   */
  private boolean codeGenerated;

  // other
  Pin outputPin; // the dacout pin
  /**
   * Null when no pin is held; set by pinAllocated or a requestPin call, and cleared on
   * deallocation or release.
   */
  private Pin posVref;
  private Pin negVref;

  /**
   * The model's instance id is the module name with its letters stripped, e.g. DAC1 gives "1".
   */
  public Dacv31DacMode(Module moduleBase) {
    super(moduleBase, "");
    model = new DefaultModuleModel("DAC", getModuleName().replaceAll("[aA-zZ]", ""));
  }

  /**
   * Reference pins are recognised by the external-reference flag plus a + or - in the function
   * name, and they are checked before the output pin, which is matched by module name plus OUT1,
   * e.g. DAC1OUT1. Always returns null.
   */
  @Override
  public String pinAllocated(Pin pin) {
    String name = pin.getFunctionName();
    String pinName = getModuleName() + "OUT1";// use the dac name

    if (pin.isExternalReference() && name.contains("+")) {
      setAnalogPin(pin, name);
      posVref = pin;
    } else if (pin.isExternalReference() && name.contains("-")) {
      setAnalogPin(pin, name);
      negVref = pin;
    } else if (pin.isAlso(pinName)) {
      removeAlert(ALERT_ID_NO_PIN_1);
      outputPin = pin;
      setDACOUTPin(pinName, pin);
    }
    return null;
  }

  @Override
  public void pinDeallocated(Pin pin) {
    String name = pin.getFunctionName();
    String pinName = getModuleName() + "OUT1";

    // Compared by identity. Losing the output pin while any initializer still enables DACOE raises
    // alert 0, whereas losing a reference pin only clears its field.
    if (outputPin == pin) {
      boolean uses = model.anyInitializerUsesByAlias(PIN_OUTPUT, "enabled");
      if (uses) {
        reportAlert(ALERT_ID_NO_PIN_1, pinName + " pin is not allocated");
      }
      outputPin = null;
    } else if (pin.isExternalReference() && name.contains("+")) {
      posVref = null;
    } else if (pin.isExternalReference() && name.contains("-")) {
      negVref = null;
    }
  }

  // sets up the settings for an initializer based on the default settings
  private Initializer addNewInitializer(String name) {
    ModuleData moduleData = super.getModuleData();
    Initializer initializer = model.addNewInitializer(moduleData, name);
    // New initializers start with the DAC enabled, on top of whatever model.addNewInitializer
    // sets.
    initializer.setOptionByAlias(DAC_ENABLE, "enabled");
    return initializer;
  }

  /**
   * Needs a non-null viewer, so it is only valid after enableMode has built one.
   */
  private void displayCurrentInitializerSettings() {
    int selectedInitializerIndex = model.getSelectedInitializerIndex();
    Initializer initializer = model.getSelectedInitializer();
    ModuleData data = super.getModuleData();

    String dacoe = null;
    dacoe = initializer.getOptionByAlias(PIN_OUTPUT);

    viewer.displayCurrentInitializerSettings(selectedInitializerIndex,
                                             initializer.getOptionByAlias(DAC_ENABLE),
                                             dacoe,
                                             initializer.getOptionByAlias(SOURCE_POSITIVE),
                                             initializer.getOptionByAlias(SOURCE_NEGATIVE),
                                             initializer.getOptionByAlias(DAC_OUTPUT_FORMAT));
  }

  @Override
  public ModeContainer getViewer() {
    return viewer;
  }

  /**
   * Ensures at least one initializer exists, then builds a fresh viewer. It brings pins in line
   * with what any initializer uses: the output pin when any initializer enables DACOE, and each
   * reference pin when any selects VREF+ or VREF- and none is held yet. A pin that cannot be
   * obtained becomes an alert rather than an error.
   */
  @Override
  public void enableMode() {
    ModuleData data = super.getModuleData();

    if (model.getInitializers().isEmpty()) {
      addNewInitializer("Initialize"); // this sets up the settings for this new initializer based on the default settings
    }

    String outName = null;
    // outName stays null when the device has no DACOE setting.
    if (data.containsSettingByAlias(PIN_OUTPUT)) {// This DAC does not always have outputs
      outName = getModuleName() + "OUT1";
    }

    // Selection is reset to the first initializer so the new viewer opens on it.
    model.setSelectedInitializer(0);
    viewer = new Dacv31DacModeViewer(model.getInitializers(),
                                     data.getSettingByAlias(SOURCE_POSITIVE),
                                     data.getSettingByAlias(SOURCE_NEGATIVE),
                                     data.containsSettingByAlias(DAC_OUTPUT_FORMAT),
                                     outName);
    viewer.setName(getModuleName());
    viewer.addViewerListener(this);

    // check for pins
    if (model.anyInitializerUsesByAlias(PIN_OUTPUT, "enabled")) {
      outputPin = handlePin(outputPin, outName, true, PIN_OUTPUT, ALERT_ID_NO_PIN_1);
    }
    // The setting-presence check comes first, so devices without a positive source setting are
    // never queried for it.
    if (data.containsSettingByAlias(SOURCE_POSITIVE)
            && model.anyInitializerUsesByAlias(SOURCE_POSITIVE, DAC_POS_REF)
            && posVref == null) {
      posVref = PCGManager.getManager().requestPin(DAC_POS_REF, this.moduleBase);
      if (posVref != null) {
        setAnalogPin(posVref, DAC_POS_REF);
      } else {
        reportAlert(ALERT_NO_VREF_P_ID, ALERT_NO_VREF_P_MESSAGE);
      }
    }
    if (data.containsSettingByAlias(SOURCE_NEGATIVE)
            && model.anyInitializerUsesByAlias(SOURCE_NEGATIVE, DAC_NEG_REF)
            && negVref == null) {
      negVref = PCGManager.getManager().requestPin(DAC_NEG_REF, this.moduleBase);
      if (negVref != null) {
        setAnalogPin(negVref, DAC_NEG_REF);
      } else {
        reportAlert(ALERT_NO_VREF_N_ID, ALERT_NO_VREF_N_MESSAGE);
      }
    }

    displayCurrentInitializerSettings();
  }

  /* registers for PCG events, flags for code gen and requests focus */
  @Override
  public void additionalActions() {
    PCGManager.getManager().addPCGListener(this);
    addToGenerateList();
    needsFocus();
  }

  /* closes up the viewer/clean up */
  @Override
  public void cleanUp() {
    PCGManager.getManager().removePCGListener(this);
    removeFromGenerateList();
    removeAllInterrupts();
    // The null check lets cleanUp run even when no viewer was ever built.
    if (viewer != null) {
      viewer.removeViewerListener(this);
      viewer.cleanUp();
      viewer = null;
    }
    if (model != null) {
      model.cleanUp();
    }
  }

  /* returns the save data */
  @Override
  public SaveConfigurationData getSaveConfiguration() {
    // Saves every initializer plus a pin save property of auto.
    SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
    retVal.setSaveProperty("mcc.save.pin", "auto");
    return retVal;
  }

  @Override
  public void codeGenerationSuccessful() {
    // Leaving the generate list with the flag set means the next setting change in viewerChanged
    // re-adds the module.
    removeFromGenerateList();
    codeGenerated = true;
  }

  @Override
  public void codeGenerationFailed() {
    // A failed generation keeps the module listed for the next run.
    addToGenerateList();
    codeGenerated = false;
  }

  @Override
  public ModuleConfigurationModel getDataModel() {
    return model;
  }

  /* restores the initializers from the reloaded data */
  @Override
  public String reloadConfiguration(ReloadModuleData data) {
    ModuleData moduleData = super.getModuleData();
    Iterator<ReloadModuleData.ReloadedInitializer> reloadedInitializers = data.getInitializersIterator();
    while (reloadedInitializers.hasNext()) {
      ReloadModuleData.ReloadedInitializer reloadedInitializer = reloadedInitializers.next();
      // Reloaded initializers are appended to those already in the model, since nothing is cleared
      // first.
      model.addReloadedInitializer(moduleData, reloadedInitializer);
    }
    return null;
  }

  @Override
  public String getCTemplate() {
    return "/com/microchip/mplab/modules/mcc/modules/dac/v31/dac/templates/template_c.c";
  }

  @Override
  public String getHTemplate() {
    return "/com/microchip/mplab/modules/mcc/modules/dac/v31/dac/templates/template_h.h";
  }

  @Override
  public void pcgSettingChanged(PCGEvent evt) {
    // Do nothing
  }

  /**
   * Dispatches on event type: "action" for initializer list edits and "setting" for option
   * changes; other types only refresh the display. Any property except initializerChanged marks
   * the code stale. For example, toggling DACOE after a successful generation clears codeGenerated
   * and re-adds the module. The refresh comes last so the viewer shows the model after the change.
   */
  @Override
  public void viewerChanged(ViewerEvent ve) {
    String property = ve.getProperty().toString();
    String type = ve.getType();

    if (type.equals("action")) {
      viewerAction(ve);
    } else if (type.equals("setting")) {
      viewerSetting(ve);
    }

    if (codeGenerated && !property.equals("initializerChanged")) {
      codeGenerated = false;
      addToGenerateList();
    }

    displayCurrentInitializerSettings();
  }

  /**
   * Handles edits to the initializer list. For removeInit it first frees whatever only the
   * selected initializer uses (the FVR module, the VREF+ pin, the VREF- pin) and removes the
   * initializer afterwards, because anyInitializerExceptSelectedUsesByAlias excludes the selection
   * that is about to go.
   */
  private void viewerAction(ViewerEvent ve) {
    String property = ve.getProperty().toString();

    if (property.equals("addInitializer")) {
      // The new name is derived from InitializeNew so it does not clash with existing initializer
      // names.
      addNewInitializer(Initializer.getInitializerUniqueName("InitializeNew", model.getInitializers()));
    } else if (property.equals("removeInit")) {
      String oldValue = model.getSelectedInitializer().getOptionByAlias(SOURCE_POSITIVE);

      if (oldValue.contains(REFERENCE_POSITIVE_FVR) && !model.anyInitializerExceptSelectedUsesByAlias(SOURCE_POSITIVE, oldValue)) {
        releaseModule("FVR", this);
      }

      Initializer selectedInitializer = model.getSelectedInitializer();
      oldValue = selectedInitializer.getOptionByAlias(SOURCE_POSITIVE);
      if (oldValue.equals(DAC_POS_REF)) {
        if (!model.anyInitializerExceptSelectedUsesByAlias(SOURCE_POSITIVE, oldValue)) {
          if (posVref != null) {
            PCGManager.getManager().releasePin(posVref);
            posVref = null;
          }
          removeAlert(ALERT_NO_VREF_P_ID);
        }
      } else if (oldValue.contains("FVR_buf2")) {
        if (!model.anyInitializerExceptSelectedUsesByAlias(SOURCE_POSITIVE, oldValue)) {
          super.releaseModule("FVR", this);
        }
      }

      // The negative source is read only when the device has that setting.
      if (super.getModuleData().containsSettingByAlias(SOURCE_NEGATIVE)) {
        oldValue = selectedInitializer.getOptionByAlias(SOURCE_NEGATIVE);
        if (oldValue.equals(DAC_NEG_REF)) {
          if (!model.anyInitializerExceptSelectedUsesByAlias(SOURCE_NEGATIVE, oldValue)) {
            if (negVref != null) {
              PCGManager.getManager().releasePin(negVref);
              negVref = null;
            }
            removeAlert(ALERT_NO_VREF_N_ID);
          }
        }
      }

      model.removeSelectedInitializer();
    } else if (property.equals("initializerChanged")) {
      // The value carries the new index as an Integer; the cast fails for any other type.
      int selectedInitializer = (Integer) ve.getValue();
      model.setSelectedInitializer(selectedInitializer);
    } else if (property.equals("initializerNameChanged")) {
      model.setSelectedInitializerName(ve.getValue().toString());
    } else if (property.equals("initializerComment")) {
      model.setSelectedInitializerComment(ve.getValue().toString());
    }
  }

  /**
   * Acts on pins and modules for the three source and output settings, then stores the new option
   * in the selected initializer for every setting. The old-value reads must come before that
   * store, because they rely on the selected initializer still holding its previous option.
   */
  private void viewerSetting(ViewerEvent ve) {
    String property = ve.getProperty();
    String option = ve.getValue().toString();

    if (property.equals(PIN_OUTPUT)) {
      ModuleData data = getModuleData();
      String pinName = getModuleName() + "OUT1";
      property = PIN_OUTPUT;
      // Alert id 0 here matches ALERT_ID_NO_PIN_1; enableMode uses the same id for this pin.
      outputPin = handlePin(outputPin, pinName, option.equals("enabled"), property, 0);
    } else if (property.equals(SOURCE_POSITIVE)) {
      // Handle FVR
      String value = ve.getValue().toString();
      String oldValue = model.getSelectedInitializer().getOptionByAlias(SOURCE_POSITIVE);

      // Releasing only when no other initializer uses VREF+ keeps a pin held while initializers
      // share it.
      if (oldValue.equals(DAC_POS_REF)) {
        if (!model.anyInitializerExceptSelectedUsesByAlias(SOURCE_POSITIVE, oldValue)) {
          if (posVref != null) {
            PCGManager.getManager().releasePin(posVref);
            posVref = null;
          }
          removeAlert(ALERT_NO_VREF_P_ID);
        }
      } else if (oldValue.contains(REFERENCE_POSITIVE_FVR)) {
        if (!model.anyInitializerExceptSelectedUsesByAlias(SOURCE_POSITIVE, "FVR")) {
          if (!model.anyInitializerExceptSelectedUsesByAlias(SOURCE_POSITIVE, "FVR")) {
            super.releaseModule("FVR", this);
          }
        }
      }
      // isUsingModule is asked with the option value, e.g. FVR_buf2, while requestModule always
      // asks for FVR.
      if (value.contains(REFERENCE_POSITIVE_FVR)) {
        if (!super.isUsingModule(value)) {
          requestModule("FVR", null, this);
        }
      } else if (value.equals(DAC_POS_REF)) {
        posVref = PCGManager.getManager().requestPin(DAC_POS_REF, moduleBase);
        // A failed request leaves posVref null and raises alert 2 instead of stopping the change.
        if (posVref != null) {
          setAnalogPin(posVref, DAC_POS_REF);
        } else {
          reportAlert(ALERT_NO_VREF_P_ID, ALERT_NO_VREF_P_MESSAGE);
        }
      }
    } else if (property.equals(SOURCE_NEGATIVE)) {
      String value = ve.getValue().toString();
      String oldValue = model.getSelectedInitializer().getOptionByAlias(SOURCE_NEGATIVE);

      if (oldValue.equals(DAC_NEG_REF)) {
        if (!model.anyInitializerExceptSelectedUsesByAlias(SOURCE_NEGATIVE, oldValue)) {
          if (negVref != null) {
            PCGManager.getManager().releasePin(negVref);
            negVref = null;
          }
          removeAlert(ALERT_NO_VREF_N_ID);
        }
      }

      if (value.equals(DAC_NEG_REF)) {
        negVref = PCGManager.getManager().requestPin(DAC_NEG_REF, moduleBase);
        if (negVref != null) {
          setAnalogPin(negVref, DAC_NEG_REF);
        } else {
          reportAlert(ALERT_NO_VREF_N_ID, ALERT_NO_VREF_N_MESSAGE);
        }
      }
    }

    // property still equals the event's own alias in every branch, so the option is stored under
    // the alias the viewer sent.
    model.updateSelectedInitializerByAlias(property, option);
  }

  @Override
  public void moduleChanged(ModuleEvent me) {
    // Do nothing
  }

  /**
   * Makes the pin an analog output with starting value false, turns off its weak pull-up where it
   * has one, and labels it with the given name, e.g. DAC1OUT1.
   */
  private void setDACOUTPin(String name, Pin pin) {
    pin.setDigital(false);
    pin.setDirection(Pin.OUTPUT);
    pin.setStartingValue(false);
    if (pin.hasWpu()) {
      pin.enableWpu(false);
    }
    pin.setCustomName(name);
  }

  // Requests the pin if enabled is true and it is not already allocated
  // Releases the pin if the setting is disabled
  // alrtID is the alert ID used
  private Pin handlePin(Pin pin, String pinName, boolean enabled, String settingName, int alrtID) {
    if (enabled) {
      if (pin == null) {
        // When the setting is enabled and a pin is already held, nothing changes and the same pin
        // is returned.
        pin = PCGManager.getManager().requestPin(pinName, this.moduleBase);
        if (pin != null) {
          setDACOUTPin(pinName, pin);
          removeAlert(alrtID);
        } else {
          reportAlert(alrtID, pinName + " pin is not allocated");
        }
      }
    } else {
      // Disabling releases the pin only when no other initializer enables the setting; otherwise
      // the held pin is returned unchanged.
      if (!model.anyInitializerExceptSelectedUsesByAlias(settingName, "enabled")) {
        if (pin != null) {
          PCGManager.getManager().releasePin(pin);
        }
        removeAlert(alrtID);
        pin = null;
      }
    }
    return pin;
  }

  // Configures the pin as an analog input with weak pull-up disabled
  private void setAnalogPin(Pin modifiedPin, String customName) {
    modifiedPin.setDigital(false);
    modifiedPin.setDirection(Pin.INPUT);
    modifiedPin.setStartingValue(false);
    if (modifiedPin.hasWpu()) {
      modifiedPin.enableWpu(false);
    }
    modifiedPin.setCustomName(customName);
  }

}
