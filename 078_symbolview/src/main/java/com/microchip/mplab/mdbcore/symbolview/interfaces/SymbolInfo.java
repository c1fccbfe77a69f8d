/*
 * Declares the contract for one symbol as shown in a view, extending Symbol with display strings,
 * numeric format and type checks. Members are themselves SymbolInfo objects, reached through
 * getMembers or getFieldMember, so a struct, union or array forms a tree whose leaves report
 * isLeaf. The underlying debug symbol stays reachable through getSymbolInfo.
 */
package com.microchip.mplab.mdbcore.symbolview.interfaces;

import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;

public interface SymbolInfo extends Symbol {

    /**
     * The boolean picks whether the format is persisted; deletePersistedViewFormatInfo is the
     * matching call to drop persisted format data.
     */
    public void setViewFormat(CommonEnumerations.eNumericFormat ef, boolean isPersistent);

    public void deletePersistedViewFormatInfo();

    /**
     * Returns a boolean that reports whether the size was accepted; isUserDefinedSizeSet reports
     * whether one is in effect.
     */
    public boolean setUserDefinedSize(int size);

    public boolean isUserDefinedSizeSet();

    public CommonEnumerations.eNumericFormat getViewFormat();

    public boolean isStruct();

    public boolean isUnion();

    public boolean isChar();

    public boolean isArray();

    public boolean isEnum();

    public boolean isEnumMember();

    public boolean isPointer();

    public boolean isPointerPointer();

    public boolean isFcn();

    public boolean isFloat();

    public boolean isDouble();

    public boolean isBitField();

    public boolean isBitFieldStruct();

    public boolean setResolveValuesAsContentOfPtr(boolean bResolve);

    public String getViewName();

    public String getUnQualifiedViewName();

    public String getViewAddress();

    public long getEnumMemberValueFromAddress();

    public String getViewType();

    /**
     * Takes a pass count for automatic evaluation, unlike getViewType, which takes no arguments.
     */
    public String getAutoArgumentViewType(long passCountAutoEvaluate);

    public String getViewValue();

    public String getFormattedIntegralValue();

    /*
     * Returns the integral value. A NumberFormatException is thrown
     * if the symbol is not an integral type.
     */
    public long getIntegalValue() throws java.lang.NumberFormatException;

    /**
     * Stores a value that getPrevIntegalValue later returns, as a long like getIntegalValue.
     */
    public void setPrevValue(long value);

    public long getPrevIntegalValue();

    /**
     * Returns the ISymbol from the common debug layer that this view entry wraps.
     */
    public ISymbol getSymbolInfo();

    public int getBaseType();

    public String getQualifiedName();

    public boolean isLeaf();

    public void clear();

    /**
     * Count of child members, which getFieldMember indexes.
     */
    public int getMemberCount();

    public java.util.Collection<SymbolInfo> getMembers();

    public SymbolInfo getFieldMember(int index);

    public boolean isRootLevelSymbol();

    public int getMemberLevel();

    public int getDerivedIntrinsicSize();

    public boolean usesDebugLocationList();

    public void setPointerChildVisibility(boolean prmIsVisible);

    public boolean getPointerChildVisibility();

    public boolean isResolvableLinkedListPointer();

    public boolean isDynamicExpression();

    public boolean isFakeSymbol();

    @Override
    public java.lang.String toString();
}
