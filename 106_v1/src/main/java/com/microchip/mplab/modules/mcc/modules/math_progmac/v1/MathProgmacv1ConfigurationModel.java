package com.microchip.mplab.modules.mcc.modules.math_progmac.v1;

import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

/**
 * Holds the mode name and PID coefficients alongside the initializer list for this module
 * instance.
 */
public class MathProgmacv1ConfigurationModel extends DefaultModuleModel
{
	//Additional global settings Declaration. Used for storing other module configuration items that are global for all initializers
	private String mode;
	/**
	 * The K values are copied in from the selected initializer on each save, so they reflect the
	 * last save rather than live edits.
	 */
	private String k1,k2,k3;
	
  
	public MathProgmacv1ConfigurationModel(String modeName, String instanceNumber)
	{
		super(modeName, instanceNumber);
	}
	
	//Additional global settings Getter. Used to return other module configuration items that are global for all initializers.
	public String getMode()
	{
		return mode;
	}
	
	
	public String getK1()
	{
		return k1;
	}
	
	public String getK2()
	{
		return k2;
	}
	
	public String getK3()
	{
		return k3;
	}
		
	//Additional global setting Setters
	public void setMode(String selmode)
	{
		this.mode = selmode;
	}
		
	
	public void setK1(String k1result)
	{
		this.k1 = k1result;
	}
		
	public void setK2(String k2result)
	{
		this.k2 = k2result;
	}
	
	public void setK3(String k3result)
	{
		this.k3 = k3result;
	}

	
  
}
