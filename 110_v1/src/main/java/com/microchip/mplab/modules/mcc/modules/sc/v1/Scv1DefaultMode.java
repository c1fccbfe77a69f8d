/*
 * Configures a module named "Slope Compensator" as a set of named initializers held in a
 * DefaultModuleModel. It edits them through a viewer built in enableMode. Viewer events are routed
 * through viewerChanged into viewerAction or viewerSetting. Those update the selected initializer
 * and, depending on the chosen timing or input option, request or release the CMP1, CMP2, COG and
 * FVR modules and the SLPCIN pin. The slpcinPin field is shared by the pin callbacks, handlePin
 * and setSCInputPin. enableMode must run before any viewer event or display call, because viewer
 * is null until then and is nulled again by cleanUp.
 */
package com.microchip.mplab.modules.mcc.modules.sc.v1;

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

public class Scv1DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {

    /**
     * Aliases used to read and write initializer options and module settings; RELOAD_CHANGED is
     * only a viewer event property and is never stored under that name.
     */
    public static final String INPUT_SELECT = "SCINS";
    public static final String TIMING_SELECT = "SCTSS";
	public static final String SC_ENABLE  = "SCEN";
    public static final String MINIMUM_PULSE_ENABLE = "SCMRPE";
    public static final String POLARITY_BIT = "SCPOL";
	public static final String OPTION_HIGH = "high";
	public static final String OPTION_LOW = "low";
    public static final String RANGE_SETTING = "SCRNG";
    public static final String CURRENT_SETING = "SCISET";
    public static final String RELOAD_CHANGED = "reloadChanged";
    
    /**
     * Names of other modules; the timing and input handlers match them as substrings of the
     * selected option text.
     */
    private static final String OPTION_COG   = "COG";
    private static final String OPTION_C1OUT = "C1OUT";
    private static final String OPTION_C2OUT = "C2OUT";
    private static final String OPTION_CMP1  = "CMP1";
    private static final String OPTION_CMP2  = "CMP2";
    private static final String OPTION_FVR   = "FVR";
	
    private static final String PIN_SLPCIN = "SLPCIN";
    
    public static final int MIN_RELOAD = 0x00;
	public static final int MAX_RELOAD = 0x0F;

    
	private static final int ALERT_ID_NO_SC_PIN = 0;
	private static final String ALERT_MESSAGE_NO_SC_PIN =
		"The slope compensator pin needs to be available to use the gate setting";

    public static final String ALERT_MESSAGE_SCTSS = "Please enable and configure the module selected as Timing Select.";

    private static final int ALERT_ID_SCTSS = 0;

    private Scv1DefaultModeViewer viewer;
	private DefaultModuleModel model = new DefaultModuleModel("Slope Compensator", null);
	/**
	 * True after a successful generation; the next viewer change other than an initializer switch
	 * clears it and puts the module back on the generate list.
	 */
	private boolean codeGenerated;

	/**
	 * Pin currently held for SLPCIN, or null; written by pinAllocated, pinDeallocated,
	 * setSCInputPin and every handlePin caller.
	 */
	private Pin slpcinPin;
    
	public Scv1DefaultMode(Module moduleBase) {
		super(moduleBase, "Slope Compensator");
	}

	/**
	 * Only a pin whose function name is SLPCIN is taken: it is stored, set up as an analog input,
	 * and alert 0 is cleared; the result is always null.
	 */
	public String pinAllocated(Pin pin) {
		String name = pin.getFunctionName();
		final String scPin = PIN_SLPCIN;
		// find where pin is allocated
		if (name.equals(scPin)) {
			slpcinPin = pin;
			setSCInputPin(name, pin);
            removeAlert(ALERT_ID_NO_SC_PIN);
		}
		return null;
	}

	public void pinDeallocated(Pin pin) {
		// Compared by reference, so only the exact Pin object held is forgotten; the pin is not
		// released here.
		if (slpcinPin == pin) {
			slpcinPin = null;
		}
	}
    
	/**
	 * Requests the SLPCIN pin with alert id 1 on failure. It then reports the timing alert unless
	 * the new initializer's SCTSS option contains "disabled".
	 */
	private Initializer addNewInitializer(String name) {
		ModuleData moduleData = super.getModuleData();
		Initializer initializer = model.addNewInitializer(moduleData, name);
		slpcinPin = handlePin(slpcinPin, PIN_SLPCIN, true, INPUT_SELECT, 1);
        if (!initializer.getOptionByAlias(TIMING_SELECT).contains("disabled")) {
            reportAlert(ALERT_ID_SCTSS, ALERT_MESSAGE_SCTSS);
        } else {
            removeAlert(ALERT_ID_SCTSS);
        }
        
		return initializer;
	}

	/**
	 * Reads seven options of the selected initializer and hands them to the viewer; requires a
	 * non-null viewer.
	 */
	private void displayCurrentInitializerSettings() {
		int selectedInitializerIndex = model.getSelectedInitializerIndex();
		Initializer initializer = model.getSelectedInitializer();
		 
		String timing = initializer.getOptionByAlias(TIMING_SELECT);
		String input = initializer.getOptionByAlias(INPUT_SELECT);
		String control  = initializer.getOptionByAlias(CURRENT_SETING);
		String scen = initializer.getOptionByAlias(SC_ENABLE);
        String minien = initializer.getOptionByAlias(MINIMUM_PULSE_ENABLE);
        String polarity = initializer.getOptionByAlias(POLARITY_BIT);
          String range = initializer.getOptionByAlias(RANGE_SETTING);

		viewer.displayCurrentInitializerSettings(
			selectedInitializerIndex,
			initializer,
			timing,
			input,
			control,
			scen,
            minien,
            polarity,
            range);
	}

	public ModeContainer getViewer() {
		return viewer;
	}
	
	public void enableMode() {
		// Guarantees at least one initializer so that selecting index 0 below has something to
		// select.
		if (model.getInitializers().isEmpty()) {
			addNewInitializer("Initialize");
		}
		
		model.setSelectedInitializer(0);		
		
		ModuleData data = super.getModuleData();
		// The last two arguments only tell the viewer whether the module data has SCRNG and SCPOL
		// settings at all.
		viewer = new Scv1DefaultModeViewer(
			model.getInitializers(),
			data.getSettingByAlias(TIMING_SELECT),
			data.getSettingByAlias(INPUT_SELECT),
			data.containsSettingByAlias(RANGE_SETTING),
			data.containsSettingByAlias(POLARITY_BIT));
		viewer.setName(getModuleName());
		viewer.addViewerListener(this);

        // Same alert rule as in addNewInitializer, applied to initializer 0 returned by
        // setSelectedInitializer.
        if (!(model.setSelectedInitializer(0)).getOptionByAlias(TIMING_SELECT).contains("disabled")) {
            reportAlert(ALERT_ID_SCTSS, ALERT_MESSAGE_SCTSS);
        } else {
            removeAlert(ALERT_ID_SCTSS);
        }
		
		displayCurrentInitializerSettings();
	}
	
	public void additionalActions() {
		PCGManager.getManager().addPCGListener(this);
		addToGenerateList();
		needsFocus(); // request focus for new loaded module
	}
	
	/**
	 * @see com.microchip.mplab.modules.pcg.core.ModuleMode#cleanUp()
	 */
	public void cleanUp() {
		// Listeners are removed before the viewer is torn down, so no event reaches a half-cleaned
		// viewer.
		PCGManager.getManager().removePCGListener(this);
		removeFromGenerateList();
		removeAllInterrupts();
		
		if (viewer != null) {
			// remove listeners of the viewer
			viewer.removeViewerListener(this);
			viewer.cleanUp();
			viewer = null;
		}
		
		if (model != null) {
			model.cleanUp();
		}
	}

	public SaveConfigurationData getSaveConfiguration() {
		SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
		// Saves every initializer plus the property mcc.save.pin set to "auto".
		retVal.setSaveProperty("mcc.save.pin", "auto");
		return retVal;
	}

	public void codeGenerationSuccessful() {
		removeFromGenerateList();
		codeGenerated = true;
	}

	public void codeGenerationFailed() {
		addToGenerateList();
		codeGenerated = false;
	}

	@Override
	public ModuleConfigurationModel getDataModel() {
		return model;
	}

	@Override
	public String reloadConfiguration(ReloadModuleData data) {
		ModuleData moduleData = super.getModuleData();
        Iterator<ReloadModuleData.ReloadedInitializer> reloadedInitializers = data.getInitializersIterator();
		while (reloadedInitializers.hasNext()) {
			ReloadModuleData.ReloadedInitializer reloadedInitializer = 
									reloadedInitializers.next();
			model.addReloadedInitializer(moduleData, reloadedInitializer);
		}
		
		return null;
	}

	public String getCTemplate() {
		return "/com/microchip/mplab/modules/mcc/modules/sc/v1/templates/template_c.c";
	}

	public String getHTemplate() {
		return "/com/microchip/mplab/modules/mcc/modules/sc/v1/templates/template_h.h";
	}
    
	public void moduleChanged(ModuleEvent me) {
	}

	public void pcgSettingChanged(PCGEvent evt) {
	}
	
	/**
	 * Types other than "action" and "setting" still run the regeneration check and redisplay.
	 * Example: after a successful generation, changing a setting re-adds the module to the
	 * generate list, but selecting another initializer does not.
	 */
	public void viewerChanged(ViewerEvent ve) {
		String property = ve.getProperty().toString();
		String type = ve.getType();


		if (type.equals("action")) {
			viewerAction(ve);
		} else if (type.equals("setting")) {
			viewerSetting(ve);
		}
		
		if (codeGenerated &&
			!property.equals("initializerChanged")) {
			codeGenerated = false;
			addToGenerateList();
		}
		
		displayCurrentInitializerSettings();
	}
	
	private void viewerAction(ViewerEvent ve) {
		String property = ve.getProperty().toString();
		if (property.equals("addInitializer")) {
			// The new name is made unique among existing initializers, starting from
			// "InitializeNew".
			addNewInitializer(Initializer.getInitializerUniqueName(
				"InitializeNew", model.getInitializers()));
		} else if (property.equals("removeInit")) {
			model.removeSelectedInitializer();
		} else if (property.equals("initializerChanged")) {
			// The event value must be an Integer index here, or the cast fails.
			int selectedInitializerIndex = ((Integer) ve.getValue()).intValue();
			model.setSelectedInitializer(selectedInitializerIndex);
		} else if (property.equals("initializerNameChanged")) {
			model.setSelectedInitializerName(ve.getValue().toString());
		} else if (property.equals("initializerComment")) {
			model.setSelectedInitializerComment(ve.getValue().toString());
		}
	}

	private void viewerSetting(ViewerEvent ve) {
		String property = ve.getProperty();

		String option = ve.getValue().toString();

		
		// check if module needs to be added/removed and set pin
		if (property.equals(TIMING_SELECT)) {
			removeAlert(ALERT_ID_SCTSS);
            if (option.contains(OPTION_C1OUT)) {
                handleModule(OPTION_CMP1, OPTION_CMP2, OPTION_COG,
                             TIMING_SELECT, OPTION_C2OUT, OPTION_COG);
            }
            if (option.contains(OPTION_C2OUT)) {
                handleModule(OPTION_CMP2, OPTION_CMP1, OPTION_COG,
                             TIMING_SELECT, OPTION_C1OUT, OPTION_COG);
            }
            if (option.contains(OPTION_COG)) {
                handleModule(OPTION_COG, OPTION_CMP1, OPTION_CMP2,
                             TIMING_SELECT, OPTION_C1OUT, OPTION_C2OUT);
            }
		} else if (property.equals(INPUT_SELECT)) {
			// Choosing FVR requests it if not held and passes the pin to handlePin's release path
			// with alert 1. That path drops SLPCIN unless another initializer selects it. Any
			// other input releases FVR only when no other initializer still uses it.
			if (option.contains(OPTION_FVR)) {
				if (!usesModule(OPTION_FVR)) {
					requestModule(OPTION_FVR, null, this);
				}
				slpcinPin = handlePin(slpcinPin, PIN_SLPCIN, false, INPUT_SELECT,1);
			} else {
				if (usesModule(OPTION_FVR) &&
					!model.anyInitializerExceptSelectedUsesByAlias(INPUT_SELECT,
																   OPTION_FVR)) {
					releaseModule(OPTION_FVR, this);
				}
			}
            // The pin is requested whenever the option contains SLPCIN, so the selected input
            // source has its pin allocated.
            if (option.contains(PIN_SLPCIN)) {
				slpcinPin = handlePin(
					slpcinPin, PIN_SLPCIN, true, INPUT_SELECT, 0);
			}
		}
        else if (property.equals(RANGE_SETTING)) {
			// The range switch changes which formula setValues uses, so the displayed values are
			// recomputed from the viewer's current input.
			Initializer init = model.getSelectedInitializer();
            setValues(viewer.getCurrentInput(), init);
        } else if (property.equals(RELOAD_CHANGED)) {
			Initializer init = model.getSelectedInitializer();
            // The option is hex text: "1A" gives 26, and SCISET is stored as the decimal text of
            // its low four bits, "10".
            int relval = Integer.parseInt(option, 16);
            setValues(relval, init);
            init.setOptionByAlias(CURRENT_SETING, Integer.toString(relval & 0x0f));
            setValues(relval, init);
            // Returning here skips the generic update below.
            return; // the current is stored in SCISET; "reloadChanged" names no setting of the module
        }
        // Stores the raw option text under the event's property alias in the selected initializer.
        model.updateSelectedInitializerByAlias(property, option);
	}

    /**
     * With the slope range flag set, control 10 gives 10/10+1 = 2.00 and a current of 20.00.
     * Otherwise control 15 gives 15*0.75/15+0.2 = 0.95 and 9.50. Text uses two decimals in the
     * default locale.
     */
    private void setValues(double control, Initializer init) {
        double result;
        if (viewer.getSlopeRange()) {
            result = control / 10 + 1.0;
        } else {
            result = (control * 0.75) / 15 + 0.2;
        }
        viewer.getSlopeValue().setText(String.format("%.2f", result));
        viewer.getCurrentValue().setText(String.format("%.2f", result * 10));
    }
      
	private void handleModule(String usedModule, String releasedModule1,
                              String releasedModule2, String property, 
                              String option1, String option2) {
		// A module already in use is not requested again.
		if (!usesModule(usedModule)) {
			requestModule(usedModule, null, this);
		}
		// Each other module is released only if held and no initializer other than the selected
		// one still selects its paired option.
		if (usesModule(releasedModule1) &&
			!model.anyInitializerExceptSelectedUsesByAlias(property,option1)) {
			releaseModule(releasedModule1, this);
		}
		if (usesModule(releasedModule2) &&
			!model.anyInitializerExceptSelectedUsesByAlias(property,option2)) {
			releaseModule(releasedModule2, this);
		}
	}
	    
	/**
	 * Returns the pin the caller should keep. On enable, an existing pin is kept as it is. On
	 * disable, the pin is released and null is returned only when no other initializer selects
	 * pinName in settingName; otherwise the pin passed in is returned unchanged.
	 */
	private Pin handlePin(Pin pin, String pinName, boolean enabled, 
                          String settingName, int alrtID) {
        if (enabled) {
            // A failed request reports the alert and leaves the returned pin null, so a later
            // enable call retries the request.
            if (pin==null) { // request pin
                pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                if (pin != null) {
                    setSCInputPin(pinName, pin);
                    removeAlert(alrtID);
                } else {
                    reportAlert(alrtID, pinName + " is needed but not allocated to this module");
                }
            }
        } else {
            if (!model.anyInitializerExceptSelectedUsesByAlias(settingName,
                                                               pinName)) {
                if (pin != null) {
                    PCGManager.getManager().releasePin(pin);
                }
                removeAlert(alrtID);
                pin = null;
            }
        }
        return pin;
    }
    
    private void setSCInputPin(String name, Pin pin) {
        // Also writes the field, so callers that assign handlePin's result get the same object.
        // The pin is set analog, input, starting low, weak pull-up off.
        slpcinPin = pin;
        slpcinPin.setCustomName(name);
        slpcinPin.setDigital(false);
        slpcinPin.setDirection(Pin.INPUT);
        slpcinPin.setStartingValue(false);
        slpcinPin.enableWpu(false);        
    }
    
}
