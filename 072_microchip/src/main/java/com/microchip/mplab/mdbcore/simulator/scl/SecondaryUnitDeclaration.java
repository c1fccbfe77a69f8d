/*
 * Stores a secondary unit declaration as a unit-name symbol, a quantity symbol and a units string.
 * All three are set by the constructor, are changeable through setters, and default to null.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

public class SecondaryUnitDeclaration {

	Symbol unitName = null;
	Symbol quantity = null;
	String units = null;

	public Symbol getQuantity() {
		return quantity;
	}

	public Symbol getUnitName() {
		return unitName;
	}

	public String getUnits() {
		return units;
	}

	public void setQuantity(Symbol quantity) {
		this.quantity = quantity;
	}

	public void setUnitName(Symbol unitName) {
		this.unitName = unitName;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public SecondaryUnitDeclaration(Symbol unitName, Symbol quantity, String units) {
		this.unitName = unitName;
		this.quantity = quantity;
		this.units = units;
	}
	
	

}
