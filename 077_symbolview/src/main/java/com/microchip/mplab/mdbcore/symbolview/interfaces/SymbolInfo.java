package com.microchip.mplab.mdbcore.symbolview.interfaces;

import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;

import java.util.Collection;

/**
 * A symbol as shown in a debugger variable view: type queries, view formatting and value access,
 * with members forming a tree under a root-level symbol.
 */
public interface SymbolInfo extends Symbol {

    // Bit field routines
    public boolean setFixedPointFractionViewFormat(int whole, int fraction, boolean isSignedUnsignedFraction);

    /**
     * The property is looked up by name and its value returned as an int.
     */
    public int getIntProperty(String property);


    // Intelligent class view hint suggestion support
    public void setViewFormat(CommonEnumerations.eNumericFormat format, boolean recursive);
    public void deletePersistedViewFormatInfo();

    /**
     * Overrides the size taken from the debug information; the result reports whether the override
     * was accepted.
     */
    public boolean setUserDefinedSize(int size);
    public boolean isUserDefinedSizeSet();

    public CommonEnumerations.eNumericFormat getViewFormat();

    // Controls for members
    public boolean isClass();
    public boolean isStruct();
    public boolean isStructAndStructMember();
    public boolean isUnion();

    /**
     * isChar
     * returns that this is not just declared as a char, but the type is a
     * char subrange.  Eg, char used for character value and not byte value.
     * Use the value set via setViewFormat to assist this routine's judgement
     *
     * @return
     */
    public boolean isChar();

    public boolean isArray();

    public boolean isEnum();
    public boolean isEnumMember();

    public long getPointerAddressClass();

    public boolean isVoidPointer();
    public boolean isPointer();

    // Object types
    public boolean isObjectReference();
    public boolean isPointerLikeObject();
    public boolean isPointerLikeObjectParent();
    public boolean isPointerPointer();

    // Function pointer
    public boolean isFcn();

    public boolean isFloat();

    public boolean isDouble();

    public boolean isBitField();

    /**
     * isBitFieldStruct
     * Determine whether or not this is a grouping of just bit fields.  IT CAN ONLY BE AT ROOT LEVEL
     * @return
     */
    public boolean isBitFieldStruct();

    /**
     * When set, values are read from the memory the pointer refers to rather than from the pointer
     * itself.
     */
    public boolean setResolveValuesAsContentOfPtr(boolean value);

    public String getViewName();

    public String getUnQualifiedViewName();

    public String getViewAddress();

    // stuff looking into the symbol
    ////////////////////////////////////////////
    @Deprecated
    public long getEnumMemberValueFromAddress();
    public long getEnumMemberValue();
    /////////////////////////////////////////////

    public String getViewType();

    public String getAutoArgumentViewType(long argumentValue);

    /**
     * By this point in the process, the user's view format preferences have been parsed
     * and all complex types (structure, union, enum, pointer, function) have been
     * handled.  This is only for the simplest of types that need to reveal contained value info
     * @return
     */
    public String getViewValue();

    public String getFormattedIntegralValue();

    public String getFinalPointerDereferenceValue();

    /**
     * Combination of all the parts of the value that might be persent
     * Eg, pValue --> address, data[atAddress], enumName, enumText, (value)
     * @return
     */
    public String getFinalLevelValue();

    /**
     * Throws NumberFormatException when the value cannot be read as an integer.
     */
    public long getIntegalValue() throws NumberFormatException;
    /**
     * The force flag asks for the value to be produced even when it would otherwise be skipped.
     */
    public long getIntegalValue(boolean force) throws NumberFormatException;

    /**
     * The value stored here is later returned by getPrevIntegalValue, so callers can compare it
     * with the current value.
     */
    public void setPrevValue(long expr);
    public long getPrevIntegalValue();

    // Related info
    public ISymbol getSymbolInfo();
    public int getBaseType();

    public String getQualifiedName();

    @Deprecated
    public boolean isLeaf();

    public boolean isLeafItem();

    public void clear();

    public int getMemberCount();

    public Collection<SymbolInfo> getMembers();

    /**
     * The member is chosen by index among the members returned by getMembers.
     */
    public SymbolInfo getFieldMember(int which);

    public boolean isRootLevelSymbol();
    public int getMemberLevel();

    /**
     * Determine the derived size of this item WITHOUT using the debuggers info
     * NOTE: This could fail in the case of self referential structures, which
     * should not happen when looking only at intrinsic parts
     *
     * This can be used to validate the debuggers sizing, and to rationalize
     * its data for export
     *
     * @return
     */
    public int getDerivedIntrinsicSize();

    public boolean usesDebugLocationList();

	/**
	 * WARNING: DO NOT ABUSE!
	 * This function allows control over if the User Interface
	 * will display the pointer as a tree item or as a pointer.
	 */
	void setPointerChildVisibility(boolean _visible);

	boolean getPointerChildVisibility();

	
	/**
	 * Reports whether this pointer can be followed as a linked list node.
	 */
	public boolean isResolvableLinkedListPointer();

	/**
	 * Used to evaluate if this symbol should be evaluated or cached.
	 * Indicates that this Symbol contains a Node or is a member of
	 * a Node and that it cannot be cached
	 * @return
	 */
	public boolean isDynamicExpression();

        public boolean isFakeSymbol();

        public boolean isSizeOverriden();

		/**
		 * Replaces the bytes this symbol's value is read from, so later value queries use them;
		 * the result reports success.
		 */
		public boolean updateInternalDataBuffer(byte[] contents);

        /**
         * Builds a tree limited to the given remaining number of levels, using the unmodified tree
         * as its source.
         */
        public SymbolInfo trimChildren(SymbolInfo unmodifiedTree, int remainingLevels);

	String toString();
}
