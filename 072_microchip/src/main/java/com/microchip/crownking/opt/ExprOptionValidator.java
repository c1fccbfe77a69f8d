/*
 * Checks option text against a regular expression given at construction and returns a verdict plus
 * an explanation. The runtime properties and the option value map it receives are not used.
 */
package com.microchip.crownking.opt;

import com.microchip.crownking.Pair;

import java.util.Properties;

public class ExprOptionValidator implements Option.Validator {

	protected String expr;

	public ExprOptionValidator(String expr) {

		this.expr = expr;
	}

	public void setRuntimeProperties(Properties runtimeProperties) {

		// intentionally blank
	}

	public void setOptionValueMap(OptionValueMap optionValueMap) {

		// intentionally blank
	}

	public boolean isValid(String value) {

		return validate(value).first;
	}

	public Pair<Boolean, String> validate(String value) {

		// String.matches needs the whole text to match, so "[0-9]+" rejects "12a".
		boolean isValid = value.matches(this.expr);
		String whyInvalid = "";

		if ( !isValid ) {
			whyInvalid = "'" + value + "' does not match regular expression '" + this.expr + "'.";
		}

		return new Pair<Boolean, String>(isValid, whyInvalid);
	}
}
