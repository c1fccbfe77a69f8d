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
	 * Like isValid, this method rejects null and empty names and otherwise stores the value and
	 * handles the option change.
	 */
	public Pair<Boolean, String> validate(String value)
	{
		if (!isValid(value))
		{
			return new Pair<Boolean, String>(false, "Setup file name is empty");
		}

		return new Pair<Boolean, String>(true, null);
	}
}
