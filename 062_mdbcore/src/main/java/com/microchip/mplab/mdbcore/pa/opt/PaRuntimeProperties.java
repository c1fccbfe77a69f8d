/*
 * Each time an assembly is set, pm5paDefaultLogPath is pointed at pm5pa.log inside the project
 * directory.
 */
package com.microchip.mplab.mdbcore.pa.opt;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.pm5.opt.Pm5RuntimeProperties;

public class PaRuntimeProperties extends Pm5RuntimeProperties
{
	public PaRuntimeProperties()
	{
		super();
	}
	
	@Override
	public void setAssembly(Assembly assembly) 
	{
		super.setAssembly(assembly);
		setProperty("pm5paDefaultLogPath", getProjectDirectory()+"/"+"pm5pa.log"); 
	}
}
