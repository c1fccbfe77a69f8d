package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionValueMap;

import java.util.Properties;

class ETMSetupFileNameValidator implements Option.Validator
{
	private GetTraceOptions cGto;

	public ETMSetupFileNameValidator(GetTraceOptions gtoRef)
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

	/**
	 * Rejects null and empty names. Any other value is stored and the option change is handled at
	 * once, so validating has a side effect.
	 */
	public synchronized boolean isValid(String value)
	{
		if (null == value)
		{
			return false;
		} //check for null input
		if (value.isEmpty())
		{
			return false;
		} //and empty input

		cGto.cETMSetupFile = value.substring(0);
		cGto.handleOptionModifier("tracecontrol.etmtracesetupfiledbx", false, false);

		return true;
	}

	/**
	 * Unlike isValid, this method has no null or empty check and always reports success. A null
	 * value throws here.
	 */
	public Pair<Boolean, String> validate(String value)
	{
		cGto.cETMSetupFile = value.substring(0);
		cGto.handleOptionModifier("tracecontrol.etmtracesetupfiledbx", false, false);

		return new Pair<Boolean, String>(true, null);
	}
}
