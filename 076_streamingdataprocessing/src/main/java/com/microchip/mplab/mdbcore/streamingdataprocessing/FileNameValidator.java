/*
 * Option validator for the trace file name. Both isValid and validate accept any non-null value,
 * store it in the shared GetTraceOptions and report the tracecontrol.tracefile change.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionValueMap;

import java.util.Properties;

class FileNameValidator implements Option.Validator
{

	private GetTraceOptions cGto;

	public FileNameValidator(GetTraceOptions gtoRef)
	{
		super();
		cGto = gtoRef;
	}

	public void setRuntimeProperties(Properties prprts)
	{
	}

	public void setOptionValueMap(OptionValueMap ovm)
	{
	}

	public synchronized boolean isValid(String value)
	{
		// A null value throws NullPointerException here instead of returning false.
		cGto.cTraceFile = value.substring(0);
		cGto.handleOptionModifier("tracecontrol.tracefile", false, false);

		return true;
	}

	public Pair<Boolean, String> validate(String value)
	{
		cGto.cTraceFile = value.substring(0);
		cGto.handleOptionModifier("tracecontrol.tracefile", false, false);

		return new Pair<Boolean, String>(true, null);
	}

}
