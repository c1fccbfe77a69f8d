/*
 * Builds a subtype indication from an identifier by looking it up in a shared identifier symbol
 * table and wrapping a type definition in a tree. The static handler and table are set by init,
 * which must run before createSubtypeIndication.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

import com.microchip.mplab.mdbcore.simulator.scl.SCLMessageHandler.SCLErrorType;
import com.microchip.mplab.mdbcore.simulator.scl.Symbol.ObjectStorageClass;

import java.util.ArrayList;

public class SubtypeIndication {

	protected Tree typeMark = null;
	protected ArrayList<Range> constraint = null;	

	public ArrayList<Range> getConstraint() {
		return constraint;
	}

	public Tree getTypeMark() {
		return typeMark;
	}

	public void setConstraint(ArrayList<Range> constraint) {
		this.constraint = constraint;
	}

	public void setTypeMark(Tree typeMark) {
		this.typeMark = typeMark;
	}

	protected static SCLMessageHandler messageHandler = null;
	protected static SymbolTable symbolTableIdentifier = null;
	
	/**
	 * Overwrites the static references, so every instance uses whichever data store was passed
	 * last.
	 */
	public static void init(SCLDataStore sclDataStore) {
		messageHandler = sclDataStore.getSCLMessageHandler();
		symbolTableIdentifier = sclDataStore.getSymbolTableIdentifier(); 
	}
	
	//  subtype_indication  : name
	//                      | name constraint
	public static SubtypeIndication createSubtypeIndication(String id) {
		SubtypeIndication retSubtype = null;
		
		if (id!=null) {
			Symbol symbol = symbolTableIdentifier.retrieveSymbol(id);
			if (symbol==null) {
				//  add id as a new undefined
				messageHandler.error(SCLErrorType.SCL002_UNDEFINED_ID,id);				
				symbol = Symbol.createSubtypeIndicationSymbol(id);
				symbolTableIdentifier.addSymbol(symbol);
			}
			
			// Only a TYPE_DEF symbol yields a result; a null id or a symbol of any other storage
			// class returns null.
			if (symbol.getObjectStorageClass()==ObjectStorageClass.TYPE_DEF) {
				retSubtype = new SubtypeIndication();
				retSubtype.typeMark = Tree.createSubtypeIndicationTree(symbol);
			}
		}
		
		return retSubtype;
	}
	
}
