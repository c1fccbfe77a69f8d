package com.microchip.mplab.modules.mcc.modules.cvref.v1;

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

/**
 * Default mode of the CVREF module.<br>
 * Handles the initializers, the viewer events and the CVREF pin of this module.
 */
public class Cvrefv1DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener
{
    private Cvrefv1DefaultModeViewer viewer;                                        ///< Reference to the UI
    private DefaultModuleModel model = new DefaultModuleModel("Default", getModuleName().replaceAll("[aA-zZ]", "")); ///< Model for the initializers in this Module

    private boolean codeGenerated; 											        ///< Has the code been generated?

    //-----Viewer-----
    public static final String CVR_LEVEL = "CVR";                                   ///< Constant values for storing the CVREF Level
	public static final String CVR_SOURCE = "CVRSS";                                ///< Constant values for storing the CVREF Source selection
    public static final String CVR_SOURCE_VREF = "(Vref+)-(Vref-),CVoffset=Vref-";  ///< Constant values for storing which Source setting is being described
    public static final String CVR_SOURCE_VDD_VSS = "(Vdd)-(Vss),CVoffset=Vss";     ///< Constant values for storing which Source setting is being described
    public static final String CVR_RANGE = "CVRR";                                  ///< Constant values for storing the CVREF Range selection
    public static final String CVR_RANGE_HIGH = "CVoffset+0.25CVRsrc_to_0.75CVRsrc(high range)"; ///< Constant values for storing which Range setting is being described
    public static final String CVR_RANGE_LOW = "CVoffset+0_to_0.667CVRsrc(low range)"; ///< Constant values for storing which Range setting is being described
    public static final String CVR_OUTPUT = "CVROE";                                ///< Constant values for storing the CVREF Output selection
    public static final String CVR_ENABLE = "CVREN";                                ///< Constant values for storing the enable CVREF Module selection
    public static final String CVR_INPUT_VALUE_CHANGED = "cvrefchanged";            ///< Constant values for storing the CVREF Input value
    public static final String CVR_POS_REF_CHANGED = "posrefchanged";               ///< Constant values for storing the Vref+ value
    public static final String CVR_NEG_REF_CHANGED = "negrefchanged";               ///< Constant values for storing the Vref- value
    public static final String CVR_STEP_SIZE_CHANGED = "rangechanged";              ///< Constant values for storing the CVREF step size value
    public static final String CVR_SOURCE_CHANGED = "sourcechanged";                ///< Constant values for storing  the CVREF Source value
    public static final String CVR_MIN_CHANGED = "mincvrchanged";                   ///< Constant values for storing the CVREF minimum value
    public static final String CVR_MAX_CHANGED = "maxcvrchanged";                   ///< Constant values for storing the CVREF maximum value

    //-----Pins-----
    private Pin pinCVREF; 												            ///< Reference to the allocated CVREF pin

    //-----Alerts-----
    private static final int ALERT_ID_NO_CVREF_PIN = 0;                             ///< ID for no CVREF pin Alerts
    private static final String ALERT_MESSAGE_NO_CVREF_PIN = "The CVREF pin is not assigned to the CVREF module"; ///< Alert Message for no CVREF pin Alerts
    
    //-----Default values-----
    public static final double MIN_VOLTAGE_VREF = -0.3;
    public static final double MAX_VOLTAGE_VREF = 4.8;
    public static final double MIN_VOLTAGE_VDD = 1.8;
    public static final double MAX_VOLTAGE_VDD = 3.6;
    public static final double MIN_VOLTAGE_VSS = 0.0;
    public static final int MIN_LEVEL_STEPS = 0;
    public static final int MAX_LEVEL_STEPS = 15;
    
    /**
     * Constructor
     * @param moduleBase Mode is connected to this Module
     */
    public Cvrefv1DefaultMode(Module moduleBase)
    {
        super(moduleBase, "");
    }

    @Override
    public String pinAllocated(Pin pin)
    {
		// Any allocated pin whose function name contains "CVREF" is taken as this module's output
		// pin and clears the missing-pin alert.
		if(pin.getFunctionName().contains("CVREF"))
		{
			setCVREFPin(pin, "CVREF");
			removeAlert(ALERT_ID_NO_CVREF_PIN);
            viewer.enableCVREFPinOutput(true);
		}
        return null;
    }

    @Override
    public void pinDeallocated(Pin pin)
    {
		// Losing the pin raises the alert but keeps the settings. pinAllocated clears the alert
		// again when a CVREF pin returns.
		if(pin.equals(pinCVREF))
		{
			reportAlert(ALERT_ID_NO_CVREF_PIN, ALERT_MESSAGE_NO_CVREF_PIN);
			pinCVREF = null;
		}
    }
    
    /**
     * This method is used to add a new initializer to the current Mode.
     * It is used for the default initializer and for the initializers added in the Viewer.
     * @param name
     * @return 
     */
    private Initializer addNewInitializer(String name)
    {
        ModuleData moduleData = super.getModuleData();
        Initializer initializer = model.addNewInitializer(moduleData, name);
        
        //Initialize parameters
        String range = initializer.getOptionByAlias(CVR_RANGE);
        String source = initializer.getOptionByAlias(CVR_SOURCE);
        double posRef, negRef;
        // New initializers get the widest reference pair of their source, so the derived min and
        // max start at the full span.
        if(source.equals(CVR_SOURCE_VREF))
        {
            initializer.setAdditionalSetting(CVR_POS_REF_CHANGED, Double.toString(MAX_VOLTAGE_VREF));  
            initializer.setAdditionalSetting(CVR_NEG_REF_CHANGED, Double.toString(MIN_VOLTAGE_VREF));  
            posRef = MAX_VOLTAGE_VREF;
            negRef = MIN_VOLTAGE_VREF;        
        }
        else
        {
            initializer.setAdditionalSetting(CVR_POS_REF_CHANGED, Double.toString(MAX_VOLTAGE_VDD));  
            initializer.setAdditionalSetting(CVR_NEG_REF_CHANGED, Double.toString(MIN_VOLTAGE_VDD));  
            negRef = MIN_VOLTAGE_VSS;
            posRef = MAX_VOLTAGE_VDD;
        }
        
        //Compute CVREF source
        double sourceDouble = computeSource(negRef, posRef);
        initializer.setAdditionalSetting(CVR_SOURCE_CHANGED, Double.toString(sourceDouble));  
        
        //Compute CVREF minimum and maximum
        String minCVREF = computeCVREF(MIN_LEVEL_STEPS, range, sourceDouble, negRef, source);
        initializer.setAdditionalSetting(CVR_MIN_CHANGED, minCVREF);  
        String maxCVREF = computeCVREF(MAX_LEVEL_STEPS, range, sourceDouble, negRef, source);
        initializer.setAdditionalSetting(CVR_MAX_CHANGED, maxCVREF);  
        
        //Compute current range step size
        String step = computeStepSize(sourceDouble, range);
        initializer.setAdditionalSetting(CVR_STEP_SIZE_CHANGED, step);  
        
        //Compute input voltage value
        int steps = Integer.parseInt(initializer.getOptionByAlias(CVR_LEVEL).replaceAll("CVR-", ""));
        String cvref = computeCVREF(steps, range, sourceDouble, negRef, source);
        initializer.setAdditionalSetting(CVR_INPUT_VALUE_CHANGED, cvref);  
        
        //enable module
        initializer.setOptionByAlias(CVR_ENABLE, "enabled");
        return initializer;
    }
    
    /**
     * Gather the values required to display the data of the current initializer
     * and pass it to the viewer.
     */
    private void displayCurrentInitializerSettings()
    {
        //Get Current Initializer
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer init = model.getSelectedInitializer();
        //Setting Data
        viewer.displayCurrentInitializerSettings(selectedInitializerIndex, init.getOptionByAlias(CVR_ENABLE),
                init.getOptionByAlias(CVR_OUTPUT), init.getOptionByAlias(CVR_RANGE),
                init.getOptionByAlias(CVR_SOURCE), init.getOptionByAlias(CVR_LEVEL), 
                init.getAdditionalSettingOption(CVR_NEG_REF_CHANGED), init.getAdditionalSettingOption(CVR_POS_REF_CHANGED),
                init.getAdditionalSettingOption(CVR_STEP_SIZE_CHANGED), init.getAdditionalSettingOption(CVR_SOURCE_CHANGED),
                init.getAdditionalSettingOption(CVR_INPUT_VALUE_CHANGED), init.getAdditionalSettingOption(CVR_MIN_CHANGED), init.getAdditionalSettingOption(CVR_MAX_CHANGED));
    }
    
    @Override
    public ModeContainer getViewer()
    {
        return viewer;
    }

    /**
     * Creates the user interface of this mode, adding a default initializer if there is none.
     */
    @Override
    public void enableMode()
    {
        //check to see if we have an initializer
        //if not default config
        if(model.getInitializers().isEmpty())
        {
            addNewInitializer("Initialize");
        }
        
        // The viewer must exist before displayCurrentInitializerSettings, which calls into it.
        model.setSelectedInitializer(0);
        ModuleData data = moduleBase.getModuleData();
        
        viewer = new Cvrefv1DefaultModeViewer(model.getInitializers(), data.getSettingByAlias(CVR_LEVEL));
        viewer.setName(getModuleName());
        viewer.addViewerListener(this);

        //Display Current Initialize Data
        displayCurrentInitializerSettings();
    }
    
    /**
     * Registers this mode as a listener and adds it to the generate list.
     */
    @Override
    public void additionalActions()
    {
        PCGManager.getManager().addPCGListener(this);
        addToGenerateList();
        needsFocus();
    }
    
    /** Releases the listeners, the viewer, the model and the pin of this mode. */
    public void cleanUp()
    {
        PCGManager.getManager().removePCGListener(this);
        removeFromGenerateList();
        removeAllInterrupts();
        
        // The viewer and the pin are released only if present, so this is harmless when called
        // before enableMode or twice.
        if(viewer != null)
        {
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }
        
        if(model != null)
        {
            model.cleanUp();
        }

        //Release the pin
        if(pinCVREF != null)
        {
            PCGManager.getManager().releasePin(pinCVREF);
            pinCVREF = null;
            removeAlert(ALERT_ID_NO_CVREF_PIN);
        }
    }
    
    /**
     * Get information to save
     * @return Array of current initializers, and their current configuration settings
     */
    public SaveConfigurationData getSaveConfiguration()
    {
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        retVal.setSaveProperty("mcc.save.pin", "auto");
        
        return retVal;
    }

    /**
     * Callback used to let the mode know that its code generation has
     * completed successfully.
     */
    public void codeGenerationSuccessful()
    {
		// Once generated, the mode leaves the generate list until a viewer change or a failure
		// puts it back.
		removeFromGenerateList();
		codeGenerated = true;
    }

    /**
     * Callback used to let the mode know that its code generation has
     * failed, possibly due to an error condition during the generation
     * process.
     */
    public void codeGenerationFailed()
    {
        addToGenerateList();
		codeGenerated = false;
    }
    
    @Override
    public ModuleConfigurationModel getDataModel()
    {
        return model;
    }
    
    @Override
    public String reloadConfiguration(ReloadModuleData data)
    {
        ModuleData moduleData = super.getModuleData();
        
        Iterator<ReloadModuleData.ReloadedInitializer> reloadedInitializers = data.getInitializersIterator();
        while(reloadedInitializers.hasNext())
        {
            ReloadModuleData.ReloadedInitializer reloadedInitializer =  reloadedInitializers.next();
            model.addReloadedInitializer(moduleData, reloadedInitializer);
        }
        
        return null;
    }
    
//----- Code Generation -----
   public String getCTemplate()
   {
       return "/com/microchip/mplab/modules/mcc/modules/cvref/v1/templates/template_c.c";
   }
      
   public String getHTemplate()
    {
        return "/com/microchip/mplab/modules/mcc/modules/cvref/v1/templates/template_h.h";
    }

//-----------Mode Active Listeners---------
    @Override
    public void pcgSettingChanged(PCGEvent evt)
    {
    }

    
    @Override
    public void viewerChanged(ViewerEvent ve)
    {
		String property = ve.getProperty().toString();
		String type = ve.getType();
		if(type.equals("action"))
		{
			viewerAction(ve);
		}
		else if(type.equals("setting"))
		{
			viewerSetting(ve);
		}

		// Switching the selected initializer changes no settings, so only other events mark the
		// code as needing regeneration.
		if(codeGenerated && !property.equals("initializerChanged"))
		{
			codeGenerated = false;
			addToGenerateList();
		}
        
        //Display changes
        displayCurrentInitializerSettings();
    }
    
    /**
     * Viewer action handler
     * Switch Structure for determining what action in the Viewer we are doing<br>
     * removing, adding initializers, and updating them.
     * @param ve Contains changed event from the Viewer
     */
    private void viewerAction(ViewerEvent ve)
	{
		String property = ve.getProperty().toString();
		String option = ve.getValue().toString();

		Initializer initializer = model.getSelectedInitializer();

		if(property.equals("addInitializer"))
		{
			addNewInitializer(Initializer.getInitializerUniqueName("InitializeNew", model.getInitializers()));
		}
		else if(property.equals("removeInit"))
		{
			// release pin and remove alert if needed
			if(initializer.getOptionByAlias(CVR_OUTPUT).equals("enabled")
				&& !model.anyInitializerExceptSelectedUsesByAlias(CVR_OUTPUT, "enabled"))
			{
				if(pinCVREF != null)
				{
					PCGManager.getManager().releasePin(pinCVREF);
					pinCVREF = null;
					removeAlert(ALERT_ID_NO_CVREF_PIN);
				}
			}

			model.removeSelectedInitializer();
		}
		else if(property.equals("initializerChanged"))
		{
			int selectedInitializerIndex = (Integer)ve.getValue();
			model.setSelectedInitializer(selectedInitializerIndex);
		}
		else if(property.equals("initializerNameChanged"))
		{
			model.setSelectedInitializerName(ve.getValue().toString());
		}
		else if(property.equals("initializerComment"))
		{
			model.setSelectedInitializerComment(ve.getValue().toString());
		}
        else if(property.equals(CVR_POS_REF_CHANGED))
		{
            //get parameters of current setup
            String source = initializer.getOptionByAlias(CVR_SOURCE);
            double negRef;
            if(source.equals(CVR_SOURCE_VDD_VSS))
            {
                negRef = MIN_VOLTAGE_VSS;
            }
            else
            {
                negRef = Double.parseDouble(initializer.getAdditionalSettingOption(CVR_NEG_REF_CHANGED));
            }
            double posRef = Double.parseDouble(option);
            String range = initializer.getOptionByAlias(CVR_RANGE);
            //Verify that the positive reference does not exceed its maximum
            double maxRef;
            if(source.equals(CVR_SOURCE_VREF))
            {
                maxRef = this.MAX_VOLTAGE_VREF;
            }
            else
            {
                maxRef = this.MAX_VOLTAGE_VDD;
            }
            
            // The positive reference is clamped to the limits of the selected source. When
            // clamped, the viewer's field is rewritten with the clamped value.
            if(posRef > maxRef)
            {
                posRef = maxRef;
                option = Double.toString(maxRef);
                viewer.setPosRefInputValue(option);
            }
            
            //Verify the positive reference does not drop below its minimum
            double minRef;
            if(source.equals(CVR_SOURCE_VREF))
            {
                minRef = MIN_VOLTAGE_VREF;
            }
            else
            {
                minRef = MIN_VOLTAGE_VDD;
            }
            
            if(posRef < minRef)
            {
                posRef = minRef;
                option = Double.toString(minRef);
                viewer.setPosRefInputValue(option);
            }

            //Update the source
            model.getSelectedInitializer().setAdditionalSetting(CVR_POS_REF_CHANGED, option);
            double sourceDouble = computeSource(negRef, posRef);
            initializer.setAdditionalSetting(CVR_SOURCE_CHANGED, Double.toString(sourceDouble));
            
            //Compute CVREF minimum and maximum
            String minCVREF = computeCVREF(MIN_LEVEL_STEPS, range, sourceDouble, negRef, source);
            initializer.setAdditionalSetting(CVR_MIN_CHANGED, minCVREF);  
            String maxCVREF = computeCVREF(MAX_LEVEL_STEPS, range, sourceDouble, negRef, source);
            initializer.setAdditionalSetting(CVR_MAX_CHANGED, maxCVREF); 
            
            //Compute step size
            String step = computeStepSize(sourceDouble, range);
            initializer.setAdditionalSetting(CVR_STEP_SIZE_CHANGED, step);  
            
            //Compute CVREF value
            int steps = Integer.parseInt(initializer.getOptionByAlias(CVR_LEVEL).replaceAll("CVR-", ""));
            String cvref = computeCVREF(steps, range, sourceDouble, negRef, source);
            initializer.setAdditionalSetting(CVR_INPUT_VALUE_CHANGED, cvref);
        }
		else if(property.equals(CVR_NEG_REF_CHANGED))
		{
            double posRef = Double.parseDouble(initializer.getAdditionalSettingOption(CVR_POS_REF_CHANGED));
            double negRef = Double.parseDouble(option);
            String source = initializer.getOptionByAlias(CVR_SOURCE);
            String range = initializer.getOptionByAlias(CVR_RANGE);
            //Verify the negative reference does not drop below its minimum
            double minRef;
            if(source.equals(CVR_SOURCE_VREF))
            {
                minRef = MIN_VOLTAGE_VREF;
            }
            else
            {
                minRef = MIN_VOLTAGE_VDD;
            }
            if(negRef < minRef)
            {
                negRef = minRef;
                option = Double.toString(minRef);
            }

            //Update the source
            model.getSelectedInitializer().setAdditionalSetting(CVR_NEG_REF_CHANGED, option);
            double sourceDouble = computeSource(negRef, posRef);
            initializer.setAdditionalSetting(CVR_SOURCE_CHANGED, Double.toString(sourceDouble));
            
            //Compute CVREF minimum and maximum
            String minCVREF = computeCVREF(MIN_LEVEL_STEPS, range, sourceDouble, negRef, source);
            initializer.setAdditionalSetting(CVR_MIN_CHANGED, minCVREF);  
            String maxCVREF = computeCVREF(MAX_LEVEL_STEPS, range, sourceDouble, negRef, source);
            initializer.setAdditionalSetting(CVR_MAX_CHANGED, maxCVREF); 
            
            //Compute step size
            String step = computeStepSize(sourceDouble, range);
            initializer.setAdditionalSetting(CVR_STEP_SIZE_CHANGED, step);  
            
            //Compute CVREF value
            int steps = Integer.parseInt(initializer.getOptionByAlias(CVR_LEVEL).replaceAll("CVR-", ""));
            String cvref = computeCVREF(steps, range, sourceDouble, negRef, source);
            initializer.setAdditionalSetting(CVR_INPUT_VALUE_CHANGED, cvref);
		}
        else if(property.equals(CVR_INPUT_VALUE_CHANGED))
		{
            //get parameters of current setup
            double cvrefInputValue = Double.parseDouble(option);
            double negRef = Double.parseDouble(initializer.getAdditionalSettingOption(CVR_NEG_REF_CHANGED));
            String range = initializer.getOptionByAlias(CVR_RANGE);
            double source = Double.parseDouble(initializer.getAdditionalSettingOption(CVR_SOURCE_CHANGED));
            
            double minCVREF = Double.parseDouble(initializer.getAdditionalSettingOption(CVR_MIN_CHANGED));
            double maxCVREF = Double.parseDouble(initializer.getAdditionalSettingOption(CVR_MAX_CHANGED));
            
            //Verifies that the CVREF value does not surpass it's maximum or drop below it's minimum
            if(cvrefInputValue > maxCVREF)
            {
                cvrefInputValue = maxCVREF;
            }
            else if(cvrefInputValue < minCVREF)
            {
                cvrefInputValue = minCVREF;
            }
            
            //If it's 0 then set it to the minimum instead
            if(cvrefInputValue == 0)
            {
                cvrefInputValue = minCVREF;
            }
            
            //Set option for it
            option = Double.toString(cvrefInputValue);
            initializer.setAdditionalSetting(CVR_INPUT_VALUE_CHANGED, option);
            
            //Compute the appropriate level; as in computeCVREF, only the Vref source has the negative reference as offset
            String level = computeCVREFLevel(cvrefInputValue, CVR_SOURCE_VREF.equals(initializer.getOptionByAlias(CVR_SOURCE)) ? negRef : 0, source, range);
            initializer.setOptionByAlias(CVR_LEVEL, level);
            // This strips the prefix and the leading zeros for the slider. The lookahead keeps one
            // digit, so "CVR-00" becomes "0", not an empty string that parseInt below would
            // reject.
            option = level.replaceAll("CVR-", "").replaceFirst("^0+(?!$)", "");
            
            //Set the Level Slider and Label
            viewer.setCVREFLevel(option);
            
            //Round back to get a real CVREF value
            option = computeCVREF(Integer.parseInt(option), range, source, negRef, model.getSelectedInitializer().getOptionByAlias(CVR_SOURCE));
            initializer.setAdditionalSetting(CVR_INPUT_VALUE_CHANGED, option);
            
            //Set the appropriate CVREF value
            viewer.setCVREFInputValue(option);
        }

    }
    
    /**
     * Viewer setting handler
     * Switch Structure for determining the new option in the Viewer that was changed.<br>
     * deals with the individual control instead of all of them.
     * @param ve Contains changed event from the Viewer
     */
    private void viewerSetting(ViewerEvent ve)
	{
		String property = ve.getProperty();
		String option = ve.getValue().toString();

        if(property.equals(CVR_OUTPUT))
        {
            if(option.equals("enabled"))
            {
                if(pinCVREF == null)
                {
                    String pinName = "CVREF";
                    // When the pin is unavailable, the output stays enabled in the settings and an
                    // alert reports the missing pin instead.
                    if(PCGManager.getManager().isPinAvailable(pinName, moduleBase))
                    {
                        Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                        setCVREFPin(pin, pinName);
                        removeAlert(ALERT_ID_NO_CVREF_PIN);
                    }
                    else
                    {
                        reportAlert(ALERT_ID_NO_CVREF_PIN, ALERT_MESSAGE_NO_CVREF_PIN);
                    }
                }
            }
            else
            {
                if((pinCVREF != null))
                {
                    // This keeps the pin while any other initializer still has the output enabled.
                    // The alert is cleared either way, since this initializer no longer needs the
                    // pin.
                    if(!model.anyInitializerExceptSelectedUsesByAlias(CVR_OUTPUT, "enabled"))
                    {
                        PCGManager.getManager().releasePin(pinCVREF);
                        pinCVREF = null;
                    }
                }
                removeAlert(ALERT_ID_NO_CVREF_PIN);
            }
        }
        else if(property.equals(CVR_SOURCE))
        {
            viewer.setSourceLabels(option);
            Initializer initializer = model.getSelectedInitializer();
            //Set Positive Reference
            double posRef = option.equals(CVR_SOURCE_VREF) ? this.MAX_VOLTAGE_VREF : this.MAX_VOLTAGE_VDD;
            initializer.setAdditionalSetting(CVR_POS_REF_CHANGED, Double.toString(posRef));
            //Set Negative Reference
            double negRef = option.equals(CVR_SOURCE_VREF) ? this.MIN_VOLTAGE_VREF : this.MIN_VOLTAGE_VSS;
            initializer.setAdditionalSetting(CVR_NEG_REF_CHANGED, Double.toString(negRef));
            //Set CVREF Source
            double sourceDouble = computeSource(negRef, posRef);
            initializer.setAdditionalSetting(CVR_SOURCE_CHANGED, Double.toString(sourceDouble));
            
            //Recompute Everything
            String range = initializer.getOptionByAlias(CVR_RANGE);
            int steps = Integer.parseInt(initializer.getOptionByAlias(CVR_LEVEL).replaceAll("CVR-", ""));
            //Compute CVREF minimum and maximum
            String minCVREF = computeCVREF(MIN_LEVEL_STEPS, range, sourceDouble, negRef, option);
            initializer.setAdditionalSetting(CVR_MIN_CHANGED, minCVREF);  
            String maxCVREF = computeCVREF(MAX_LEVEL_STEPS, range, sourceDouble, negRef, option);
            initializer.setAdditionalSetting(CVR_MAX_CHANGED, maxCVREF); 
            
            //Compute current range step size
            String step = computeStepSize(sourceDouble, range);
            initializer.setAdditionalSetting(CVR_STEP_SIZE_CHANGED, step);  
            
            //Compute input voltage value
            String cvref = computeCVREF(steps, range, sourceDouble, negRef, option);
            initializer.setAdditionalSetting(CVR_INPUT_VALUE_CHANGED, cvref);
        }
        else if(property.equals(CVR_RANGE))
        {
            Initializer initializer = model.getSelectedInitializer();
            // Changing the range keeps the references and the source voltage, and recomputes only
            // the range-dependent values.
            double negRef = Double.parseDouble(initializer.getAdditionalSettingOption(CVR_NEG_REF_CHANGED));    //keep negative reference
            double sourceDouble = Double.parseDouble(initializer.getAdditionalSettingOption(CVR_SOURCE_CHANGED));
            int steps = Integer.parseInt(initializer.getOptionByAlias(CVR_LEVEL).replaceAll("CVR-", ""));
            
            //Compute CVREF minimum and maximum
            String minCVREF = computeCVREF(MIN_LEVEL_STEPS, option, sourceDouble, negRef, initializer.getOptionByAlias(CVR_SOURCE));
            initializer.setAdditionalSetting(CVR_MIN_CHANGED, minCVREF);  
            String maxCVREF = computeCVREF(MAX_LEVEL_STEPS, option, sourceDouble, negRef, initializer.getOptionByAlias(CVR_SOURCE));
            initializer.setAdditionalSetting(CVR_MAX_CHANGED, maxCVREF); 
            
            //Compute current range step size
            String step = computeStepSize(sourceDouble, option);
            initializer.setAdditionalSetting(CVR_STEP_SIZE_CHANGED, step);  
            
            //Compute input voltage value
            String cvref = computeCVREF(steps, option, sourceDouble, negRef, initializer.getOptionByAlias(CVR_SOURCE));
            initializer.setAdditionalSetting(CVR_INPUT_VALUE_CHANGED, cvref);
        }        
        else if(property.equals(CVR_LEVEL))
        {
            Initializer initializer = model.getSelectedInitializer();
            double negRef = Double.parseDouble(initializer.getAdditionalSettingOption(CVR_NEG_REF_CHANGED));    //keep negative reference
            double source = Double.parseDouble(initializer.getAdditionalSettingOption(CVR_SOURCE_CHANGED));
            
            //Compute input voltage value
            int steps = Integer.parseInt(option);
            String cvref = computeCVREF(steps, initializer.getOptionByAlias(CVR_RANGE), source, negRef, initializer.getOptionByAlias(CVR_SOURCE));
            initializer.setAdditionalSetting(CVR_INPUT_VALUE_CHANGED, cvref);
            
            //Change the option back to a string that can be read by code generation
            if(steps < 10)
            {
                option = "0" + option;
            }
            option = "CVR-" + option;
        }
		
		// The setting branches above rewrite option into the form the model stores before this
		// single update.
		model.updateSelectedInitializerByAlias(property, option);
    }

    @Override
    public void moduleChanged(ModuleEvent me){}
    
//-----Pin assignments-----
    /**
     * Assign the CVREF pin
     * @param pin Pin
     * @param pinName Name that is assigned to the CVREF pin<br>
     * This may be renamed by the user
     */
	private void setCVREFPin(Pin pin, String pinName)
	{
		pinCVREF = pin;
		pinCVREF.setCustomName(pinName);
		pinCVREF.setDirection(Pin.OUTPUT);
		// CVREF is an analog output, so the pin is set non-digital with the weak pull-up off.
		pinCVREF.setDigital(false);        
        
		pinCVREF.setStartingValue(false);

		pinCVREF.enableWpu(false);
	}

//--------Helper methods for error checking-------------------
    /**
     * Computes the CVREF source value
     * @param minVoltage
     * @param maxVoltage
     * @return difference between max and min voltages, or 0 if max is below min
     */
    private double computeSource(double minVoltage, double maxVoltage)
    {
        // A reversed pair of references yields a source of 0. Every derived voltage then computes
        // to the offset alone, and the level formula would divide by zero.
        if(maxVoltage >= minVoltage)
        {
            return (maxVoltage-minVoltage);
        }
        else
        {
            return 0;
        }
    }
    
    /**
     * This computes the step size that is used in between each CVREF value
     * @param source Source value of CVREF
     * @param range Range selected
     * @return step size of CVREF
     */
    private String computeStepSize(double source, String range)
    {
        double step;
        if(range.equals(CVR_RANGE_HIGH))
        {
            // Each step is 1/32 of the source in the high range and 1/24 in the low range. For a
            // 3.6 V source that is 0.1125 V or 0.15 V. The result is kept to 5 decimals.
            step = source/32.0;
        }
        else
        {
            step = source/24.0;
        }
        return Double.toString(roundXDecimals(step, 5));
    }
    /**
     * Computes the CVREF value
     * @param steps number of steps
     * @param range CVREF range selected
     * @param sourceVoltage CVREF source voltage
     * @param negRef The negative reference
     * @param source CVREF source selected
     * @return the CVREF value based on the current initializer settings
     */
    private String computeCVREF(int steps, String range, double sourceVoltage, double negRef, String source)
    {
        double cvrefValue;
        if(range.equals(CVR_RANGE_HIGH))
        {
            // The high range starts at 8/32 (a quarter) of the source. With Vdd-Vss at 3.6 V, step
            // 0 gives 0.9 V and step 15 gives 3.6/32*23 = 2.5875, which rounds to 2.59.
            cvrefValue = ( (sourceVoltage/32.0) * (8+steps) );
        }
        else
        {    
            // The low range starts at 0. With a 3.6 V source, step 15 gives 3.6*15/24 = 2.25 V.
            cvrefValue = ( sourceVoltage * steps / 24.0);
        }
        // Only the Vref source adds the negative reference as an offset. With Vdd/Vss the offset
        // is Vss, which is taken as 0.
        if(source.equals(CVR_SOURCE_VREF))
        {
            cvrefValue += negRef;
        }
        
        cvrefValue = roundXDecimals(cvrefValue, 2);
        
        return Double.toString(cvrefValue);
    }
    
    /**
     * This computes the number of steps to reach the value that was input
     * @param cvrefValue The input CVREF value
     * @param negRef The negative reference
     * @param source The CVREF source value
     * @param range The current range 
     * @return CVREF level value
     */
    private String computeCVREFLevel(double cvrefValue, double negRef, double source, String range)
    {
        double result; 
        if(range.equals(CVR_RANGE_HIGH))
        {
            // This is the inverse of the high-range formula in computeCVREF, where cvref = offset
            // + source/4 + steps*source/32 (negRef is the offset, 0 unless the source is Vref). So steps = 32*(cvref - source/4 - negRef)/source.
            result = 32 * (cvrefValue - (source/4) - negRef) / source;
        }
        else
        {
            // This is the inverse of the low-range formula in computeCVREF, where cvref = offset +
            // steps*source/24.
            result = 24 * (cvrefValue-negRef)/source;
        }
        
        // The cast truncates toward zero, so the fraction is rounded by hand, half away from zero.
        // Example: 24 * 1.0 / 3.6 = 6.667 gives 6 with remainder 0.667, so the level becomes 7. A
        // negative result such as -0.6 becomes -1 and is then clamped to 0.
        int level = (int)result;
        result = result - level;
        
        if(result >= .5)
        {
            level++;
        }
        else if(result <= -.5)
        {
            level--;
        }
        
        level = checkLevelValue(level);
        
        String levelOption = Integer.toString(level);
        // The level is stored zero-padded to two digits, for example "CVR-07". Code generation
        // reads the option in this form, and the parsing done elsewhere strips the "CVR-" prefix.
        if(level < 10)
        {
            levelOption = "0" + levelOption;
        }
        levelOption = "CVR-" + levelOption;
        return levelOption;
    }
    
    /**
     * Rounds by formatting and parsing back. Any value of decimals other than 5 gives two places.
     * The decimal separator is forced to '.' so that Double.valueOf can parse the text in any
     * default locale. DecimalFormat rounds half-even by default, and "#" patterns drop trailing
     * zeros, so 2.5875 becomes 2.59 and 0.90 becomes 0.9.
     */
    private double roundXDecimals(double d, int decimals)
    {
        DecimalFormat df;
        if(decimals == 5)
        {
            df = new DecimalFormat("#.#####");
        }
        else
        {
            df = new DecimalFormat("#.##");
        }
        
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        return Double.valueOf(df.format(d));
    }
    
    /**
     * check to see if the level value is between the minimum and maximum allowed
     * @param level
     * @return the level clamped to the allowed range
     */
    private int checkLevelValue(int level)
    {
        if(level < MIN_LEVEL_STEPS)
        {
            level = MIN_LEVEL_STEPS;
        }
        else if(level > MAX_LEVEL_STEPS)
        {
            level = MAX_LEVEL_STEPS;
        }
        
        return level;
    }
}
