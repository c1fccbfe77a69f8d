/*
 * Backs the configuration screen for a math accelerator that runs as either add/multiply or a PID
 * controller. Each setting is kept as a string in the initializers held by the configuration
 * model. enableMode builds the viewer from the first initializer, and viewer events then flow
 * through viewerChanged into viewerAction or viewerSetting, which write the selected initializer
 * and redraw the viewer. The codeGenerated flag and the generate list show whether code must be
 * produced again. On save, the selected initializer's mode, input and output choices are folded
 * into one mode-name option, and K1..K3 are copied into the model.
 */
package com.microchip.mplab.modules.mcc.modules.math_progmac.v1;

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
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Iterator;

public class MathProgmacv1DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener
{
	/**
	 * Null until enableMode runs and again after cleanUp; displayCurrentInitializerSettings
	 * dereferences it, so no viewer event may be handled outside that window.
	 */
	private MathProgmacv1DefaultModeViewer viewer;
	/**
	 * The regex class removes a, Z and every character from A to z, which takes in all ASCII
	 * letters, so a module name like "PID1" yields instance number "1".
	 */
	private MathProgmacv1ConfigurationModel model = new MathProgmacv1ConfigurationModel("Default", getModuleName().replaceAll("[aA-zZ]",""));
	/**
	 * Set only by codeGenerationSuccessful; any later configuration change clears it and puts the
	 * module back on the generate list.
	 */
	private boolean codeGenerated;
	
	/**
	 * Aliases used both as interrupt-source keys and as setting names in saved configurations, so
	 * renaming them breaks reloading of earlier saves.
	 */
	public final static String PID_ENABLE = "PIDEN";
	public final static String PID_INTERRUPT = "PIDDI";
	public final static String PID_INTERRUPT_DISPLAY = "Math Accelerator PID";
	public final static String PID_INTERRUPT_FUNCTION_NAME = "PID_ISR";
	public final static String PID_ERROR_INTERRUPT = "PIDEI";
	public final static String PID_ERROR_INTERRUPT_DISPLAY = "Math Accelerator Error";
	public final static String PID_ERROR_INTERRUPT_FUNCTION_NAME = "Error_ISR";
	
	//Initializer Settings and Options are from GUI
	public final static String MATH_ACC_MODE = "PIDMODE";
	/**
	 * Keys for the per-initializer additional settings; the values below are compared with equals,
	 * so the viewer must send exactly these strings.
	 */
	public final static String Input_Changed = "inputChanged";
	public final static String Output_Changed = "outputChanged";
	public final static String Mode_Changed = "modeChanged";
	public final static String Operation_Changed = "operationChanged";
	public final static String A_Value_Changed = "A_Value";
	public final static String B_Value_Changed = "B_Value";
	public final static String C_Value_Changed = "C_Value";
	public final static String Kp_Value_Changed = "Kp_Value";
	public final static String Ki_Value_Changed = "Ki_Value";
	public final static String Kd_Value_Changed = "Kd_Value";
	public final static String Time_Value_Changed = "Time_Value";
	public final static String Scalar_Value_Changed = "Scalar_Value";
	public final static String K1_Result = "K1_Value";
	public final static String K2_Result = "K2_Value";
	public final static String K3_Result = "K3_Value";
	public final static String Input_unsigned = "unsigned inputs";
	public final static String Input_2Complement = "2's complement signed inputs";
	public final static String Output_unaccumulated = "unaccumulated";
	public final static String Output_accumulated = "accumulated";
	public final static String Mode_AddMultiply = "Add/Multiply";
	public final static String Mode_PID = "PID Controller";
	public final static String Operation_AddMultiply = "Add and Multiply";
	public final static String Operation_Add = "only Add";
	public final static String Operation_Multiply = "only Multiply";
	
	/**
	 * Names written into the PIDMODE option by getSaveConfiguration, one per input/accumulation
	 * combination plus PID.
	 */
	public final static String Mode_Name_2CompSignedInputAcc = "2's compl signed i/p, with acc";
	public final static String Mode_Name_2CompSignedInputWithoutAcc = "2's compl signed i/p, without acc";
	public final static String Mode_Name_UnsignedInputAcc= "unsigned i/p, with acc";
	public final static String Mode_Name_UnsignedInputWithoutAcc = "unsigned i/p, without acc";
	public final static String Mode_Name_PIDController = "PID Controller";
	
	/**
	 * 16-bit bounds: unsigned values span 0..65535, two's-complement values span -32768..32767,
	 * and the unsigned minimum for C is 1 rather than 0.
	 */
	public final static int MinRange_Unsigned = 0;
	public final static int MinCRange_Unsigned = 1;
	public final static int MinRange_2sComplement = -32768;
	public final static int MinCRange_2sComplement = -32768;
	
	public final static int MaxRange_Unsigned = 65535;
	public final static int MaxRange_2sComplement = 32767;
	
	public final static String PIDMinRange = "0";
	public final static String PIDMaxRange = "65535";
	
	
	public MathProgmacv1DefaultMode(Module moduleBase) 
	{
		super(moduleBase, "");
	}
	
	@Override
	public String pinAllocated(Pin pin) 
	{
		return null;
	}

	@Override
	public void pinDeallocated(Pin pin) {}
	
	/**
	 * Fills in every additional setting so later equals calls on the stored strings never see a
	 * missing value; K1..K3 start at "1" and are recomputed only when a PID input changes.
	 */
	private Initializer addNewInitializer(String name)
	{
		ModuleData moduleData = super.getModuleData();
		Initializer initializer = model.addNewInitializer(moduleData, name);
		initializer.setOptionByAlias(PID_ENABLE,"enabled");
		initializer.setAdditionalSetting(Input_Changed, Input_unsigned);
		initializer.setAdditionalSetting(Output_Changed, Output_unaccumulated);
		initializer.setAdditionalSetting(Mode_Changed,Mode_AddMultiply);
		initializer.setAdditionalSetting(Operation_Changed,Operation_AddMultiply);
		initializer.setAdditionalSetting(A_Value_Changed,"0");
		initializer.setAdditionalSetting(B_Value_Changed,"0");
		initializer.setAdditionalSetting(C_Value_Changed,"1");
		initializer.setAdditionalSetting(Kp_Value_Changed,"0");
		initializer.setAdditionalSetting(Ki_Value_Changed,"0");
		initializer.setAdditionalSetting(Kd_Value_Changed,"0");
		initializer.setAdditionalSetting(Time_Value_Changed,"1");
		initializer.setAdditionalSetting(Scalar_Value_Changed,"1");
		initializer.setAdditionalSetting(K1_Result, "1");
		initializer.setAdditionalSetting(K2_Result, "1");
		initializer.setAdditionalSetting(K3_Result, "1");
		return initializer;
	}
	
	/**
	 * Sends the selected initializer to the viewer; requires enableMode to have created the
	 * viewer.
	 */
	private void displayCurrentInitializerSettings()
	{
		int selectedInitializerIndex = model.getSelectedInitializerIndex();
		Initializer initializer = model.getSelectedInitializer();
		
		
		String ValueA = initializer.getAdditionalSettingOption(A_Value_Changed);
		String ValueB = initializer.getAdditionalSettingOption(B_Value_Changed);
		String ValueC = initializer.getAdditionalSettingOption(C_Value_Changed);
		
		// Display only: with "only Add" the viewer shows C as 1, and with "only Multiply" it shows
		// A as 0, whatever is stored.
		if(initializer.getAdditionalSettingOption(Operation_Changed).equals(Operation_Add))
		{
			ValueC="1";
		}
		
		if(initializer.getAdditionalSettingOption(Operation_Changed).equals(Operation_Multiply))
		{
			ValueA="0";
		}
		

		
		viewer.displayCurrentInitializerSettings(selectedInitializerIndex, 
				initializer.getOptionByAlias(PID_ENABLE),
				initializer.getAdditionalSettingOption(Mode_Changed),
				initializer.getAdditionalSettingOption(Operation_Changed),
				initializer.getAdditionalSettingOption(Input_Changed),
				initializer.getAdditionalSettingOption(Output_Changed),
				ValueA,
				ValueB,
				ValueC,
				initializer.getAdditionalSettingOption(Kp_Value_Changed),
				initializer.getAdditionalSettingOption(Ki_Value_Changed),
				initializer.getAdditionalSettingOption(Kd_Value_Changed),
				initializer.getAdditionalSettingOption(Time_Value_Changed),
				initializer.getAdditionalSettingOption(Scalar_Value_Changed),
				initializer.getAdditionalSettingOption(K1_Result),
				initializer.getAdditionalSettingOption(K2_Result),
				initializer.getAdditionalSettingOption(K3_Result)
				);
	}

	@Override
	public ModeContainer getViewer() 
	{
		return viewer;
	}

	@Override
	public void enableMode() 
	{
		//This method is called when this mode is selected and should enable the module mode.
		if(model.getInitializers().isEmpty())
		{
			// Guarantees index 0 exists before it is selected below; reloaded initializers keep
			// this from running.
			addNewInitializer("Initialize");
		}
		//For now always just select the first initializer
		Initializer initializer = model.setSelectedInitializer(0);
		
		// The viewer's starting mode, operation and input come from the first initializer only.
		viewer = new MathProgmacv1DefaultModeViewer(model.getInitializers(),
				initializer.getAdditionalSettingOption(Mode_Changed),
				initializer.getAdditionalSettingOption(Operation_Changed),
				initializer.getAdditionalSettingOption(Input_Changed),
				model.getUseInterrupt());
		viewer.setName(getModuleName());
		viewer.addViewerListener(this);
		
		viewer.setPIDInterrupt(model.getUseInterrupt());
		displayCurrentInitializerSettings();
	}

	@Override
	public void additionalActions()
	{
		// Pairs with the removals in cleanUp; the module is queued for generation as soon as it is
		// added.
		PCGManager.getManager().addPCGListener(this);

		addToGenerateList();
		needsFocus();
	}

	@Override
	public void cleanUp()
	{
		// Undoes additionalActions and enableMode; after this the viewer is null until enableMode
		// runs again.
		PCGManager.getManager().removePCGListener(this);

		removeFromGenerateList();
		removeAllInterrupts();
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
	
	}

	/**
	 * Besides building the save data, this copies the selected initializer's mode and K values
	 * into the model fields and rewrites its PIDMODE option.
	 */
	@Override
	public SaveConfigurationData getSaveConfiguration()
	{
		String data = null;
		
	
		Initializer init;
		init = model.getSelectedInitializer();
		
		SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
		// Both interrupt entries are saved from the same flag, so reloading registers both sources
		// or neither.
		retVal.addSetting(PID_INTERRUPT, Boolean.toString(model.getUseInterrupt()));
		retVal.addSetting(PID_ERROR_INTERRUPT, Boolean.toString(model.getUseInterrupt()));
	
		
		model.setMode(init.getAdditionalSettingOption(Mode_Changed));
		
		model.setK1(init.getAdditionalSettingOption(K1_Result));
		model.setK2(init.getAdditionalSettingOption(K2_Result));
		model.setK3(init.getAdditionalSettingOption(K3_Result));
	   
		retVal.setSaveProperty("mcc.save.pin",  "auto");
		
		String Input = init.getAdditionalSettingOption(Input_Changed);
		String Output = init.getAdditionalSettingOption(Output_Changed);
		String Mode = init.getAdditionalSettingOption(Mode_Changed);
		// Example: mode "Add/Multiply" with "unsigned inputs" and "accumulated" gives "unsigned
		// i/p, with acc"; a mode or combination matching no branch leaves data null and null is
		// stored.
		if(Mode.equals(Mode_AddMultiply))
		{
			if((Input.equals(Input_unsigned)) && (Output.equals(Output_unaccumulated)))
			{
				data = Mode_Name_UnsignedInputWithoutAcc;
			}
			else if((Input.equals(Input_unsigned)) && (Output.equals(Output_accumulated)))
			{
				data= Mode_Name_UnsignedInputAcc;
			}
			else if((Input.equals(Input_2Complement)) && (Output.equals(Output_unaccumulated)))
			{
				data = Mode_Name_2CompSignedInputWithoutAcc;
			}
			else if((Input.equals(Input_2Complement)) && (Output.equals(Output_accumulated)))
			{
				data = Mode_Name_2CompSignedInputAcc;
			}
			
		}
		else if(Mode.equals(Mode_PID))
		{
			data= Mode_Name_PIDController;
		}
		// Only the selected initializer receives PIDMODE; any other initializers keep whatever
		// value they had.
		model.getSelectedInitializer().setOptionByAlias(MATH_ACC_MODE,data);
		return retVal;
	}

	@Override
	public void codeGenerationSuccessful() 
	{
		// Success takes the module off the generate list, and failure puts it back so the next
		// generation retries.
		removeFromGenerateList();
		codeGenerated= true;
	}

	@Override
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
	
	/**
	 * Each saved initializer is added back to the model, and each interrupt source is registered
	 * only when its saved value is exactly "true".
	 */
	@Override
	public String reloadConfiguration(ReloadModuleData data)
	{
		ModuleData moduleData = super.getModuleData();
			
		Iterator<ReloadModuleData.ReloadedInitializer> reloadedInitializers = data.getInitializersIterator();
		while(reloadedInitializers.hasNext())
		{
			ReloadModuleData.ReloadedInitializer reloadedInitializer = reloadedInitializers.next();
			model.addReloadedInitializer(moduleData, reloadedInitializer);
		}	
	    
		String otherSettingOption = data.getOtherSettingOption(PID_INTERRUPT);
		if(otherSettingOption != null && otherSettingOption.equals("true"))
		{
			addToIntSrcList(PID_INTERRUPT, PID_INTERRUPT_DISPLAY, PID_INTERRUPT_FUNCTION_NAME);
		}
	
		otherSettingOption = data.getOtherSettingOption(PID_ERROR_INTERRUPT);
		if(otherSettingOption != null && otherSettingOption.equals("true"))
		{
			addToIntSrcList(PID_ERROR_INTERRUPT, PID_ERROR_INTERRUPT_DISPLAY, PID_ERROR_INTERRUPT_FUNCTION_NAME);
		}
		return null;
	}
  
	@Override
	public String getCTemplate() 
	{
		return "/com/microchip/mplab/modules/mcc/modules/math_progmac/v1/templates/template_c.c";
	}

	@Override
	public String getHTemplate() 
	{
		return "/com/microchip/mplab/modules/mcc/modules/math_progmac/v1/templates/template_h.h";
	}
  
	@Override
	public void pcgSettingChanged(PCGEvent evt)
	{

	}
	 
	/**
	 * Actions and settings share one entry point; after either is handled, any change other than
	 * selecting an initializer marks generated code as stale.
	 */
	@Override
	public void viewerChanged(ViewerEvent ve)
	{
		String property = ve.getProperty().toString();
		String type     = ve.getType();

		//Handle any actions
		if(type.equals("action"))
		{
			viewerAction(ve);
		}
		//or handle any settings
		else if(type.equals("setting"))
		{
			// The interrupt toggle registers or removes both sources together and returns early,
			// skipping viewerSetting and the stale check below.
			if(property.equals("interrupt"))
			{
				// The event value must be a Boolean here, or the cast fails.
				boolean val = (Boolean)ve.getValue();

				if(val)
				{
					addToIntSrcList(PID_INTERRUPT, PID_INTERRUPT_DISPLAY, PID_INTERRUPT_FUNCTION_NAME);
					addToIntSrcList(PID_ERROR_INTERRUPT, PID_ERROR_INTERRUPT_DISPLAY, PID_ERROR_INTERRUPT_FUNCTION_NAME);
				}
				else
				{
					removeFromIntSrcList(PID_INTERRUPT);
					removeFromIntSrcList(PID_ERROR_INTERRUPT);
				}

				// Only this path calls needsFocus when marking generated code as stale.
				if(codeGenerated)
				{
					codeGenerated = false;
					addToGenerateList();
					needsFocus();
				}
				return;
			}
			
			viewerSetting(ve);
		}
			
		// Switching the selected initializer changes no configuration, so it does not force
		// generation again.
		if(codeGenerated && (!property.equals("initializerChanged")))
		{
			codeGenerated = false;
			addToGenerateList();
		}
		
		// Redraws after every event, including ones the handlers already redrew.
		displayCurrentInitializerSettings();
	}
  
	private void viewerAction(ViewerEvent ve)
	{
		
		String property = ve.getProperty().toString();
		// Computed before the branch, so every action event must carry a non-null value, even
		// those that do not use it.
		String option = ve.getValue().toString();
		
		if(property.equals("addInitializer"))
		{
			// The new initializer gets a name built from "InitializeNew" that does not clash with
			// existing initializer names, and it starts with the same defaults as the first one.
			addNewInitializer(Initializer.getInitializerUniqueName("InitializeNew", model.getInitializers()));
		}
		else if(property.equals("removeInit"))
		{
			model.removeSelectedInitializer();
		}
		else if(property.equals("initializerChanged"))
		{
			// For this property the value must be an Integer index into the initializer list.
			int selectedInitializerIndex = ((Integer)ve.getValue()).intValue();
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
		else if(property.equals(Mode_Changed))
		{
			// Changing the mode leaves operation, input, output and PID values as they were.
			model.getSelectedInitializer().setAdditionalSetting(Mode_Changed, option);
		}
		else if(property.equals(Operation_Changed))
		{
			model.getSelectedInitializer().setAdditionalSetting(Operation_Changed, option);
			// Picking add-only stores C as 1; picking multiply-only stores A as 0.
			if(option.equals(Operation_Add))
			{
				model.getSelectedInitializer().setAdditionalSetting(C_Value_Changed, "1");
			}
			if(option.equals(Operation_Multiply))
			{
				model.getSelectedInitializer().setAdditionalSetting(A_Value_Changed, "0");
			}
		}
		else if(property.equals(Input_Changed))
		{
			model.getSelectedInitializer().setAdditionalSetting(Input_Changed, option);
		}
		else if(property.equals(Output_Changed))
		{
			model.getSelectedInitializer().setAdditionalSetting(Output_Changed, option);
		}
		displayCurrentInitializerSettings();
	}

  /**
   * Values are stored as the raw strings sent by the viewer; no range check against the bounds
   * above happens here.
   */
  private void viewerSetting(ViewerEvent ve)
  {
    String property = ve.getProperty().toString();
    String option = ve.getValue().toString();

    
	
	if(property.equals(A_Value_Changed))
	{
      model.getSelectedInitializer().setAdditionalSetting(A_Value_Changed, option);
      displayCurrentInitializerSettings();
      return;
    }
    
	if(property.equals(B_Value_Changed))
    {
      model.getSelectedInitializer().setAdditionalSetting(B_Value_Changed, option);
      displayCurrentInitializerSettings();
      return;
    }
    
	if(property.equals(C_Value_Changed))
    {
      model.getSelectedInitializer().setAdditionalSetting(C_Value_Changed, option);
      displayCurrentInitializerSettings();
      return;
    }
    
	// The non-short-circuit | evaluates every comparison, but the result matches ||; any PID input
	// change recomputes K1..K3 before redrawing.
	if (((property.equals(Kp_Value_Changed)) | (property.equals(Ki_Value_Changed)) | (property.equals(Kd_Value_Changed)) | (property.equals(Time_Value_Changed)) | (property.equals(Scalar_Value_Changed))))
    {
      model.getSelectedInitializer().setAdditionalSetting(property, option);
	  CalculatePIDResult();
      displayCurrentInitializerSettings();
      return;
    }
    // Any property not matched above is treated as a register option alias on the selected
    // initializer.
    model.updateSelectedInitializerByAlias(property, option);
    
  }
	@Override
	public void moduleChanged(ModuleEvent me) 
	{
 
	} 
	
	//Derives the PID coefficients K1..K3 from Kp, Ki, Kd and the sample time, scaled by the scalar
	public void CalculatePIDResult()
	{
		// Reads the selected initializer, so it must run after the new value has been stored, as
		// viewerSetting does.
		Initializer init= model.getSelectedInitializer();
		String Kp = init.getAdditionalSettingOption(Kp_Value_Changed);
		String Ki = init.getAdditionalSettingOption(Ki_Value_Changed);
		String Kd = init.getAdditionalSettingOption(Kd_Value_Changed);
		String Time = init.getAdditionalSettingOption(Time_Value_Changed);
		String scalar = init.getAdditionalSettingOption(Scalar_Value_Changed);
		// Example: Kp=2, Ki=1, Kd=0.5, Time=0.5, scalar=10 gives K1=(2+0.5+1)*10=35; the int cast
		// truncates toward zero, and a non-numeric value or a non-integer scalar throws
		// NumberFormatException.
		int K1 = (int)((Double.parseDouble(Kp)+(Double.parseDouble(Ki)*Double.parseDouble(Time))+(Double.parseDouble(Kd)/Double.parseDouble(Time))) * (Integer.parseInt(scalar)));
		init.setAdditionalSetting(K1_Result, Integer.toString(K1));
		// With the same inputs K2=(-2-2*0.5/0.5)*10=-40; a Time of 0 makes the quotients infinite
		// or NaN, which the cast turns into Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
		int K2 = (int)((-Double.parseDouble(Kp)-((2 * Double.parseDouble(Kd))/Double.parseDouble(Time))) * (Integer.parseInt(scalar)));
		init.setAdditionalSetting(K2_Result, Integer.toString(K2));
		// With the same inputs K3=(0.5/0.5)*10=10.
		int K3 = (int)((Double.parseDouble(Kd)/Double.parseDouble(Time)) * (Integer.parseInt(scalar)));
		init.setAdditionalSetting(K3_Result, Integer.toString(K3));
		
	}
  
}
