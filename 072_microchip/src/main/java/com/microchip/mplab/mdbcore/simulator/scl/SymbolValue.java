/*
 * Holds one symbol's value for the simulator's scl package as a set of independent slots:
 * primitive numbers, a char, a string, a literal tree, a pin, a process descriptor, a reader, a
 * record element list and an equated symbol. Callers set and read whichever slots apply through
 * the paired accessors; nothing ties one slot to another. toString(Type) picks a slot from the
 * type's operator. copy duplicates every slot into a fresh instance.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

import com.microchip.mplab.mdbcore.simulator.Pin;

import java.io.BufferedReader;
import java.util.ArrayList;

public class SymbolValue {
    /**
     * Each slot starts at a fixed initial value (null, -1, 0, its type's MAX_VALUE, or 0xffff for
     * the char), and copy carries these over unchanged for any slot the source never set.
     */
    protected ArrayList<RecordElement> elementList = null;
    protected Symbol equatedTo = null;
    protected int instructionNumber = -1;
    protected int label = 0;
    protected double literalDouble = Double.MAX_VALUE;
    protected long literalLong = Long.MAX_VALUE;
    protected Tree literalTree = null;
    protected Pin pin = null;
    protected ProcessDescriptor processDescriptor = null;
    protected BufferedReader reader = null;
    protected char valueChar = (char) 0xffff;
    protected int valueInt = Integer.MAX_VALUE;
    protected long valueLong = Long.MAX_VALUE;
    protected Object valueObject = null;
    protected double valueDouble = Double.MAX_VALUE;
    protected String valueString = null;

    public ArrayList<RecordElement> getElementList() {
        return elementList;
    }

    public Symbol getEquatedTo() {
        return equatedTo;
    }

    public int getInstructionNumber() {
        return instructionNumber;
    }

    public int getLabel() {
        return label;
    }

    public double getLiteralDouble() {
        return literalDouble;
    }

    public long getLiteralLong() {
        return literalLong;
    }

    public Tree getLiteralTree() {
        return literalTree;
    }

    public Pin getPin() {
        return pin;
    }

    public ProcessDescriptor getProcessDescriptor() {
        return processDescriptor;
    }

    public BufferedReader getReader() {
        return reader;
    }

    public char getValueChar() {
        return valueChar;
    }

    public double getValueDouble() {
        return valueDouble;
    }

    public int getValueInt() {
        return valueInt;
    }

    public long getValueLong() {
        return valueLong;
    }

    public Object getValueObject() {
        return valueObject;
    }

    public String getValueString() {
        return valueString;
    }

    public void setElementList(ArrayList<RecordElement> elementList) {
        this.elementList = elementList;
    }

    public void setEquatedTo(Symbol to) {
        equatedTo = to;
    }

    public void setInstructionNumber(int num) {
        instructionNumber = num;
    }

    public void setLabel(int newLabel) {
        label = newLabel;
    }

    public void setLiteralDouble(double newDouble) {
        literalDouble = newDouble;
    }

    public void setLiteralLong(long newLong) {
        literalLong = newLong;
    }

    public void setLiteralTree(Tree newTree) {
        literalTree = newTree;
    }

    public void setPin(Pin pin) {
        this.pin = pin;
    }

    public void setProcessDescriptor(ProcessDescriptor p) {
        processDescriptor = p;
    }

    public void setReader(BufferedReader r) {
        reader = r;
    }

    public void setValueChar(char valueChar) {
        this.valueChar = valueChar;
    }

    public void setValueDouble(double valueDouble) {
        this.valueDouble = valueDouble;
    }

    public void setValueInt(int valueInt) {
        this.valueInt = valueInt;
    }

    public void setValueLong(long valueLong) {
        this.valueLong = valueLong;
    }

    public void setValueObject(Object valueObject) {
        this.valueObject = valueObject;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }

    public String toString(Type type) {
        String retVal = null;

        // Only valueString, valueChar, valueLong and valueDouble are ever read here; valueInt, the
        // literal slots and the object slots play no part in the text.
        switch (type.getOperator()) {
            case ENUM:
                retVal = valueString;
                break;
            case CHAR:
                retVal = Character.toString(valueChar);
                break;
            // All four operators share valueLong, so an INTEGER value with valueLong 42 gives "42"
            // whatever valueInt holds.
            case INTEGER:
            case UNSIGNED:
            case UNIVINT:
            case PHYSICAL:
                retVal = Long.toString(valueLong);
                break;
            // With valueDouble never set, the result is Double.MAX_VALUE's text,
            // 1.7976931348623157E308.
            case UNIVREAL:
                retVal = Double.toString(valueDouble);
                break;
        }

        // Stays null for any operator not listed above, and for ENUM when valueString was never
        // set.
        return(retVal);
    }

    /**
     * Makes a shallow copy: primitives are duplicated, but the list, symbol, tree, pin,
     * descriptor, reader, object and string are shared references. A null sourceValue throws
     * NullPointerException at the first field read.
     */
    public static SymbolValue copy(SymbolValue sourceValue) {
        SymbolValue newValue = new SymbolValue();

        // The same ArrayList is shared, so adding an element through the copy also shows in the
        // source.
        newValue.elementList = sourceValue.elementList;
        newValue.equatedTo = sourceValue.equatedTo;
        newValue.instructionNumber = sourceValue.instructionNumber;
        newValue.label = sourceValue.label;
        newValue.literalDouble = sourceValue .literalDouble;
        newValue.literalLong = sourceValue.literalLong;
        newValue.literalTree = sourceValue.literalTree;
        newValue.pin = sourceValue.pin;
        newValue.processDescriptor = sourceValue.processDescriptor;
        // Both values hold one reader, so reading a line through either advances the position seen
        // by the other.
        newValue.reader = sourceValue.reader;
        newValue.valueChar = sourceValue.valueChar;
        newValue.valueInt = sourceValue.valueInt;
        newValue.valueLong = sourceValue.valueLong;
        newValue.valueObject = sourceValue.valueObject;
        newValue.valueDouble = sourceValue.valueDouble;
        newValue.valueString = sourceValue.valueString;

        return(newValue);
    }
}
