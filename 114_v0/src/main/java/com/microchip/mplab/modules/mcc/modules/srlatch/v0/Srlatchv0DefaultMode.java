/*
 * Keeps the settings for one SR Latch mode as a list of initializers in a DefaultModuleModel and
 * keeps the viewer and the pin and module claims in step with them. Viewer events go through
 * viewerChanged to viewerAction or viewerSetting. These may claim or release the SRI, SRQ and SRNQ
 * pins and the CMP1 and CMP2 modules, then store the option and redraw. Clock-change events
 * recompute the derived latch clock text for every initializer. Flags and the generate list mark
 * when code must be generated again. enableMode must run before any event handler that touches the
 * viewer.
 */
package com.microchip.mplab.modules.mcc.modules.srlatch.v0;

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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.List;

/**
 * Default Mode for the SR Latch Module
 *
 */


@SuppressWarnings({ "PMD.GodClass",
"PMD.ExcessiveImports",
"PMD.AvoidFieldNameMatchingMethodName",
"PMD.TooManyMethods",
"PMD.ExcessiveMethodLength",
"PMD.CyclomaticComplexity",
"PMD.CommentRequired",
"PMD.ExcessivePublicCount",
"PMD.TooManyFields" })
public class Srlatchv0DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener{

    // Created in enableMode and set to null in cleanUp, so the handlers that redraw rely on
    // enableMode having run.
    private Srlatchv0DefaultModeViewer viewer;
    private DefaultModuleModel model;
    // True after a successful generation and cleared by the next viewer change that can alter the
    // output, or by a failed generation.
    private boolean codeGenerated;
    
    public static final String SETTING_PULSE_INPUT_RESET = "SRPR";
    public static final String SETTING_PULSE_INPUT_SET = "SRPS";
    public static final String SETTING_Q_ENABLE = "SRQEN";
    public static final String SETTING_NQ_ENABLE = "SRNQEN";
    public static final String SETTING_PRESCALER = "SRCLK";
    public static final String SETTING_SR_LATCH_ENABLE = "SRLEN";
    public static final String SETTING_CMP1_SET = "SRSC1E";
    public static final String SETTING_CMP2_SET = "SRSC2E";
    public static final String SETTING_CMP1_RESET = "SRRC1E";
    public static final String SETTING_CMP2_RESET = "SRRC2E";
    public static final String SETTING_CLOCK_SET = "SRSCKE";
    public static final String SETTING_CLOCK_RESET = "SRRCKE";
    public static final String SETTING_PERIPHERAL_SET = "SRSPE";
    public static final String SETTING_PERIPHERAL_RESET = "SRRPE";
    // Key of an extra per-initializer setting holding the computed latch clock text, not a
    // register alias.
    public static final String SETTING_SR_LATCH_CLOCK = "srclock";
    
    // Each pin field is null while no pin with that function is held; the pin is set in
    // pinAllocated or viewerSetting and cleared on deallocation or release.
    private Pin pinSRI;
    private Pin pinSRQ;
    private Pin pinSRNQ;
    
    // Alert ids let removeAlert clear exactly the alert that reportAlert raised for the same pin.
    private static final int ALERT_ID_NO_SRI_PIN = 0;
    private static final String ALERT_MESSAGE_NO_SRI_PIN = "The SRI pin is not assigned to the SR Latch module";
    private static final int ALERT_ID_NO_SRQ_PIN = 1;
    private static final String ALERT_MESSAGE_NO_SRQ_PIN = "The SRQ pin is not assigned to the SR Latch module";
    private static final int ALERT_ID_NO_SRNQ_PIN = 2;
    private static final String ALERT_MESSAGE_NO_SRNQ_PIN = "The SRNQ pin is not assigned to the SR Latch module";

    // True only when the module data has both the CMP2 set and CMP2 reset aliases; when false,
    // empty strings are sent to the viewer in place of those options.
    private boolean hasC2;
    
    public Srlatchv0DefaultMode(Module moduleBase){
        super(moduleBase, "SR Latch");
        model = new DefaultModuleModel("SR Latch", null);
        if(moduleBase.getModuleData().containsSettingByAlias("SRSC2E") &&
        		moduleBase.getModuleData().containsSettingByAlias("SRRC2E")){
        	hasC2 = true;
        }else{
        	hasC2 = false;
        }
    }
    
    @Override
	public String pinAllocated(Pin pin){
        String pinName = "SRI";
        // Matching is by substring, and none of the three names is a substring of another, so one
        // pin sets at most one field.
        if(pin.getFunctionName().contains(pinName)){
        	setSRIPin(pin, pinName);
        	this.removeAlert(ALERT_ID_NO_SRI_PIN);
        }
        pinName = "SRQ";
        if(pin.getFunctionName().contains(pinName)){
        	setSRQPin(pin, pinName);
        	this.removeAlert(ALERT_ID_NO_SRQ_PIN);
        }
        pinName = "SRNQ";
        if(pin.getFunctionName().contains(pinName)){
        	setSRNQPin(pin, pinName);
        	this.removeAlert(ALERT_ID_NO_SRNQ_PIN);
        }
        // Null is returned on every path.
        return null;
    }

    @Override
	public void pinDeallocated(Pin pin){
        if(pin.equals(pinSRI)){
        	pinSRI = null;
        	// An alert is raised only if some initializer still enables the peripheral set or
        	// reset input; otherwise losing the pin needs no warning.
        	if(model.anyInitializerUsesByAlias(SETTING_PERIPHERAL_SET, "enabled") ||
						model.anyInitializerUsesByAlias(SETTING_PERIPHERAL_RESET, "enabled")){
        		this.reportAlert(ALERT_ID_NO_SRI_PIN,ALERT_MESSAGE_NO_SRI_PIN);
        }
        	}else if(pin.equals(pinSRQ)){
        		pinSRQ = null;
            	if(model.anyInitializerUsesByAlias(SETTING_Q_ENABLE, "enabled")){
            		this.reportAlert(ALERT_ID_NO_SRQ_PIN,ALERT_MESSAGE_NO_SRQ_PIN);
            	}
        }else if(pin.equals(pinSRNQ)){
        	pinSRNQ = null;
        	if(model.anyInitializerUsesByAlias(SETTING_NQ_ENABLE, "enabled")){
        		this.reportAlert(ALERT_ID_NO_SRNQ_PIN,ALERT_MESSAGE_NO_SRNQ_PIN);
        	}
        } 
    }
    
    private Initializer addNewInitializer(String name) {
        ModuleData moduleData = super.getModuleData();
        Initializer initializer = model.addNewInitializer(moduleData, name);
        final double clock = PCGManager.getManager().getClockFrequency();
        // A prescaler option such as "1:4" has its "1:" removed and is parsed as 4; the new
        // initializer's default prescaler is read here.
        final int prescaler = Integer.parseInt(initializer.getOptionByAlias(SETTING_PRESCALER).replaceAll("1:", ""));
        final String srClock = computeSRLatchFrequency(clock, prescaler);
        initializer.setAdditionalSetting(SETTING_SR_LATCH_CLOCK, srClock);
        // Every initializer made here starts with the latch enabled, whatever the module data
        // default is.
        initializer.setOptionByAlias(SETTING_SR_LATCH_ENABLE, "enabled");
        return initializer;
    }
    
    private void displayCurrentInitializerSettings() {
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer init = model.getSelectedInitializer();
		// The CMP2 values stay empty when hasC2 is false, because those aliases do not exist and
		// must not be looked up.
		String cmpset = "";//empty == no cmp2
		String cmpreset = "";//empty == no cmp2
		
		if(hasC2){
			cmpreset = init.getOptionByAlias(SETTING_CMP2_RESET);
			cmpset = init.getOptionByAlias(SETTING_CMP2_SET);
		}
        // The argument order must match the viewer method's parameters; the same order is repeated
        // in pcgSettingChanged.
        viewer.displayCurrentInitializerSettings(selectedInitializerIndex, init.getOptionByAlias(SETTING_SR_LATCH_ENABLE),
                                                 init.getOptionByAlias(SETTING_PRESCALER), init.getOptionByAlias(SETTING_CLOCK_SET),
                                                 init.getOptionByAlias(SETTING_CLOCK_RESET), init.getOptionByAlias(SETTING_PERIPHERAL_SET),
                                                 init.getOptionByAlias(SETTING_PERIPHERAL_RESET), init.getOptionByAlias(SETTING_PULSE_INPUT_SET),
                                                 init.getOptionByAlias(SETTING_PULSE_INPUT_RESET), init.getOptionByAlias(SETTING_Q_ENABLE), 
                                                 init.getOptionByAlias(SETTING_NQ_ENABLE), init.getOptionByAlias(SETTING_CMP1_SET),
                                                 init.getOptionByAlias(SETTING_CMP1_RESET), cmpset, cmpreset, init.getAdditionalSettingOption(SETTING_SR_LATCH_CLOCK));
    }

	@Override
	public ModeContainer getViewer() {
		return viewer;
	}

	@Override
	public void enableMode() {
		// This guarantees at least one initializer, so selecting index 0 and reading the selected
		// initializer below cannot fail on an empty list.
		if(model.getInitializers().isEmpty()){
			addNewInitializer("Initialize");
		}
		ModuleData data = super.getModuleData();
		model.setSelectedInitializer(0);
		// The prescaler setting object goes to the viewer, presumably so it can list the choices;
		// hasC2 decides whether CMP2 controls are shown.
		viewer = new Srlatchv0DefaultModeViewer(model.getInitializers(),data.getSetting(Srlatchv0DefaultMode.SETTING_PRESCALER),hasC2);
		viewer.setName(this.getModuleName());
		// The viewer must be registered before it can send events back to viewerChanged, and it is
		// filled with the selected initializer's values last.
		viewer.addViewerListener(this);
		displayCurrentInitializerSettings();
	}

	@Override
	public void additionalActions() {
        PCGManager.getManager().addPCGListener(this);
        addToGenerateList();
        needsFocus();
	}

	@Override
	public void cleanUp() {
        // The PCG listener added in additionalActions is removed first, so no clock event reaches
        // a viewer that is being torn down.
        PCGManager.getManager().removePCGListener(this);
        removeFromGenerateList();
        removeAllInterrupts();
        // The viewer is null if enableMode never ran, hence the guard.
        if(viewer != null){
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }
        if(model != null){
        	model.cleanUp();
        }
	}

	@Override
    public SaveConfigurationData getSaveConfiguration() {
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        retVal.setSaveProperty("mcc.save.pin", "auto");
        return retVal;
    }

	@Override
    public void codeGenerationSuccessful() {
        // After success this mode leaves the generate list until a later change adds it back.
        removeFromGenerateList();
        codeGenerated = true;
    }

    @Override
    public void codeGenerationFailed() {
        // Failure puts the mode back on the list so generation is tried again.
        addToGenerateList();
        codeGenerated = false;
    }

    @Override
    public ModuleConfigurationModel getDataModel(){
    	return model;
    }

    @Override
    public String reloadConfiguration(ReloadModuleData data){
    	ModuleData moduleData = super.getModuleData();
    	ReloadModuleData.ReloadedInitializer reloadedInitializer;
    	Iterator<ReloadModuleData.ReloadedInitializer> reloadedInitializers;
    	reloadedInitializers = data.getInitializersIterator();
    	// Each saved initializer is added to the model with the current module data, on top of any
    	// initializers already present; the result is always null.
    	while(reloadedInitializers.hasNext()){
    		 reloadedInitializer = reloadedInitializers.next();
    		 model.addReloadedInitializer(moduleData, reloadedInitializer);
    	}
    	return null;
    }

	@Override
	public String getCTemplate(){
		 return "/com/microchip/mplab/modules/mcc/modules/srlatch/v0/templates/template_c.c";
	}

	@Override
	public String getHTemplate(){
		 return "/com/microchip/mplab/modules/mcc/modules/srlatch/v0/templates/template_h.h";
	}

    @Override
    public void pcgSettingChanged(PCGEvent evt) {
		// Only the "clockChanged" event type is handled; all other PCG events are ignored.
		if(evt.getEventType().equals("clockChanged")){
			//update all initializers
			List<Initializer> initializers = model.getInitializers();
			for(int i = 0; i < initializers.size(); i++){
			final Initializer init = initializers.get(i);
			// Every initializer is updated, not just the selected one, because each stores its own
			// clock text for its own prescaler.
			final int prescaler = Integer.parseInt(init.getOptionByAlias(SETTING_PRESCALER).replaceAll("1:", ""));
			final String computeSRFreq = computeSRLatchFrequency(PCGManager.getManager().getClockFrequency(), prescaler);
			init.setAdditionalSetting(SETTING_SR_LATCH_CLOCK, computeSRFreq);
			}
			//update the view with the selected initializer
			final Initializer init = model.getSelectedInitializer();
			// This reads from the selected initializer, which the loop above has already updated.
			viewer.setSRLatchClock(init.getAdditionalSettingOption(SETTING_SR_LATCH_CLOCK));
			String cmpset = "";//empty == no cmp2
			String cmpreset = "";//empty == no cmp2
			if(hasC2){
				cmpreset = init.getOptionByAlias(SETTING_CMP2_RESET);
				cmpset = init.getOptionByAlias(SETTING_CMP2_SET);
			}
			viewer.displayCurrentInitializerSettings(
					model.getSelectedInitializerIndex(), 
					init.getOptionByAlias(SETTING_SR_LATCH_ENABLE), 
					init.getOptionByAlias(SETTING_PRESCALER), 
					init.getOptionByAlias(SETTING_CLOCK_SET), 
					init.getOptionByAlias(SETTING_CLOCK_RESET), 
					init.getOptionByAlias(SETTING_PERIPHERAL_SET), 
					init.getOptionByAlias(SETTING_PERIPHERAL_RESET), 
					init.getOptionByAlias(SETTING_PULSE_INPUT_SET), 
					init.getOptionByAlias(SETTING_PULSE_INPUT_RESET), 
					init.getOptionByAlias(SETTING_Q_ENABLE), 
					init.getOptionByAlias(SETTING_NQ_ENABLE), 
					init.getOptionByAlias(SETTING_CMP1_SET), 
					init.getOptionByAlias(SETTING_CMP1_RESET), 
					cmpset, 
					cmpreset, 
					init.getAdditionalSettingOption(SETTING_SR_LATCH_CLOCK));
			
			// A clock change alters the generated values, so the mode is queued again.
			addToGenerateList();
			needsFocus();
		}
    }
    
    @SuppressWarnings({ "PMD.AccessorClassGeneration", "PMD.DefaultLabelNotLastInSwitchStmt" })
    @Override
	public void viewerChanged(ViewerEvent ve) {
		// The property is read before dispatch so the check below can skip the
		// "initializerChanged" case.
		String property = ve.getProperty().toString();
		String type = ve.getType();
		if(type.equals("action")) {
			viewerAction(ve);
		} else if(type.equals("setting")) {
			viewerSetting(ve);
		}

        // Only selecting another initializer is treated as leaving the generated output unchanged;
        // every other event resets codeGenerated and queues generation again.
        if(codeGenerated && !property.equals("initializerChanged")) {
			codeGenerated = false;
			addToGenerateList();
		}
		// The viewer is refreshed after every event, including after removal, from whichever
		// initializer is selected then.
		displayCurrentInitializerSettings();
	}

	private void viewerAction(ViewerEvent ve) {
        String property = ve.getProperty().toString();
		if(property.equals("addInitializer")){
			// getInitializerUniqueName derives a name from "initializerNew" that differs from the
			// existing initializer names.
			addNewInitializer(Initializer.getInitializerUniqueName("initializerNew", this.model.getInitializers()));
		}else if(property.equals("removeInit")){
			final Initializer init = model.getSelectedInitializer();
		    // Before removal, a pin is released only when the selected initializer is using it and
		    // no other initializer is, so shared pins stay claimed. The pin field is cleared so
		    // later requests claim it afresh.
		    if(pinSRI != null &&
		    		(model.getSelectedInitializer().getOptionByAlias(SETTING_PERIPHERAL_SET).equals("enabled") ||
		    		 model.getSelectedInitializer().getOptionByAlias(SETTING_PERIPHERAL_RESET).equals("enabled")) &&
		    		!model.anyInitializerExceptSelectedUsesByAlias(SETTING_PERIPHERAL_SET, "enabled") &&
		    		!model.anyInitializerExceptSelectedUsesByAlias(SETTING_PERIPHERAL_RESET, "enabled")){
		      PCGManager.getManager().releasePin(pinSRI);
		      pinSRI = null;
		    }
		    if(pinSRQ != null && init.getOptionByAlias(SETTING_Q_ENABLE).equals("enabled") && !model.anyInitializerExceptSelectedUsesByAlias(SETTING_Q_ENABLE, "enabled")){
		      PCGManager.getManager().releasePin(pinSRQ);
		      pinSRQ = null;
		    }
		    if(pinSRNQ != null && init.getOptionByAlias(SETTING_NQ_ENABLE).equals("enabled") && !model.anyInitializerExceptSelectedUsesByAlias(SETTING_NQ_ENABLE, "enabled")){
		      PCGManager.getManager().releasePin(pinSRNQ);
		      pinSRNQ = null;
		    }
		    // CMP1 is released by the same rule: the selected initializer enables CMP1 set or
		    // reset, and no other initializer enables either.
		    if(usesModule("CMP1") && (
		    		model.getSelectedInitializer().getOptionByAlias(SETTING_CMP1_SET).equals("enabled")   ||
		    		model.getSelectedInitializer().getOptionByAlias(SETTING_CMP1_RESET).equals("enabled")) &&
		    		!model.anyInitializerExceptSelectedUsesByAlias(SETTING_CMP1_SET, "enabled") &&
		    		!model.anyInitializerExceptSelectedUsesByAlias(SETTING_CMP1_RESET, "enabled")){

		      releaseModule("CMP1", this);
		    }
		    if(usesModule("CMP2") && (
		    		model.getSelectedInitializer().getOptionByAlias(SETTING_CMP2_SET).equals("enabled")   ||
		    		model.getSelectedInitializer().getOptionByAlias(SETTING_CMP2_RESET).equals("enabled")) &&
		    		!model.anyInitializerExceptSelectedUsesByAlias(SETTING_CMP2_SET, "enabled") &&
		    		!model.anyInitializerExceptSelectedUsesByAlias(SETTING_CMP2_RESET, "enabled")){

			      releaseModule("CMP2", this);
			}
			// Removal comes last because the checks above read options from the still-selected
			// initializer.
			model.removeSelectedInitializer();
		}else if(property.equals("initializerChanged")){
			// The event value is cast to Integer; it is expected to be the index chosen in the
			// viewer.
			int selectedInitializerIndex = (Integer)ve.getValue();
			model.setSelectedInitializer(selectedInitializerIndex);
		}else if(property.equals("initializerNameChanged")){
			model.setSelectedInitializerName(ve.getValue().toString());
		}else if(property.equals("initializerComment")){
			model.setSelectedInitializerComment(ve.getValue().toString());
		}
	}

	private void viewerSetting(ViewerEvent ve) {
		String property = ve.getProperty();
		// Every branch below runs before the new option is stored on the last line, so the
		// selected initializer still holds the old value during the checks.
		String option = ve.getValue().toString();
		
		if(property.equals(SETTING_PRESCALER)){
			// Example: option "1:8" with a 32000000 Hz clock gives 4000000 Hz, shown as "4.0 MHz".
			final int prescaler = Integer.parseInt(option.replaceAll("1:", ""));
	        final double clock = PCGManager.getManager().getClockFrequency();
	        final String srclock = computeSRLatchFrequency(clock, prescaler);
			model.getSelectedInitializer().setAdditionalSetting(SETTING_SR_LATCH_CLOCK, srclock);
			viewer.setSRLatchClock(srclock);
		}else if(property.equals(SETTING_CMP1_SET) ||
				 property.equals(SETTING_CMP1_RESET)){
			// The module is requested only once; a second enabling option finds usesModule true
			// and does nothing.
			if(option.equals("enabled") && !usesModule("CMP1")){
				requestModule("CMP1", null, this);
			}else if(option.equals("disabled") && usesModule("CMP1") && (
					(property.equals(SETTING_CMP1_SET)   && model.getSelectedInitializer().getOptionByAlias(SETTING_CMP1_RESET).equals("disabled")) ||
					(property.equals(SETTING_CMP1_RESET) && model.getSelectedInitializer().getOptionByAlias(SETTING_CMP1_SET).equals("disabled"))
					) &&
					!model.anyInitializerExceptSelectedUsesByAlias(SETTING_CMP1_SET, "enabled") &&
					!model.anyInitializerExceptSelectedUsesByAlias(SETTING_CMP1_RESET, "enabled")){
				releaseModule("CMP1", this);
			}
		}else if(property.equals(SETTING_CMP2_SET) ||
				 property.equals(SETTING_CMP2_RESET)){
			// Same request and release rule as CMP1, applied to the two CMP2 options.
			if(option.equals("enabled") && !usesModule("CMP2")){
				requestModule("CMP2", null, this);
			}else if(option.equals("disabled") && usesModule("CMP2") && (
					(property.equals(SETTING_CMP2_SET)   && model.getSelectedInitializer().getOptionByAlias(SETTING_CMP2_RESET).equals("disabled")) ||
					(property.equals(SETTING_CMP2_RESET) && model.getSelectedInitializer().getOptionByAlias(SETTING_CMP2_SET).equals("disabled"))
					) &&
					!model.anyInitializerExceptSelectedUsesByAlias(SETTING_CMP2_SET, "enabled") &&
					!model.anyInitializerExceptSelectedUsesByAlias(SETTING_CMP2_RESET, "enabled")){
				releaseModule("CMP2", this);
			}
		}else if(property.equals(SETTING_PERIPHERAL_SET) || property.equals(SETTING_PERIPHERAL_RESET)){
			// Either peripheral input needs the one SRI pin, so enabling one claims it only if it
			// is not held. If the pin is not available, an alert is raised and the field stays
			// null.
			if(option.equals("enabled")){
			     if(pinSRI == null){
				   String pinName = "SRI";
				   if(PCGManager.getManager().isPinAvailable(pinName, moduleBase)){
				     Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
				     setSRIPin(pin, pinName);
				     this.removeAlert(ALERT_ID_NO_SRI_PIN);
				   }else{
				     this.reportAlert(ALERT_ID_NO_SRI_PIN,ALERT_MESSAGE_NO_SRI_PIN);
				   }
			     }
			}else if(pinSRI != null &&
					(property.equals(SETTING_PERIPHERAL_SET   ) && model.getSelectedInitializer().getOptionByAlias(SETTING_PERIPHERAL_RESET).equals("disabled") ||
					 property.equals(SETTING_PERIPHERAL_RESET ) && model.getSelectedInitializer().getOptionByAlias(SETTING_PERIPHERAL_SET  ).equals("disabled")) &&
					!model.anyInitializerExceptSelectedUsesByAlias(SETTING_PERIPHERAL_SET, "enabled") &&
					!model.anyInitializerExceptSelectedUsesByAlias(SETTING_PERIPHERAL_RESET, "enabled")){
				PCGManager.getManager().releasePin(pinSRI);
				pinSRI = null;
			}
		}else if(property.equals(SETTING_Q_ENABLE)){
			if(option.equals("enabled")){
			     if(pinSRQ == null){
				   String pinName = "SRQ";
				   if(PCGManager.getManager().isPinAvailable(pinName, moduleBase)){
				     Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
				     setSRQPin(pin, pinName);
				     this.removeAlert(ALERT_ID_NO_SRQ_PIN);
				   }else{
				     this.reportAlert(ALERT_ID_NO_SRQ_PIN,ALERT_MESSAGE_NO_SRQ_PIN);
				   }
			     }
			}else if(pinSRQ != null && !model.anyInitializerExceptSelectedUsesByAlias(SETTING_Q_ENABLE, "enabled")){
				PCGManager.getManager().releasePin(pinSRQ);
				pinSRQ = null;
			}
		}else if(property.equals(SETTING_NQ_ENABLE)){
			if(option.equals("enabled")){
				if(pinSRNQ == null){
					String pinName = "SRNQ";
					if(PCGManager.getManager().isPinAvailable(pinName, moduleBase)){
						Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
						setSRNQPin(pin, pinName);
						this.removeAlert(ALERT_ID_NO_SRNQ_PIN);
					}else{
						this.reportAlert(ALERT_ID_NO_SRNQ_PIN,ALERT_MESSAGE_NO_SRNQ_PIN);
					}
				}
			}else if(pinSRNQ != null && !model.anyInitializerExceptSelectedUsesByAlias(SETTING_NQ_ENABLE, "enabled")){
				PCGManager.getManager().releasePin(pinSRNQ);
				pinSRNQ = null;
			}
		}
		// The option is stored even when a pin or module request failed; the alert is the only
		// sign of the missing pin.
		model.updateSelectedInitializerByAlias(property, option);
	}

    @Override
	public void moduleChanged(ModuleEvent me) {
	}
	
    // The result is the clock divided by the prescaler, formatted with a unit; for example,
    // 1000000 Hz with prescaler 3 gives 333333.33 Hz, shown as "333.3333 kHz".
    private final String computeSRLatchFrequency(double clock, final int prescaler){
    	final double srClock = clock/prescaler;
    	return getStringFrequencyFromDouble(srClock);
	}
    
    // Scales the frequency to Hz, kHz or MHz; values of 1 GHz and above get no unit
    public String getStringFrequencyFromDouble(double freq){
    	String unit;
    	// Values under 1000 stay in Hz. The lower two scaled ranges divide by 1000 or 1000000, so
    	// the number printed is always below 1000 in its unit.
    	if(freq < 1000.0){
    		unit = " Hz";
    	}else if(freq < 1E06){
    		unit = " kHz";
    		freq /= 1000.0;
    	}else if(freq < 1E09){
    		unit = " MHz";
    		freq /= 1E06;
    	}else{
    		unit = null;
    	}
    	// Double.toString keeps at least one decimal digit, so an exact 4 MHz prints as "4.0 MHz".
    	return Double.toString(roundFourDecimals(freq)) + unit;
    }
    
    private double roundFourDecimals(double d) {
    	// The pattern keeps at most four fraction digits, rounding with DecimalFormat's default
    	// half-even mode.
    	DecimalFormat df = new DecimalFormat("#.####");
    	DecimalFormatSymbols dfs = new DecimalFormatSymbols();
    	// The separator is forced to '.' so that Double.valueOf can parse the text in any default
    	// locale; a comma separator would make it throw NumberFormatException.
    	dfs.setDecimalSeparator('.');
    	df.setDecimalFormatSymbols(dfs);
        return Double.valueOf(df.format(d));
    }

    private void setSRIPin(Pin pin, String pinName) {
    	// The pin is stored before it is configured, so the field is set even when only
    	// pinAllocated supplied it.
    	pinSRI = pin;
    	pinSRI.setCustomName(pinName);
	    // SRI is set up as a digital input, while SRQ and SRNQ below are digital outputs. All
	    // three start false with the weak pull-up off.
	    pinSRI.setDirection(Pin.INPUT);
	    pinSRI.setDigital(true);
	    pinSRI.setStartingValue(false);
	    pinSRI.enableWpu(false);
	}
    
    private void setSRQPin(Pin pin, String pinName) {
    	pinSRQ = pin;
    	pinSRQ.setCustomName(pinName);
	    pinSRQ.setDirection(Pin.OUTPUT);
	    pinSRQ.setDigital(true);
	    pinSRQ.setStartingValue(false);
	    pinSRQ.enableWpu(false);
	}
    
    private void setSRNQPin(Pin pin, String pinName) {
    	pinSRNQ = pin;
		pinSRNQ.setCustomName(pinName);
		pinSRNQ.setDirection(Pin.OUTPUT);
		pinSRNQ.setDigital(true);
		pinSRNQ.setStartingValue(false);
		pinSRNQ.enableWpu(false);
	}

}
