package com.microchip.mplab.mdbcore.symbolview.interfaces;

import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;

import java.util.Collection;

/**
 * This interface is added to provide access to native information about a variable
 * (being a variable symbol in the project and not an abstract symbol (is enum type, or struct/union definition)
 *
 *
 */
public interface SymbolInfo extends Symbol
{

    /**
     * Set how this variable should be displayed
     *
     * @param format - eNumericFormat enumerator Hex/Binary/Unsigned sets the
     * current format to be used on display
     * @param persist - switch to allow access to the persistence routines of
     * the target project
     */
    public void setViewFormat(CommonEnumerations.eNumericFormat format, boolean persist);

    /**
     * Clears any persisted information about the view from the project
     */
    public void deletePersistedViewFormatInfo();

    /**
     * Sets the user defined size for the symbol
     *
     * @param size - new size for the variable in bytes. If passed zero, will
     * remove the user defined size of the symbol and bcakt o 'default
     * undefined'
     * @return return true if value is set
     */
    public boolean setUserDefinedSize(int size);

    /**
     * Returns true if the user defined size is set
     *
     * @return true if the user defined size for the symbol is set
     */
    public boolean isUserDefinedSizeSet();

    /**
     * format the variable will be displayed in
     *
     * @return the format
     */
    public CommonEnumerations.eNumericFormat getViewFormat();

    /**
     *
     * @return true if a class
     */
    public boolean isClass();

    /**
     *
     * @return true if a struct
     */
    public boolean isStruct();

    /**
     * Returns true if this object is a struct and this struct is also a
     * structured member
     */
    public boolean isStructAndStructMember();

    /**
     *
     * @return true if a union
     */
    public boolean isUnion();

    /**
     *
     * @return true if a char
     */
    public boolean isChar();

    /**
     *
     * @return true if is an array
     */
    public boolean isArray();

    /**
     *
     * @return true if enum
     */
    public boolean isEnum();

    /**
     *
     * @return true if enum member
     */
    public boolean isEnumMember();

    /**
     *
     * @return address class for pointers certain PICs use this for addressing
     */
    public long getPointerAddressClass();

    /**
     * Returns true if the type is a pointer
     *
     * @return true if ptr
     */
    public boolean isPointer();

    /**
     * Returns true if the type is an object reference
     *
     * @return true if object reference
     */
    public boolean isObjectReference();

    /**
     *
     * @return if the symbol has indirection denoted.
     */
    public boolean isPointerLikeObject();

    /**
     * @return if the symbol can be expanded with addition container
     */
    public boolean isPointerLikeObjectParent();

    /**
     * @return if the symbol is of pointer to another pointer
     */
    public boolean isPointerPointer();

    /**
     *
     * @return true if the type is a function
     */
    public boolean isFcn();

    /**
     *
     * @return true if a float
     */
    public boolean isFloat();

    /**
     *
     * @return true is a double
     */
    public boolean isDouble();

    /**
     *
     * @return true if is a bitfield
     */
    public boolean isBitField();

    /**
     *
     * @return true if is a bitfield struct
     */
    public boolean isBitFieldStruct();

    /**
     * Require afteradditional setup to inform this object, that instead of
     * showing the 'value' as seen which is the address of the pointer, show the
     * contents of the pointer (eg, the variable pointed at by the pointer is
     * displayed). This is an efficiency function
     *
     * This will only propogate to a pointer member, So if passed a struct that
     * contains a pointer type which is then later accessed with the resolve
     * method, the criteria will follow on.
     *
     * @param resolve whether to have pointer resolved as content or not
     * @return The previous setting
     */
    public boolean setResolveValuesAsContentOfPtr(boolean resolve);

    /**
     *
     * @return the view display name for the type
     */
    public String getViewName();

    /**
     *
     * @return the view display name for the type but remove any special
     * qualifiers
     */
    public String getUnQualifiedViewName();

    /**
     *
     * @return the address of the symbol as requested during resolve
     */
    public String getViewAddress();

    /**
     * Kept only for existing callers; getEnumMemberValue() returns the member's value.
     */
    @Deprecated
    public long getEnumMemberValueFromAddress();

    /**
     * Value of the enumerator when this symbol is an enum member.
     */
    public long getEnumMemberValue();

    /**
     *
     * @return the displayable string describing the type
     */
    public String getViewType();

    /**
     * @param argument - argument
     * @return the type description for the given argument
     */
    public String getAutoArgumentViewType(long argument);

    /**
     * gets the current value held at the symbols address
     *
     * @return the current value as specified by the symbol type, which could be
     * a symbols view value or a symbol-address view value
     */
    public String getViewValue();

    /**
     * gets the current formatted value held at the symbols address
     *
     * @return the current formatted integral value
     */
    public String getFormattedIntegralValue();

    /**
     *
     * @return a view value. For those things that don't easily compute with
     * proper formatted values this will use the full drop of content of a ptr
     * for children under a ptr (but only the first level of children).
     */
    public String getFinalPointerDereferenceValue();

    /**
     *
     * @return a view value. Only works for items that are at the final level of
     * their branch. ptrs, arrays and compound bodies do not return a value
     * since they are not at the final level.
     */
    public String getFinalLevelValue();

    /**
     * Returns the signed integer or value
     *
     * @return value of the symbol composed of the signed base data out to a
     * long with sign extension if needed
     * @throws NumberFormatException thrown in error cases
     */
    public long getIntegalValue() throws NumberFormatException ;

    /**
     * Returns the uns/signed integer of value
     *
     * @param unsignedinterrput the integer to the correct sign before
     * extracting the long, important if int64 is sent to prevent overflow
     * @return value of the symbol composed of the base data out to a long with
     * specified sign extension if needed
     */
    public long getIntegalValue(boolean unsignedinterrput) throws NumberFormatException;

    /**
     * sets the internal previous value information.
     *
     * @param value integral value of the data.
     */
    public void setPrevValue(long value);

    /**
     * gets the last value known by the data structure
     *
     * @return the previous integral value
     */
    public long getPrevIntegalValue();

    /**
     *
     * @return new info item with private details veiled
     */
    public ISymbol getSymbolInfo();

    /**
     * Base type code of the symbol as an integer.
     */
    public int getBaseType();

    /**
     *
     * @return THe fully qualified name of a symbol. That is the symbols name
     * with parent scope included
     */
    public String getQualifiedName();

    /**
     * @deprecated Instead of calling this function switch to <code> isLeafItem();
     * </code>
     * @return whether this symbol has children, or not
     */
    @Deprecated
    public boolean isLeaf();

    /**
     *
     * @return if the symbol is the leaf type of a hierarchy
     */
    public boolean isLeafItem();

    /**
     * Clears any stored information about the symbols children.
     *
     * This will invalidate any/All pointers created by the getMembers()
     */
    public void clear();

    /**
     * Number of children currently known for this symbol; clear() discards them.
     */
    public int getMemberCount();

    /**
     * Children of this symbol; the objects returned become invalid after clear().
     */
    public Collection<SymbolInfo> getMembers();

    /**
     * Child at the given position in the member list.
     */
    public SymbolInfo getFieldMember(int index);

    /**
     * True when this symbol has no parent in the member tree.
     */
    public boolean isRootLevelSymbol();

    /**
     * Depth of this symbol in the member tree.
     */
    public int getMemberLevel();

    /**
     * Size computed from the symbol's type rather than one set by the user.
     */
    public int getDerivedIntrinsicSize();

    /**
     * True when the symbol's location comes from a debug location list rather than a fixed
     * address.
     */
    public boolean usesDebugLocationList();

    /**
     * set the flag that controls whether the pointer's covered members
     * are evaluated/rediscovered
     *
     * @param canEvaluate settings to determine whether to evaluate/rediscover
     * the pointer's covered members
     */
    public void setPointerChildVisibility(boolean canEvaluate);

    /**
     * Returns the setting made by setPointerChildVisibility().
     */
    public boolean getPointerChildVisibility();

    /**
     * True when a pointer can be followed to the next element of a linked list; see
     * resolveNextLinkedPointerMember().
     */
    public boolean isResolvableLinkedListPointer();

    /**
     * True when this symbol comes from an expression rather than a named project symbol.
     */
    public boolean isDynamicExpression();

    /**
     * True when the symbol has no backing entry in the project's symbol data.
     */
    public boolean isFakeSymbol();

    /**
     * @return true if the user defined size has been set *
     */
    public boolean isSizeOverriden();

    /**
     * This symbol information will check for buffers able to support the symbol
     * size and update if they do
     *
     * @param SymbolDataBuffer If success it will update the data in the symbol
     * information object
     *
     * @return whether the buffer write was done, or not
     */
    public boolean updateInternalDataBuffer(byte[] SymbolDataBuffer);

    /**
     * Trim the current informaiton tree to the given number of levels.
     *
     * @param sym symbol to trim
     * @param levels number of levels of children to keep around
     *
     * @return new item representing the trimmed and cloned item with the
     * requested number of childrens
     */
    public SymbolInfo trimChildren(SymbolInfo sym, int levels);

    /**
     * returns the values of all fields in the symbolInfo object
     *
     * @return String representation of the symbolInfo object.
     */
    @Override
    public String toString();
}
