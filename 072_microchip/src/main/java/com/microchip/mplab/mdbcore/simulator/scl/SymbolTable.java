/*
 * Keeps symbols in buckets keyed by name, so one name can hold several symbols that differ by type
 * or storage class. The lookup methods return the first match in a bucket's insertion order,
 * chosen by storage class, type name, type identity or a caller's query. retrieveOrAddLiteral
 * makes each literal text and type map to one shared symbol, and retrieveSubProgSymbol picks among
 * same-named subprograms by checking argument lists. init must run before error reporting or the
 * type table is used.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SymbolTable {
	
	protected HashMap<String, ArrayList<Symbol>> table = new HashMap<String, ArrayList<Symbol>>();
	protected SCLDataStore dataStore = null;
	protected SCLMessageHandler messageHandler = null;
	
	public void init(SCLDataStore dataStore) {
	
		this.dataStore = dataStore;
		messageHandler = dataStore.getSCLMessageHandler();
	}

	/**
	 * Skips a symbol only when the bucket already holds an equal one under Symbol.equals; symbols
	 * with a null type or storage class never compare equal, so such duplicates are all kept.
	 */
	public void addSymbol(Symbol symbol) {
	
		String key = symbol.getName();
		ArrayList<Symbol> list = null;
		if(table.containsKey(key)) {
			
			list = table.get(key);
		} else {
			
			list = new ArrayList<Symbol>();
			table.put(key, list);
		}
		
		if(!list.contains(symbol)) list.add(symbol);	
	}
	
	/**
	 * Returns the first symbol added under the name; addSymbol gives every new bucket its first
	 * symbol at once, so get(0) has an element.
	 */
	public Symbol retrieveSymbol(String name) {
	
		Symbol retVal = null;
		if(table != null) {
			
			ArrayList<Symbol> list = table.get(name);
			if(list != null) {
				
				retVal = list.get(0);				
			}
		}
		return retVal;
	}
	
	public Symbol retrieveSymbol(String name, Symbol.ObjectStorageClass objectStorageClass) {
		
		Symbol retVal = null;
		if(table != null) {
			
			ArrayList<Symbol> list = table.get(name);
			if(list != null) {
				
				for(Symbol symbol:list) {
					
					if(symbol.getObjectStorageClass() == objectStorageClass) {
						
						retVal = symbol;
						break;
					}					
				}
			}
		}
		return retVal;
	}
	
	public Symbol retrieveSymbol(String name, String type) {
		
		Symbol retVal = null;
		if(table != null) {
			
			ArrayList<Symbol> list = table.get(name);
			if(list != null) {
				
				for(Symbol symbol:list) {
					
					// enumeration and physical symbols carry no type
					if(symbol.getType() != null && symbol.getType().getName().equals(type)) {
						
						retVal = symbol;
						break;
					}					
				}
			}
		}
		return retVal;
	}	
	
	/**
	 * Compares Type objects by identity, not with equals.
	 */
	public Symbol retrieveSymbol(String name, Type type) {
		
		Symbol retVal = null;
		if(table != null) {
			
			ArrayList<Symbol> list = table.get(name);
			if(list != null) {
				
				for(Symbol symbol:list) {
					
					if(symbol.getType() == type) {
						
						retVal = symbol;
						break;
					}					
				}
			}
		}
		return retVal;
	}
	
	public interface Query {
		
		public boolean isRequestedSymbol(Symbol candidate);
	}
	
	/**
	 * Walks the buckets in HashMap order, so when several symbols match, which one is returned
	 * does not follow insertion order.
	 */
	protected Symbol retrieveSymbol(Query query) {
		
		Symbol retVal = null;
		if(table != null && query != null) {
			
			for(Map.Entry<String, ArrayList<Symbol>> entry:table.entrySet()) {
				
				if(retVal != null) break;
				for(Symbol symbol:entry.getValue()) {
					
					if(query.isRequestedSymbol(symbol)) {
					
						retVal = symbol;
						break;
					}					
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Returns the table's own bucket, so changes to it change the table; null when the name is
	 * absent.
	 */
	public ArrayList<Symbol> retrieveSymbolList(String name) {
		
		ArrayList<Symbol> retVal = null;
		if(table != null) {
			
			retVal = table.get(name);
		}
		return retVal;
	}
	
	/**
	 * literal must be the boxed type that matches type (Long, Boolean, Double, Integer or String),
	 * or the cast throws ClassCastException. A type string outside the listed ones returns null.
	 */
	public Symbol retrieveOrAddLiteral(Object literal, String type) {
		
		Symbol retVal = null;
		if(literal != null) {
			
			// E.g. 42L looks up "42" with type UniversalInteger; the first call creates and adds
			// the literal, and later calls return that same symbol.
			if(type.equals("UniversalInteger")) {
				
				Long value = (Long)literal;
				retVal = retrieveSymbol(value.toString(), type);
				if(retVal == null) {
					
					retVal = Symbol.createNewIntLiteral(value);
					addSymbol(retVal);
				}
			} else if(type.equals("boolean")) {
				
				Boolean value = (Boolean)literal;
				retVal = retrieveSymbol(value.toString(), type);
				if(retVal == null) {
					
					retVal = Symbol.createNewBooleanLiteral(value);
					addSymbol(retVal);
				}
			} else if(type.equals("UniversalReal")) {
					
				Double value = (Double)literal;
				retVal = retrieveSymbol(value.toString(), type);
				if(retVal == null) {
					
					retVal = Symbol.createNewRealLiteral(value);
					addSymbol(retVal);
				}
			} else if(type.equals("CharacterLiteral")) {
				
				int value = (Integer)literal;
				// The key matches the name createNewCharacterLiteral gives, the one-character
				// string.
				retVal = retrieveSymbol(Character.toString((char)value), type);
				if(retVal == null) {
					
					retVal = Symbol.createNewCharacterLiteral(value);
					addSymbol(retVal);
				}
			} else if(type.equals("string")) {
				
				String value = (String)literal;
				// "hi" is searched under the type name that makeStringTypeName gives for length 2,
				// matching the type createNewStringLiteral assigns.
				retVal = retrieveSymbol(value, Type.makeStringTypeName(value.length()));
				if(retVal == null) {
					
					retVal = Symbol.createNewStringLiteral(value);
					addSymbol(retVal);
				}
			} else if(type.equals("enum")) {
				
				// Enumeration literals are defined here, not reused: an existing ENUM symbol of
				// the same name is reported as redefined and null is returned.
				String value = (String)literal;
				retVal = retrieveSymbol(value, Symbol.ObjectStorageClass.ENUM);
				if(retVal != null) {
					
					messageHandler.error(SCLMessageHandler.SCLErrorType.SCL003_REDEFINED_ID, value);
					retVal = null;
				} else {
					
					retVal = Symbol.createNewEnumerationLiteral(value);
					addSymbol(retVal);
				}
			}
		}
		return retVal;
	}
	
	/**
	 * The name is value.toString(type); a new symbol keeps the given SymbolValue object itself
	 * rather than a copy.
	 */
	public Symbol retrieveOrAddLiteral(SymbolValue value, Type type) {
		
		String stringLiteral = value.toString(type);
		Symbol newSymbol = retrieveSymbol(stringLiteral, type);
		if(newSymbol == null || newSymbol.type != type) {
			
			newSymbol = Symbol.createNewLiteral(value, type);
			addSymbol(newSymbol);
		}
		return newSymbol;
	}
	
	/**
	 * Takes the first symbol in the bucket whose type is a subprogram and whose formals accept the
	 * arguments; a null type is replaced by "<void>" before the isSubProgram check.
	 */
	public Symbol retrieveSubProgSymbol(String name, ArrayList<Tree> arguments) {
		
		Symbol retSymbol = null;
		ArrayList<Symbol> list = retrieveSymbolList(name);							
		if(list != null) {
						
			for(Symbol subProgSymbol:list) {
							
				Type subProgType = subProgSymbol.getType();
				if(subProgType == null) subProgType = dataStore.getTypeTable().getType("<void>");
				if(subProgType.isSubProgram()) {
					
					if(validateArgs(subProgType.getParameters(), arguments)) {
						
						retSymbol = subProgSymbol;
						break;
					}
				}
			}								
		}
		return retSymbol;
	}
	
	/**
	 * Each argument is checked against the formal at the same position with
	 * Type.validateAssignment, where null means mismatch. Two formals with one argument pass the
	 * loop, then fail the count check; no arguments match only a subprogram with no formals.
	 */
	protected boolean validateArgs(ArrayList<FormalParameter> formals, ArrayList<Tree> arguments) {
        	
		boolean retVal = true;
		int numFormals = 0;
	    if(formals != null) numFormals = formals.size();
	    int numArguments = 0;
	    if(arguments != null) numArguments = arguments.size();
	    
	    if(numArguments != 0) {
	    	
		    for(int p=0; p<numArguments; p++) {
		        	            	
		    	// more arguments than formal parameters cannot match
		    	if(p >= numFormals) {
		    		
		    		retVal = false;
		    		break;
		    	}
		    	FormalParameter formal = formals.get(p);
	            Tree argument = arguments.get(p);
	            if(Type.validateAssignment(formal.getType(), argument) == null) {
	            	
	            	retVal = false;
	            	break;
	            }            	            	            
	        }	    

	    	if(numArguments < numFormals) retVal = false;
	    } else {
	    	retVal = (numFormals == 0);
	    }
	    return retVal;
	}
}
