package com.microchip.mplab.mdbcore.simulator.scl;

import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

public class Symbol implements Comparable<Symbol> {
	
	//static declarations
	protected static SCLDataStore sclDataStore = null;
	/**
	 * Shared by all symbols and null until init runs, so code that dereferences them before then
	 * throws NullPointerException.
	 */
	protected static SCLMessageHandler messageHandler = null;
	protected static SymbolTable symbolTableLiteral = null;
	/**
	 * One sequence starting at 1, advanced by tempName, uniqueNumber and getAutoName alike: if
	 * tempName returns "1", a following uniqueNumber call returns 2.
	 */
	protected static int tempNameVal = 1;
	protected static TypeTable typeTable = null;
	protected static SymbolViewProvider symbolViewProvider = null;
	protected static RegisterViewProvider registerViewProvider = null;
	protected static ITranslator translator = null;
	public static final String SYMBOL_PC = "PC";
	
	public static enum Signature {NONE, SYMBOL, ELEMENT};
	
	public static enum ObjectStorageClass {ALIAS, CONSTANT, ENUM, FILE, 
		PHYSICAL, SIGNAL, TYPE_DEF, VARIABLE};
	
	/**
	 * Both bounds start at the ends of the long range, so a symbol whose limits are never set
	 * carries no narrower range.
	 */
	public static class Limits {
		
		protected long maxLong = Long.MAX_VALUE;
		protected long minLong = Long.MIN_VALUE;
		public long getMaxLong() {return maxLong;}
		public long getMinLong() {return minLong;}
		public void setMaxLong(long newMax) {maxLong = newMax;}
		public void setMinLong(long newMin) {minLong = newMin;}
	}
	
	/**
	 * Long.MAX_VALUE is the "unresolved" marker; resolveSharedVar resets to it first and warns if
	 * it is still there at the end.
	 */
	protected long address = Long.MAX_VALUE;
	protected boolean defined = false;
	protected String name = null;                                                        
	protected ObjectStorageClass objectStorageClass = null;                                       
	protected Type type = null;                                   
	/**
	 * Each symbol gets its own SymbolValue, so factories can call its setters at once;
	 * createNewLiteral and createNewVariable replace it.
	 */
	protected SymbolValue value = new SymbolValue();                                        
	protected Limits limits = new Limits();                                         
	protected AttributeList attributeList = new AttributeList();                              
	protected Signature signature = Signature.NONE;  
	
    /**
     * Set only by createTempRecordElementSymbol, together with the element it refers to.
     */
    protected boolean isRecordElementSymbol = false;
    protected RecordElement recordElement = null;
    protected boolean isPC = false;
    protected boolean isFileMemAddress = false;
    
	public Symbol() {
	
	}
	
	public Symbol(String name) {
		this.name = name;
	}
	
	public Symbol(String name, ObjectStorageClass objectStorageClass) {
		this.name = name;
		this.objectStorageClass = objectStorageClass;
	}
	
	public Symbol(String name, Type type) {
		this.name = name;
		this.type = type;
	}
	
	/**
	 * Caches parts of the data store for all symbols; any provider absent from the lookup is
	 * stored as null, and resolveSharedVar fetches its providers again.
	 */
	public static void init(SCLDataStore dataStore) {
		
		sclDataStore = dataStore;
		messageHandler = dataStore.getSCLMessageHandler();
		typeTable = dataStore.getTypeTable();
		symbolTableLiteral = dataStore.getSymbolTableLiteral();
		symbolViewProvider = 
				dataStore.getSimulatorDataStore().getAssembly().getLookup().lookup(SymbolViewProvider.class);
		registerViewProvider = 
				dataStore.getSimulatorDataStore().getAssembly().getLookup().lookup(RegisterViewProvider.class);
		translator = 
				dataStore.getSimulatorDataStore().getAssembly().getLookup().lookup(ITranslator.class);		
	}
	
	/**
	 * Uses only the name, which agrees with equals because equal symbols always have equal names;
	 * a null name throws NullPointerException.
	 */
	@Override
	public int hashCode() {
		
		return 7 * name.hashCode();			
	}
	
	/**
	 * Orders by name, then type, then storage class; unlike equals there are no null guards, so a
	 * null name or storage class on either side throws.
	 */
	@Override
	public int compareTo(Symbol otherSymbol) {
		
        int retVal = 0;		
        retVal = name.compareTo(otherSymbol.name);
        if(retVal != 0) return retVal;
        retVal = type.compareTo(otherSymbol.type);
        if(retVal != 0) return retVal;                             
        retVal = objectStorageClass.compareTo(otherSymbol.objectStorageClass);          
		return retVal;
	}
	
	/**
	 * Equal only for the exact same class with name, type and storage class all non-null and equal
	 * on both sides; a symbol with a null field (such as an enumeration or physical symbol, which
	 * have no type) equals nothing but itself.
	 */
	@Override
	public boolean equals(Object otherObject) {
		
		if(this == otherObject) return true;
		if(otherObject == null) return false;
		if(getClass() != otherObject.getClass()) return false;
		
		Symbol otherSymbol = (Symbol)otherObject;
		
		boolean namesEqual = false;
        if(name != null && otherSymbol.name != null) {
        	
        	namesEqual = name.equals(otherSymbol.name);
        }
        
        boolean typesEqual = false;
        if(type != null && otherSymbol.type != null) {
        	
        	typesEqual = type.equals(otherSymbol.type);
        }
        
        boolean objectStorageClassesEqual = false;
        if(objectStorageClass != null && otherSymbol.objectStorageClass != null) {
        	
        	objectStorageClassesEqual = objectStorageClass.equals(otherSymbol.objectStorageClass);
        }
        
        return namesEqual && typesEqual && objectStorageClassesEqual;
	}
	
	public long getAddress(){return address;}
	public boolean getDefined(){return defined;}
	public String getName(){return name;}
	public ObjectStorageClass getObjectStorageClass(){return objectStorageClass;}
	public Type getType(){return type;}
	public SymbolValue getValue(){return value;}
	public Limits getLimits(){return limits;}
	public AttributeList getAttributeList(){return attributeList;}
	public Signature getSignature(){return signature;}
	public boolean getIsRecordElementSymbol(){return isRecordElementSymbol;}
	public RecordElement getRecordElement(){return recordElement;}
	public boolean getIsPC(){return isPC;}
	public boolean getIsFileMemAddress(){return isFileMemAddress;}
	
	public void setAddress(long address){this.address = address;}
	public void setDefined(boolean defined){this.defined = defined;}
	public void setName(String name){this.name = name;}
	public void setObjectStorageClass(ObjectStorageClass osc){objectStorageClass = osc;}
	public void setType(Type type){this.type = type;}
	public void setValue(SymbolValue value){this.value = value;}
	public void setLimits(Limits limits){this.limits = limits;}
	public void setAttributeList(AttributeList list) {attributeList = list;}
	public void setSignature(Signature newSignature) {signature = newSignature;}
	public void setIsPC(boolean isPC) {this.isPC = isPC;}
	public void setIsFileMemAddress(boolean isFMA) {isFileMemAddress = isFMA;}
	
	/**
	 * The name is the decimal text, so 42 becomes "42" with type UniversalInteger, which is how
	 * SymbolTable finds it again by name and type name.
	 */
	public static Symbol createNewIntLiteral(long l) {
		
		Symbol retVal = new Symbol();
		retVal.name = Long.toString(l);
		retVal.objectStorageClass = ObjectStorageClass.CONSTANT;
		retVal.type = sclDataStore.getTypeTable().getType("UniversalInteger");
		retVal.value.setValueLong(l);
		return retVal;
	}
	
	public static Symbol createNewBooleanLiteral(boolean b) {
		
		Symbol retVal = new Symbol();
		retVal.name = Boolean.toString(b);
		retVal.objectStorageClass = ObjectStorageClass.CONSTANT;
		retVal.type = sclDataStore.getTypeTable().getType("boolean");
		// Booleans are stored as longs: true as 1, false as 0.
		retVal.value.setValueLong(b?1:0);
		return retVal;
	}
	
	public static Symbol createNewRealLiteral(double l) {
		
		Symbol retVal = new Symbol();
		retVal.name = Double.toString(l);
		retVal.objectStorageClass = ObjectStorageClass.CONSTANT;
		retVal.type = sclDataStore.getTypeTable().getType("UniversalReal");
		retVal.value.setValueDouble(l);
		return retVal;
	}
	
	/**
	 * The int is cut to a char, and the value is kept both as that char and as a one-character
	 * string, which is also the name.
	 */
	public static Symbol createNewCharacterLiteral(int l) {
		
		Symbol retVal = new Symbol();
		retVal.name = Character.toString((char)l);
		retVal.objectStorageClass = ObjectStorageClass.CONSTANT;
		retVal.type = sclDataStore.getTypeTable().getType("CharacterLiteral");
		retVal.value.setValueChar((char)l);
		retVal.value.setValueString(new Character((char)l).toString());
		return retVal;
	}
	
	/**
	 * Each string length has its own type; the first literal of a given length creates and
	 * registers that type, and later literals of the same length reuse it.
	 */
	public static Symbol createNewStringLiteral(String l) {
		
		int strLen = l.length();
		String typeName = Type.makeStringTypeName(strLen);
		Type stringType = typeTable.getType(typeName);
		if(stringType == null) {
			
			stringType = Type.makeStringType(strLen);
			typeTable.addType(stringType);
		}
		
		Symbol retVal = new Symbol();
		retVal.setName(l);
		retVal.setObjectStorageClass(ObjectStorageClass.CONSTANT);
		retVal.setType(stringType);	
		retVal.getValue().setValueString(l);
		return retVal;
	}
	
	/**
	 * No type is set, so SymbolTable locates these only by storage class ENUM.
	 */
	public static Symbol createNewEnumerationLiteral(String l) {
		
		Symbol retVal = new Symbol();
		retVal.setName(l);
		retVal.setObjectStorageClass(ObjectStorageClass.ENUM);
		retVal.getValue().setValueString(l);
		return retVal;
	}

	/**
	 * Named from the shared counter, so a temporary is named like "5" and has signature SYMBOL.
	 */
	public static Symbol createNewTemporary(ObjectStorageClass storageClass, Type type) {
		
		Symbol retVal = new Symbol();
		retVal.signature = Signature.SYMBOL;
		retVal.name = tempName();
		retVal.objectStorageClass = storageClass;
		retVal.type = type;
		return retVal;
	}
	
	protected static String tempName() {
		
		return Integer.toString(tempNameVal++);		
	}
	
	public static int uniqueNumber() {
		
		return tempNameVal++;		
	}
	
	/**
	 * With root "field" and counter 7 this returns "field.7" and leaves the counter at 8.
	 */
	public static String getAutoName(String root) {

		return root + "." + tempNameVal++;
	}
	
	/**
	 * Starts at otherSymbol itself and follows each value's getEquatedTo link, returning true once
	 * this symbol is reached and false when the chain ends; a null argument is reported as an
	 * error and the loop does not run.
	 */
	public boolean labelsEqual(Symbol otherSymbol) {
		
		boolean retVal = false;
		if(otherSymbol == null) messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
		SymbolValue value = null;
		Symbol nextSymbol = otherSymbol;
		while(nextSymbol != null) {
			
			if(nextSymbol == this) {
				
				retVal = true;
				break;
			}
			value = nextSymbol.getValue();
			nextSymbol = value.getEquatedTo();			
		}
		return retVal;
	}
	
    /**
     * The name is the element name plus a counter suffix and the type comes from the element; no
     * storage class is set.
     */
    public static Symbol createTempRecordElementSymbol(RecordElement recElmt) {

        Symbol newSymbol = new Symbol();
        newSymbol.isRecordElementSymbol = true;
        newSymbol.recordElement = recElmt;
        newSymbol.name = getAutoName(recElmt.getName());
        newSymbol.type = recElmt.getType();
        return newSymbol;
    }

    public static Symbol createPhysicalSymbol(String id) {
        
    	Symbol newSymbol = new Symbol();
        newSymbol.name = id;
        newSymbol.objectStorageClass = ObjectStorageClass.PHYSICAL;
        newSymbol.value.setValueString(id);
        return newSymbol;
    }
    
    public static Symbol createSimpleNameSymbol(String id) {

        Symbol newSymbol = new Symbol();
        newSymbol.name = id;
        newSymbol.setType(typeTable.getType("<void>"));
        return newSymbol;
    }
    
    /**
     * Copies name with a "-" prefix, storage class and type, but only the long value: 5 gives "-5"
     * with value -5, and Long.MIN_VALUE stays Long.MIN_VALUE after negation.
     */
    public static Symbol createNegatedSymbol(Symbol original) {
    	
        Symbol newSymbol = new Symbol();
		newSymbol.name = "-" + original.getName();		
		newSymbol.objectStorageClass = original.objectStorageClass;		
		newSymbol.type = original.type;		
		newSymbol.getValue().setValueLong(-(original.getValue().getValueLong()));
        return newSymbol;
    }
    
    public static Symbol createSubtypeIndicationSymbol(String id) {

        Symbol symbol = new Symbol();
        symbol.name = id;
        symbol.type = typeTable.getType("<void>");
        symbol.objectStorageClass = ObjectStorageClass.TYPE_DEF;
        return symbol;
    }
	
    /**
     * Stores the caller's SymbolValue reference itself, so later changes through either reference
     * are seen by both; createNewVariable instead stores the result of SymbolValue.copy.
     */
    public static Symbol createNewLiteral(SymbolValue value, Type type) {

        Symbol newSymbol = new Symbol();
        newSymbol.name = value.toString(type);
        newSymbol.objectStorageClass = ObjectStorageClass.CONSTANT;
        newSymbol.type = type;
        newSymbol.value = value;
        newSymbol.signature = Signature.SYMBOL;
        return newSymbol;
    }

    
    public static Symbol createNewVariable(String name, Type type, SymbolValue value) {

        Symbol newSymbol = new Symbol();
        newSymbol.name = name;
        newSymbol.type = type;
        newSymbol.value = SymbolValue.copy(value);
        newSymbol.objectStorageClass = ObjectStorageClass.VARIABLE;
        return newSymbol;
    }

    /**
     * Resolution order: a debug-style name is parsed directly, otherwise the symbol view's raw
     * symbol is tried, and the register view only when that finds nothing; without a symbol view
     * provider the register view is never asked.
     */
    public void resolveSharedVar() {

        if(name != null) {
            address = Long.MAX_VALUE;
            // With debugging on, a name like "_testVar_10" resolves to 0x10 = 16 without asking
            // any provider.
            if(sclDataStore.getSimulatorDataStore().getDebugOn() && this.isDebugVar()) {
                
                address = this.translateDebugVar();
            } else {
                // Fetching again replaces the shared static providers, so every symbol sees the
                // providers found here.
                symbolViewProvider = 
                        sclDataStore.getSimulatorDataStore().getAssembly().getLookup().lookup(SymbolViewProvider.class);
                registerViewProvider =
                        sclDataStore.getSimulatorDataStore().getAssembly().getLookup().lookup(RegisterViewProvider.class);
                if (symbolViewProvider != null){
                    com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol translatorSymbol;
                    translatorSymbol = symbolViewProvider.getRawSymbol(name);

                    if (translatorSymbol != null) {
                        address = translatorSymbol.Address();
                    } else if (registerViewProvider != null) {
                        // Any exception from resolve leaves the address at the marker, which leads
                        // to the warning below.
                        try {
                            SFRegister sfrRegister = registerViewProvider.resolve(name);
                            if(sfrRegister != null){
                                address = sfrRegister.getAddress();
                            }
                        } catch (Exception ex){
                            // an unresolved name is reported below
                        }
                        
                    }
                }

            }

            if(address == Long.MAX_VALUE) {
                messageHandler.warning(SCLMessageHandler.SCLErrorType.SCL048_UNRECOGNIZED_VAR, name);
            }
        }
    }


    /**
     * Unlike resolveSharedVar, the resolved address goes into the value, not into the address
     * field; a TranslatorException leaves the value unchanged and only warns.
     */
    public void resolveSharedLabel() {

        // This local lookup hides the static translator cached by init.
        ITranslator translator = 
                sclDataStore.getSimulatorDataStore().getAssembly().getLookup().lookup(ITranslator.class);

        if (translator == null) messageHandler.error(SCLMessageHandler.SCLErrorType.SCL041_NO_TRANSLATOR);
        long labelAddress = Long.MAX_VALUE;

        try {

            if(sclDataStore.getSimulatorDataStore().getDebugOn() && this.isDebugLabel()) {
                
                labelAddress = this.translateDebugLabel();
            } else {
                labelAddress = translator.getAddressFromLabel(name);
            }
            
            // The marker Long.MAX_VALUE is stored too, so an unresolved label still overwrites the
            // value before the warning.
            value.setValueLong(labelAddress);
            if(labelAddress == Long.MAX_VALUE) {
                messageHandler.warning(SCLMessageHandler.SCLErrorType.SCL042_UNRECOGNIZED_LABEL, name);
            }
            
            
        } catch (TranslatorException ex) {

            messageHandler.warning(SCLMessageHandler.SCLErrorType.SCL042_UNRECOGNIZED_LABEL, name);
        }



    }

    private boolean isDebugLabel() {
        
        return (name.startsWith("_testLabel"));
    }
    
    /**
     * Parses the text after the last underscore as hex: "_testLabel_1F0" gives 496. A non-hex
     * suffix throws NumberFormatException, which the TranslatorException handler in
     * resolveSharedLabel does not catch.
     */
    private long translateDebugLabel() {
        
        long retVal = Long.MAX_VALUE;
        
        if(isDebugLabel()) {
           
            retVal = Long.parseLong(name.substring(name.lastIndexOf('_')+1), 16); 
        }
        return retVal;
    }

    private boolean isDebugVar() {
        
        return (name.startsWith("_testVar"));
    }
    
    /**
     * Same parsing as translateDebugLabel, e.g. "_testVar_A" gives 10.
     */
    private long translateDebugVar() {
        
        long retVal = Long.MAX_VALUE;
        
        if(isDebugVar()) {
           
            retVal = Long.parseLong(name.substring(name.lastIndexOf('_')+1), 16); 
        }
        return retVal;
    }


}
