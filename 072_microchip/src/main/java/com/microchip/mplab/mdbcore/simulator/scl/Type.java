/*
 * Type models a type in the SCL language as an operator with an optional operand type (element,
 * target or return type), a size and an alignment, plus data for each kind: enum literals,
 * physical units, parameters, record elements and a pin. Its static handles start null, and init
 * must be given the data store before any constructor, factory or check that reads the type table,
 * the symbol tables or the message handler. A Type is built either by the TypeDefinition
 * constructor, which dispatches to one complete*TypeDef method, or by the static factories for
 * pointer, string and process types. isEqual and validateAssignment decide type compatibility, and
 * validateAssignment may rewrite the source tree's type and symbol when it resolves enum literals
 * or character strings.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

import com.microchip.mplab.mdbcore.simulator.Pin;

import java.util.ArrayList;

/**
 * Natural ordering comes from compareTo, which compares structure (operator, operand, symbol,
 * alignment, size) rather than names.
 */
public class Type implements Comparable<Type>  {
	// simple types
	public static final String TYPE_BYTE				= "byte";
	public static final String TYPE_BIT				= "bit";
	public static final String TYPE_BOOLEAN			= "boolean";
	public static final String TYPE_CYCLE				= "cycle";
	public static final String TYPE_CHARACTER			= "character";
	public static final String TYPE_TIME 				= "time";
	public static final String TYPE_VOLTAGE			= "voltage";
	// others
	public static final String TYPE_STRING				= "string";
	public static final String TYPE_TEXT 				= "text";
	public static final String TYPE_LINE 				= "line";
	public static final String TYPE_VECTOR_FILE_MODE	= "vector_file_mode";
	public static final String TYPE_FILE_OPEN_KIND		= "file_open_kind";
	public static final String TYPE_FILE_OPEN_STATUS	= "file_open_status";
	public static final String TYPE_SEVERITY_LEVEL		= "severity_level";
	// meta-types
	public static final String TYPE_ENUM 				= "enum";
	/**
	 * Used both as the name of every type made by makePointerType and as the identifier-table key
	 * for its shared symbol.
	 */
	public static final String TYPE_POINTER 			= "T*";
	public static final String TYPE_ADDRESS 			= "paddress";
	public static final String TYPE_BOX       			= "<>";
	/**
	 * A SUBPROGRAM whose operand is the table's void type is a procedure; any other operand makes
	 * it a function.
	 */
	public static final String TYPE_VOID       		= "<void>";
	public static final String TYPE_UNIVERSAL_INTEGER  = "UniversalInteger";
	public static final String TYPE_UNIVERSAL_REAL  	= "UniversalReal";
	public static final String TYPE_CHARACTER_LITERAL  = "CharacterLiteral";
	public static final String TYPE_PIN          = "pin";

	
	/**
	 * compareTo orders operators by their declared position, so reordering these constants changes
	 * how types sort.
	 */
	public enum Operator { 
		VOID, ENUM, PHYSICAL, CHAR, UNIVINT, INTEGER, UNSIGNED, UNIVREAL, SUBPROGRAM, ARRAY, POINTER, RECORD, PROCESS, FILE, UNCONSTRAINED, PIN
	};
	
	// Static handles to global objects
	protected static SCLMessageHandler messageHandler	= null;
	protected static SCLDataStore sclDataStore					= null;
	protected static SymbolTable symbolTableIdentifier 	= null;
	protected static SymbolTable symbolTableLiteral 	= null;
	protected static TypeTable typeTable				= null;

	protected String name								= null;	// Name of this type
	protected Operator operator							= null;	// Operator - one of Operator.*
	protected Type operand								= null;	// Type of operand (ie for arrays, pointers, functions)
	protected Symbol symbol								= null; // Symbol of type, for ID lookups 
	/**
	 * Align and size stay at Integer.MAX_VALUE until a complete* method or a factory sets them.
	 */
	protected int align									= Integer.MAX_VALUE; // Alignment size in H-W
	/**
	 * Enum and numeric kinds store a bit width here (a range of 0 to 255 gives 8), and
	 * makeStringType stores length times the character size.
	 */
	protected int size									= Integer.MAX_VALUE; // Size of type
	protected ArrayList<Symbol> enumLiterals			= null; // Enumerated type literals
	protected ArrayList<Symbol> physicalUnits			= null; // Physical unit literals
	protected BuiltInSubProgramDescriptors.BuiltInSubProgramIDs subProgramID	= BuiltInSubProgramDescriptors.BuiltInSubProgramIDs.NONE; // Sub-program ID
	protected BuiltInSubProgramDescriptors.BuiltInSubProgramIDs subProgramFamily = BuiltInSubProgramDescriptors.BuiltInSubProgramIDs.NONE;// special family of built-in function 
	protected ArrayList<FormalParameter> parameters 	= null; // Procedure parameters
	protected RecordElementList elementList				= null; // List of record elements
	protected Pin pin									= null; // Connected pin
	protected boolean hasWait							= false; // Procedure has wait statement
	protected ArrayList<Tree> sensitivity 				= null; // Procedure wait on list
	

	/**
	 * Leaves every field at its default; the factories fill the fields directly after calling it.
	 */
	public Type() {
	}

	/**
	 * Caches the data store's tables and message handler in the static fields so that static
	 * factories and validateAssignment can reach them.
	 */
	public static void init(SCLDataStore theDataStore) {
		sclDataStore = theDataStore;
		
		symbolTableIdentifier 	= sclDataStore.getSymbolTableIdentifier();
		symbolTableLiteral 		= sclDataStore.getSymbolTableLiteral();
		typeTable					= sclDataStore.getTypeTable();
		messageHandler 			= sclDataStore.getSCLMessageHandler();

	}

	public int getAlign() {
		return align;
	}

	public boolean getHasWait() {
		return hasWait;
	}

	public BuiltInSubProgramDescriptors.BuiltInSubProgramIDs getSubProgramFamily() {
		return subProgramFamily;
	}
	
	public BuiltInSubProgramDescriptors.BuiltInSubProgramIDs getSubProgramID() {
		return subProgramID;
	}

	public ArrayList<Symbol> getEnumLiterals() {
		return enumLiterals;
	}

	public String getName() {
		return name;
	}

	public Type getOperand() {
		return operand;
	}

	public Operator getOperator() {
		return operator;
	}

	public ArrayList<FormalParameter> getParameters() {
		return parameters;
	}

	public ArrayList<Symbol> getPhysicalUnits() {
		return physicalUnits;
	}

	public Pin getPin() {
		return pin;
	}
	
	public RecordElementList getElementList() {
		return elementList;
	}

	public int getSize() {
		return size;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public ArrayList<Tree> getSensitivity() {
		return sensitivity;
	}
	
	public void setAlign(int align) {
		this.align = align;
	}
	
	public void setHasWait(boolean hasWait) {
		this.hasWait = hasWait;
	}
	
	public void setSubProgramFamily(BuiltInSubProgramDescriptors.BuiltInSubProgramIDs family) {
		this.subProgramFamily = family;
	}

	public void setSubProgramID(BuiltInSubProgramDescriptors.BuiltInSubProgramIDs id) {
		this.subProgramID = id;
	}

	public void setEnumLiterals(ArrayList<Symbol> enumLiterals) {
		this.enumLiterals = enumLiterals;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOperand(Type operand) {
		this.operand = operand;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public void setParameters(ArrayList<FormalParameter> params) {
		this.parameters = params;
	}

	public void setPhyscialUnits(ArrayList<Symbol> physicalUnits) {
		this.physicalUnits = physicalUnits;
	}

	public void setElementList(RecordElementList list) {
		this.elementList = list;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}

	public void setSensitivity(ArrayList<Tree> sensitivity) {
		this.sensitivity = sensitivity;
	}

	@Override
	public int compareTo(Type otherType) {
		int retVal = 0;

		// Ordering goes by operator, then operand, symbol, alignment and size. A missing operand
		// or symbol sorts before a present one.
		retVal = this.operator.compareTo(otherType.operator);
		if (retVal != 0)
			return retVal;

		if (this.operand == null || otherType.operand == null)
			retVal = (this.operand == null ? 0 : 1) - (otherType.operand == null ? 0 : 1);
		else
			retVal = this.operand.compareTo(otherType.operand);
		if (retVal != 0)
			return retVal;

		if (this.symbol == null || otherType.symbol == null)
			retVal = (this.symbol == null ? 0 : 1) - (otherType.symbol == null ? 0 : 1);
		else
			retVal = this.symbol.compareTo(otherType.symbol);
		if (retVal != 0)
			return retVal;

		// Alignment and size compare by difference, for example align 2 against align 4 gives -2.
		retVal = this.align - otherType.align;
		if (retVal != 0)
			return retVal;

		retVal = this.size - otherType.size;

		return retVal;
	}

	public boolean isFunction() {
		// The void check compares by identity with the instance held in the type table.
		return (operator == Operator.SUBPROGRAM) && (operand != typeTable.getType(TYPE_VOID));
	}
	
	public boolean isPin() {
		return operator == Operator.PIN;
	}
	
	public boolean isEnum() {
		return operator == Operator.ENUM;
	}

	public boolean isString() {
		// Matches the table's shared string type or any type named by makeStringTypeName, such as
		// "string[1 to 5]".
		return (this == typeTable.getType(TYPE_STRING) || name.startsWith("string["));
	}

	public boolean isUnconstrained() {
		return operator == Operator.UNCONSTRAINED;
	}
	
	public boolean isVoltage() {
		// Compares the name case-insensitively, so "VOLTAGE" matches as well.
		return name.equalsIgnoreCase(TYPE_VOLTAGE);
	}
	
	public boolean isPhysical() {
		return operator == Operator.PHYSICAL;
	}

	public boolean isArithmetic() {
		return operator == Operator.UNIVINT || operator == Operator.INTEGER;
	}
	
	public boolean isArray() {
		return operator == Operator.ARRAY;
	}

	public boolean isRecord() {
		return operator == Operator.RECORD;
	}
	
	public boolean isPointer() {
		return operator == Operator.POINTER;
	}
	
	public boolean isFile() {
		return operator == Operator.FILE;
	}
	
	public boolean isIntegral() {
		return operator == Operator.UNIVINT || operator == Operator.INTEGER;
	}
	
	public boolean isFloating() {
		return operator == Operator.UNIVREAL;
	}
	
	public boolean isProcedure() {
		return ( (operator == Operator.SUBPROGRAM) && (operand == typeTable.getType(TYPE_VOID)) );
	}
	
	public boolean isSubProgram() {
		return ( operator == Operator.SUBPROGRAM) ;
	}
	
	/**
	 * The def argument is the answer returned when two arrays share an element type and either
	 * size is 0. For ENUM, PHYSICAL, UNIVINT, CHAR, INTEGER, UNSIGNED and every kind not listed,
	 * the switch leaves retVal false, so only the same instance counts as equal.
	 */
	public boolean isEqual(Type otherType, boolean def) {
		boolean retVal = false;

		if (this == otherType)
			return true;

		if (this.operator != otherType.operator)
			return false;

		switch (this.operator) {
		case ENUM: {
			break;
		}
		case PHYSICAL: {
			break;
		}
		case UNIVINT: {
			break;
		}
		case CHAR: {
			break;
		}
		case INTEGER: {
			break;
		}
		case UNSIGNED: {
			break;
		}
		case POINTER: {
			// Pointers match when their target types match, checked recursively with def true.
			return this.operand.isEqual(otherType.operand, true);
		}
		case ARRAY: {
			// Arrays of equal element type match on equal size; when exactly one size is 0 the
			// caller's def decides, and any other size difference gives false.
			if (this.operand.isEqual(otherType.operand, true)) {
				if (this.size == otherType.size)
					return true;
				if (this.size == 0 || otherType.size == 0)
					return def;
			}
			break;
		}
		case SUBPROGRAM: {
			if (this.operand.isEqual(otherType.operand, true)) {
				// Subprograms with equal return types match if they share a parameter list or if
				// either list is null; otherwise counts must agree and each parameter type must
				// match in order.
				if (this.parameters == otherType.parameters)
					return true;
				if (this.parameters == null || otherType.parameters == null)
					return true;
				if (this.parameters.size() != otherType.parameters.size())
					return false;
				int numParams = this.parameters.size();
				FormalParameter thisFormalParameter = null;
				FormalParameter otherFormalParameter = null;
				for (int p = 0; p < numParams; p++) {
					thisFormalParameter  = this.parameters.get(p);
					otherFormalParameter = otherType.parameters.get(p);
					if (thisFormalParameter.getType().isEqual(otherFormalParameter.getType(), true) == false)
						return false;
				}
				return true;
			}
			break;
		}
		default: {
			break;
		}
		}

		return retVal;
	}
	

	/**
	 * Pointers get size 16 and align 2 and share the symbol stored under TYPE_POINTER, so init
	 * must have run first.
	 */
	public static Type makePointerType(Type baseType) {
		Type pointerType = new Type();
		pointerType.operator = Operator.POINTER;
		pointerType.operand = baseType;
		pointerType.name = TYPE_POINTER;
		pointerType.size = 16;
		pointerType.align = 2;
		pointerType.symbol = symbolTableIdentifier.retrieveSymbol(TYPE_POINTER);
		return pointerType;
	}
	

	/**
	 * A string type is an array of the table's character type; a length of 5 gives the name
	 * "string[1 to 5]" and a size of 5 times the character size.
	 */
	public static Type makeStringType(int length) {
		Type stringType = null;
		Type charType = typeTable.getType(TYPE_CHARACTER);
		stringType = new Type();
		stringType.setName(makeStringTypeName(length));
		stringType.setOperand(charType);
		stringType.setOperator(Operator.ARRAY);
		stringType.setSize(length * charType.getSize());
		stringType.setAlign(charType.getAlign());
		return stringType;
	}

	public Type dereference() {
		// Strips one pointer level only; a non-pointer returns itself.
		return (isPointer())? operand : this;
	}
	
	/**
	 * Matches literal names case-insensitively; enumLiterals must be set, as it is by
	 * completeEnumTypeDef.
	 */
	public boolean isEnumLiteral(String literal) {
		boolean retVal = false;
		for(Symbol s : enumLiterals) {
			if(s.getName().equalsIgnoreCase(literal)) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}
	

	public static String makeStringTypeName(int length) {
		// A length of 12 yields "string[1 to 12]", the form isString recognises.
		return String.format("string[%d to %d]", 1, length);
	}
	
	/**
	 * Takes symbol and name from the declared symbol, then lets the definition's operator pick the
	 * completion step; a kind with no case here leaves operator null and size and align at their
	 * defaults.
	 */
	public Type(Symbol symbol, TypeDefinition typeDef) {
		this.symbol 	= symbol;
		this.name 		= symbol.getName();

		switch(typeDef.getOperator()) {
		case NUMERIC: {
			completeNumericTypeDef(typeDef, symbol);
			break;
		}
		case PHYSICAL: {
			completePhysicalTypeDef(typeDef, symbol);
			break;
		}
		case ENUM: {
			completeEnumTypeDef(typeDef);
			break;
		}
		case ARRAY: {
			completeArrayTypeDef(typeDef);
			break;
		}
		case POINTER: {
			completePointerTypeDef(typeDef, symbol);
			break;
		}
		case FILE: {
			completeFileTypeDef(typeDef, symbol);
			break;
		}
		default: {
			break;
		}
		}
	}
	
	/**
	 * Operator and operand are set only when both the index list and the element subtype are
	 * present, and size and align are not set here. The element type comes from the type mark when
	 * its symbol is a type definition, and otherwise falls back to the universal integer type.
	 */
	protected final void completeArrayTypeDef(TypeDefinition typeDef) {
		ArrayList<Tree> subtypeList 	= typeDef.getIndexSubtypeList();
		SubtypeIndication subtypeInd	= typeDef.getSubtypeIndication();
		if (subtypeList != null && subtypeInd != null) {
			Tree typeMark 		= subtypeInd.getTypeMark();
			Type arrayType		= typeTable.getType(TYPE_UNIVERSAL_INTEGER);
			// Sanity -- make sure type mark is a type symbol...
			if (typeMark.getSymbol().objectStorageClass == Symbol.ObjectStorageClass.TYPE_DEF) {
				arrayType = typeMark.getType();
			}
			
			operator		= Operator.ARRAY;
			operand         = arrayType;
		}
	}
	
	protected final void completeEnumTypeDef(TypeDefinition typeDef) {
		operator = Operator.ENUM;
		enumLiterals = typeDef.getEnumLiterals();
		align = 0;
		// The loop counts halvings of (literal count - 1): 5 literals start at 4 and go 4, 2, 1,
		// 0, giving size 3. One literal or an empty list gives size 0, and two give size 1.
		int numEnums = typeDef.getEnumLiterals().size();
		--numEnums;
		int enumSize = 0;
		// Number of bits needed to encode the literals
		while (numEnums > 0) {
			numEnums /= 2;
			enumSize++;
		}
		size = enumSize;
		// Enum values are stored as universal integers, so the operand is that type.
		operand = typeTable.getType(TYPE_UNIVERSAL_INTEGER);
	}
	
	protected final void completeFileTypeDef(TypeDefinition typeDef, Symbol symbol) {
		operator = Operator.FILE;
		// The file's element type is taken from the type of the definition's tree.
		operand = typeDef.getTree().getType();			
		size = 16;
		align = 2;
	}
	
	/**
	 * Direction decides which bound is the maximum: "15 downto 0" gives max 15 and min 0. Any
	 * other direction leaves both at 0, which falls into the 8-bit case.
	 */
	protected final void completeNumericTypeDef(TypeDefinition typeDef, Symbol symbol) {
		Range range = typeDef.getRange();
		long lval = range.getLeft();
		long rval = range.getRight();

		long maxVal = 0;
		long minVal = 0;
		switch (range.getDirection()) {
		case TO: 
			maxVal = rval; 
			minVal = lval; 
			break;
		case DOWNTO: 
			maxVal = lval; 
			minVal = rval; 
			break;
		default: 
			break;
		}
		long totalRange = maxVal - minVal;
		size  = 0;
		align = 0;

		// Storage is chosen from the span: for example 0 to 1000 exceeds 0xFF but not 0xFFF,
		// giving 16 bits with align 2, while 0 to 5000 gives 24 bits with align 1.
		if (totalRange > 0xFFFFFFFFL) {
			size = 64;
			align = 4;
		} else if (totalRange > 0xFFFF) {
			size = 32;
			align = 4;
		} else if (totalRange > 0xFFF) {
			size = 24;
			align = 1;
		} else if (totalRange > 0xFF) {
			size = 16;
			align = 2;
		} else {
			size = 8;
			align = 1;
		}

		operator = Operator.INTEGER;
		// The bounds are written into the type's symbol limits, so the symbol must already provide
		// a Limits object.
		Symbol.Limits limits = symbol.getLimits();
		limits.setMaxLong(maxVal);
		limits.setMinLong(minVal);
	}
	
	/**
	 * Physical values are 64-bit universal integers scaled to the primary unit, whose value is
	 * fixed at 1. Each secondary unit's value is its quantity times its base unit's value. If u1 =
	 * 1000 u0 and u2 = 1000 u1, then u1 becomes 1000 and u2 becomes 1000000.
	 */
	protected final void completePhysicalTypeDef(TypeDefinition typeDef, Symbol symbol) {
		align = 4;
		size = 64;
		operand = typeTable.getType(TYPE_UNIVERSAL_INTEGER);
		operator = Operator.PHYSICAL;
		ArrayList<Symbol> units = new ArrayList<Symbol>();

		Symbol primaryUnit = typeDef.getPrimaryUnit();
		units.add(primaryUnit);
		primaryUnit.getValue().setValueLong(1);
		primaryUnit.setType(this);

		if (typeDef.getSecondaryUnits() != null) {
			for (SecondaryUnitDeclaration secondaryUnit : typeDef.getSecondaryUnits()) {
				Symbol quantity = secondaryUnit.getQuantity();
				Type quantityType = quantity.getType();
				// The quantity must be a universal integer literal, otherwise SCL008 is reported
				// and the unit is skipped.
				if (quantityType != null && quantityType.getOperator() == Operator.UNIVINT) {
					// The unit first takes the raw quantity, and the base unit's scale is
					// multiplied in only once that base is found.
					secondaryUnit.getUnitName().getValue().setValueLong(quantity.getValue().getValueLong());
					Symbol baseUnitSymbol = symbolTableIdentifier.retrieveSymbol(secondaryUnit.getUnits());
					// The base unit must resolve to a PHYSICAL symbol and must already be in this
					// type's unit list, so units have to be declared after their base; failing
					// either check reports SCL007 and the unit is not added.
					if (baseUnitSymbol != null && baseUnitSymbol.getObjectStorageClass() == Symbol.ObjectStorageClass.PHYSICAL) {
						Symbol baseUnit = null;
						for (Symbol curUnit : units) {
							if (curUnit.getName().equals(secondaryUnit.getUnits())) {
								baseUnit = curUnit;
								long baseUnitValue = baseUnit.getValue().getValueLong();
								long unitValue = secondaryUnit.getUnitName().getValue().getValueLong();
								unitValue *= baseUnitValue;
								secondaryUnit.getUnitName().getValue().setValueLong(unitValue);
								break;
							}
						}

						if (baseUnit == null) {
							messageHandler.error(SCLMessageHandler.SCLErrorType.SCL007_ID_ISNT_UNIT, secondaryUnit.getUnits());
						} else {
							units.add(secondaryUnit.getUnitName());
							secondaryUnit.getUnitName().setType(this);
						}
					} else {
						messageHandler.error(SCLMessageHandler.SCLErrorType.SCL007_ID_ISNT_UNIT, secondaryUnit.getUnits());
					}
				} else {
					messageHandler.error(SCLMessageHandler.SCLErrorType.SCL008_BAD_PHYSICAL_LITERAL);
				}
			}
		}

		// The range's right bound becomes the type's HIGH attribute, stored as a universal integer
		// literal.
		Symbol attributeSymbol = symbolTableLiteral.retrieveOrAddLiteral(Long.valueOf(typeDef.getRange().getRight()), TYPE_UNIVERSAL_INTEGER);
		Attribute attribute = new Attribute(Attribute.AttributeID.HIGH, attributeSymbol,  false, sclDataStore);
		symbol.getAttributeList().addAttribute(attribute);

		physicalUnits = units;
	}
	
	protected final void completePointerTypeDef(TypeDefinition typeDef, Symbol symbol) {
		operator = Operator.POINTER;
		// The target type comes from the type mark of the definition's subtype indication; size
		// and align match makePointerType.
		operand = typeDef.getSubtypeIndication().getTypeMark().getType();
		size = 16;
		align = 2;
	}


	/**
	 * Returns the type an assignment yields or null when it is not allowed. The checks run in a
	 * fixed order and the first one that matches decides. Function types on either side are
	 * replaced by their return types, and an unconstrained target takes the source's type.
	 */
	public static Type validateAssignment(Type target, Tree sourceTree) {
		Type targetType = target;
		Type sourceType = sourceTree.getType();

		if (targetType == null) {
			messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
			return null;
		}
		if (targetType.isFunction()) 
			targetType = targetType.operand;
		
		Tree rVal = sourceTree;
		if (rVal.operator == Tree.TreeOperator.ADDRESS_GLOBAL) 
			rVal = rVal.getLValue();
		
		// A source with no type is accepted only as a literal of an enum target. The tree then
		// gets the target type and its symbol is replaced by a universal integer literal holding
		// the literal's position; the third literal becomes 2. Symbols are compared by identity.
		if (sourceType == null) {
			if (targetType.isEnum() == false)
				return null;
			Symbol sourceSymbol = sourceTree.getSymbol();
			ArrayList<Symbol> enumLiterals = targetType.getEnumLiterals();
			int numEnumLiterals = enumLiterals.size();
			Symbol eSymbol = null;
			for (int e = 0; e < numEnumLiterals; e++) {
				if (enumLiterals.get(e) == sourceSymbol) {
					sourceTree.setType(targetType);
					eSymbol = symbolTableLiteral.retrieveOrAddLiteral(new Long(e), TYPE_UNIVERSAL_INTEGER);
					sourceTree.setSymbol(eSymbol);
					return targetType;
				}
			}
			return null;
		}

		if (sourceType.isFunction()) 
			sourceType = sourceType.operand;
		
		
		// The string cases come before the zero-size rejection, so strings pass whatever their
		// size.
		if (targetType.isString() && sourceType.isString()) {
			return sourceType;
		}
		
		if ((targetType.isUnconstrained()) && (sourceType.isString())) {
			return sourceType;
		}

		// Any other zero-size source is rejected from here on.
		if (sourceType.size == 0)
			return null;
		
		if (targetType.isUnconstrained() && !sourceType.isUnconstrained()) {
			return  sourceType;
		}
		
		if (targetType.isEnum()) {
			// Two enum types pass only if isEqual accepts them, which here means the same
			// instance, and the result is the operand (universal integer) rather than the enum
			// type.
			if (sourceType.isEnum()) {
				if (targetType.isEqual(sourceType, false) == true)
					return targetType.operand;
				return null;
			}
			// A non-enum source is matched against the literals exactly as for an untyped source.
			Symbol sourceSymbol = sourceTree.symbol;
			ArrayList<Symbol> enumLiterals = targetType.enumLiterals;
			int numEnumLiterals = enumLiterals.size();
			Symbol eSymbol = null;
			for (int e = 0; e < numEnumLiterals; e++) {
				if (enumLiterals.get(e) == sourceSymbol) {
					sourceTree.type = targetType;
					eSymbol = symbolTableLiteral.retrieveOrAddLiteral(new Long(e), TYPE_UNIVERSAL_INTEGER);
					sourceTree.setSymbol(eSymbol);
					return targetType;
				}
			}
			return null;
		}
		if (targetType.isArray() && sourceType.isArray() ) {
			// A character string may be assigned to an array of enum whose literals match its characters
			if(targetType.operand.isEqual(sourceType.operand, true))
				return targetType;
			else if ((targetType.operand.isEnum()) && (sourceType.operand == typeTable.getType(TYPE_CHARACTER))) {
				Type enumType = targetType.operand;
				Type charType = sourceType.operand;
				// Dividing the string's size by the character size gives its length; a 4-character
				// source needs a target array whose size field is 4.
				if (targetType.size != sourceType.size/charType.size) {
					return null;
				}
				String sourceString = sourceTree.symbol.getName();
				ArrayList<Symbol> enumSymbols = enumType.enumLiterals;
				// Each character must name a literal of the element enum (case-insensitive); then
				// the tree is retyped and given a literal symbol keyed by the string value and the
				// target type.
				for (int c = 0; c < sourceString.length(); c++) {
					if (enumType.isEnumLiteral(sourceString.substring(c, c+1)) == false)
					return null;
				}
				SymbolValue newSymbolValue = new SymbolValue();
				newSymbolValue.setValueString(sourceString);
				sourceTree.type= targetType;
				sourceTree.setSymbol(symbolTableLiteral.retrieveOrAddLiteral(newSymbolValue, targetType));
				return targetType;
			}
			return null;
		}
			else if (targetType.isPhysical()) {
			if (targetType == sourceType) {
				return targetType;
			}
			Type timeType  = typeTable.getType(TYPE_TIME);
			Type cycleType = typeTable.getType(TYPE_CYCLE);
			if (targetType == timeType && sourceType == cycleType) {
				return targetType;
			} else if (targetType == cycleType && sourceType == timeType) {
				return targetType;
			}
		}

		if(targetType.isArithmetic() && sourceType.isArithmetic()) {
			return targetType;
		}

		// Records are compatible only with the identical instance.
		if (targetType.isRecord() && (targetType == sourceType) ) {
			return targetType;
		}

		// Pointer and file types are compatible when their operand types match under isEqual.
		if ( targetType.isPointer() && sourceType.isPointer() ) {
			if (targetType.operand.isEqual(sourceType.operand, true)) {
				return targetType;
			}
		}
		if ( targetType.isFile() && sourceType.isFile() ) {
			if (targetType.operand.isEqual(sourceType.operand, true)) {
				return targetType;
			}
		}

		// A pin target accepts any source that reached this check.
		if (targetType.isPin() ) {
			return targetType;
		}

		// An integral value assigned to a record yields the byte type.
		if (targetType.isRecord() && sourceType.isIntegral()) {
			return typeTable.getType(TYPE_BYTE);
		}

		return null;
	}

	/**
	 * Process types have zero size and alignment and carry their label as the name.
	 */
	public static Type createProcessType(String processLabel, Symbol processSymbol) {
		Type processType = new Type();
		processType.operator = Operator.PROCESS;
		processType.name = processLabel;
		processType.align = 0;
		processType.size = 0;
		processType.symbol = processSymbol;
		return processType;
	}

	/**
	 * Returns null for a null subtype indication, and also when the type mark is not a global
	 * address, after reporting SCL017. A type mark whose symbol is not a type definition draws
	 * SCL030 as a warning and falls back to the universal integer type.
	 */
	public static Type createType(SubtypeIndication subType) {
		// Sanity - try to make sure what our subtype indication maps to is A-OK
		Type newType = null;
		if (subType != null) {
			Tree typeMark = subType.getTypeMark();
			if (typeMark.getOperator() == Tree.TreeOperator.ADDRESS_GLOBAL) {
				if (typeMark.getSymbol().getObjectStorageClass() != Symbol.ObjectStorageClass.TYPE_DEF) {
					messageHandler.warning(SCLMessageHandler.SCLErrorType.SCL030_BAD_SUBTYPE_INDICATION, typeMark.getSymbol().getName());
					newType = typeTable.getType(TYPE_UNIVERSAL_INTEGER);
				} else {
					newType = typeMark.getType();
				}
			} else {
				// This should never happen
				messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
			}
		}
		return newType;
	}

}
