/*
 * Defines two enumerations tagged with strings, one for debug-information parsing modes and one
 * for parsing event kinds. Both follow the same pattern: each constant holds its string, a static
 * block fills a lookup map from string to constant, and get resolves a constant through that map,
 * falling back to eDefault.
 */
package com.microchip.mplab.mdbcore.program.interfaces;

import java.util.HashMap;

public class DebugParsingEvents {
	
	/**
	 * Enumeration which defines the debug process parsing modes: <br>	
	 * onDemand <br>
	 * PreProcessed <br>
	 */
	public static enum eDebugParsingModes {
		eModeOnDemand("onDemand"),
		eModePreProc("PreProcessed"),
		eDefault("default");

		/**
		 * Filled by the static block below; the enum constants already exist when it runs, so
		 * values() is complete there.
		 */
		private static final HashMap<String, eDebugParsingModes> hashmap = new HashMap<String, DebugParsingEvents.eDebugParsingModes>();
		private String value;

		static {
			for (eDebugParsingModes elem: values()) {
				hashmap.put(elem.value, elem);
			}
		}

		eDebugParsingModes(String value) {
			this.value = value;
		}

		/**
		 * Looks up val's string; all three strings are distinct and registered, so a non-null val
		 * maps back to itself, and a null val throws NullPointerException when its value is read.
		 */
		public static eDebugParsingModes get(eDebugParsingModes val) {
			eDebugParsingModes temp = hashmap.get(val.value);
			if (temp == null) {
				return eDefault;
			}
			
			return temp;
		}

		public String value() {
			return value;
		}
	}
	
	/**
	 *<p>
	 * Enumeration field which defines debug parsing event conditions
	 */
	public static enum eDebugParsingEvents{
		eModeOnDemandLoad("onDemandLoad"),
		eModeOnDemandDebugEventUpdate("onDemandDebugEventUpdate"),
		eModePreProcLoad("preProcLoad"),
		eModeOnDemandExhaustiveSymbolSearch("onDemandExhaustiveSymbolSearch"),
		eDefault("default");
		
		private static final HashMap<String, eDebugParsingEvents> hashmap = new HashMap<String, DebugParsingEvents.eDebugParsingEvents>();
		private String value;
	
	    static {
	        for(eDebugParsingEvents elem : values()) {
	            hashmap.put(elem.value, elem);
	        }
	    }
	
	    eDebugParsingEvents(String value) {
	        this.value = value;
	    }
	
	    /**
	     * Same lookup as the modes enum: a non-null val returns itself because all five distinct
	     * strings are in the map.
	     */
	    public static eDebugParsingEvents get(eDebugParsingEvents val) {
	    	eDebugParsingEvents temp = hashmap.get(val.value);
	    	if( temp == null ) {
	    		return eDefault;
	    	}
	    	
	        return temp;
	    }
	
	    public String value() {
	        return value;
	    }
	}
}
