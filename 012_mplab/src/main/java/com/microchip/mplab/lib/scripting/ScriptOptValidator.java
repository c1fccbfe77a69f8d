/*
 * Validates option values by calling a named script function in a runner looked up from a static
 * id registry. construct sets the runner id and the function name. isValid runs the function and,
 * on failure, reads a message from the runner. validate pairs that verdict with the message.
 */
package com.microchip.mplab.lib.scripting;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.CloneableValidator;
import com.microchip.crownking.opt.OptionValueMap;
import com.microchip.mplab.libs.scripting.runner.ScriptRunner;

import java.util.Hashtable;
import java.util.Properties;

public class ScriptOptValidator implements CloneableValidator {
	String pythonFun;
	int runnerId;
	String why;

	private static int runnerIdGenerator = 0;
	public static Hashtable<Integer, ScriptRunner> runners = new Hashtable<Integer, ScriptRunner>();

	/**
	 * Returns the id just stored and then advances the counter, so the first runner gets 0.
	 */
	public static int addNewRunner(ScriptRunner runner) {
		runners.put(runnerIdGenerator, runner);
		return runnerIdGenerator++;
	}

	public static void deleteRunner(int id) {
		runners.remove(id);
	}
	
	@Override
	public CloneableValidator clone() {
		// The failure message in why is not copied.
		ScriptOptValidator v = new ScriptOptValidator();
		v.pythonFun = pythonFun;
		v.runnerId = runnerId;
		return v;
	}

	/**
	 * A missing runner, or a result that is neither Boolean nor Integer, counts as valid; an
	 * Integer 0 counts as invalid.
	 */
	public boolean isValid(String value) {
		ScriptRunner runner = runners.get(runnerId);
		if (runner == null) return true;
		Object o = runner.executeFunctionIfPresent(pythonFun, value);

		boolean isValid = true;
		if (o instanceof Boolean) {
			isValid = (Boolean) o;
		} else if (o instanceof Integer) {
			isValid = ((Integer) o)!=0;
		}
		if (!isValid)
			why = (String) runner.getObject("validationError");
		return isValid;
	}
	
	
	public Pair<Boolean,String> validate(String value) {
		return new Pair<Boolean, String>(isValid(value), why);
	}

	
	public void setOptionValueMap(OptionValueMap ovm)
	{
		
	}

	public void construct(String[] args) {
		String strRunnerId = args[0];
		if (strRunnerId == null)
			return;
		try {
			runnerId = Integer.parseInt(strRunnerId);
		} catch (NumberFormatException n) {
			// addNewRunner hands out ids counting up from 0, so -1 finds none of the runners it
			// registered, and isValid then accepts every value.
			runnerId = -1;
		}
		pythonFun = args[1];

	}

	public void setRuntimeProperties(Properties props) {
	}

}
