package com.microchip.mplab.crownkingx;

import com.microchip.crownking.edc.Field;

import org.w3c.dom.Node;

public class xField extends Field {

	public xField(Node node) {
		super(node);
	}
	/**
	 * True if the field is marked hidden or hidden in the IDE.
	 */
	public Boolean isHidden(){
		// Either flag alone hides the field; an absent flag counts as false.
		return (getAsBooleanElse(node, "ishidden", false) || getAsBooleanElse(node, "isidehidden", false));
	}
}
