/*
 * Holds one parsed type definition as a plain data object. The operator tag says which of the
 * optional fields carry meaning, and every other field stays null. The static factories each set
 * one tag together with its fields, and the getters hand back the stored references unchanged.
 * None of the factories in this class sets RECORD.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

import java.util.ArrayList;

public class TypeDefinition {
    /**
     * The operator decides which getters return data: NUMERIC fills range; ENUM fills
     * enumLiterals; PHYSICAL fills range, primaryUnit and secondaryUnits; ARRAY fills
     * indexSubtypeList and subtypeIndication; POINTER fills subtypeIndication; FILE fills tree.
     */
    public enum TypeDefinitionOperator {
        NUMERIC, ENUM, PHYSICAL, ARRAY, RECORD, FILE, POINTER
    }

    // required parameters
    protected TypeDefinitionOperator operator = null;

    // optional parameters for the operators
    protected ArrayList<Symbol> enumLiterals = null;
    /**
     * Shared by NUMERIC and PHYSICAL definitions.
     */
    protected Range range = null;
    protected ArrayList<Tree> indexSubtypeList = null;
    /**
     * The element subtype for an ARRAY or the target subtype for a POINTER, so read it only after
     * checking the operator.
     */
    protected SubtypeIndication subtypeIndication = null;
    protected Symbol primaryUnit = null;
    protected ArrayList<SecondaryUnitDeclaration> secondaryUnits = null;
    protected Tree tree = null;

    // getters
    public TypeDefinitionOperator getOperator() {
        return operator;
    }

    /**
     * Returns the stored list itself, so changes made through it also change this definition.
     */
    public ArrayList<Tree> getIndexSubtypeList() {
        return indexSubtypeList;
    }

    public SubtypeIndication getSubtypeIndication() {
        return subtypeIndication;
    }

    public ArrayList<Symbol> getEnumLiterals() {
        return enumLiterals;
    }

    public Symbol getPrimaryUnit() {
        return primaryUnit;
    }

    public Range getRange() {
        return range;
    }

    public ArrayList<SecondaryUnitDeclaration> getSecondaryUnits() {
        return secondaryUnits;
    }

    public Tree getTree() {
        return tree;
    }

    // setters
    public void setOperator(TypeDefinitionOperator operator) {
        this.operator = operator;
    }

    public void setIndexSubtypeList(ArrayList<Tree> newList) {
        indexSubtypeList = newList;
    }

    public void setSubtypeIndication(SubtypeIndication indication) {
        subtypeIndication = indication;
    }

    public void setEnumLiterals(ArrayList<Symbol> enumLiterals) {
        this.enumLiterals = enumLiterals;
    }

    public void setPrimaryUnit(Symbol primaryUnit) {
        this.primaryUnit = primaryUnit;
    }

    public void setRange(Range range) {
        this.range = range;
    }

    public void setSecondaryUnits(ArrayList<SecondaryUnitDeclaration> secondaryUnits) {
        this.secondaryUnits = secondaryUnits;
    }

    public void setTree(Tree tree) {
        this.tree = tree;
    }

    /**
     * The literal list is kept by reference and not copied, so later changes to it show through
     * this definition.
     */
    public static TypeDefinition createEnumTypeDefinition(ArrayList<Symbol> enums) {
        TypeDefinition newTypeDef = new TypeDefinition();
        newTypeDef.setOperator(TypeDefinitionOperator.ENUM);
        newTypeDef.setEnumLiterals(enums);
        return newTypeDef;
    }

    public static TypeDefinition createNumericTypeDefinition(Range range) {
        TypeDefinition newTypeDef = new TypeDefinition();
        newTypeDef.setOperator(TypeDefinitionOperator.NUMERIC);
        newTypeDef.setRange(range);
        return newTypeDef;
    }

    /**
     * Assigns the fields directly rather than through the setters, which has the same effect
     * because the setters only store.
     */
    public static TypeDefinition createArrayTypeDefinition(ArrayList<Tree> indexDefs, SubtypeIndication subtype) {
        TypeDefinition newTypeDef = new TypeDefinition();
        newTypeDef.operator = TypeDefinitionOperator.ARRAY;
        newTypeDef.indexSubtypeList = indexDefs;
        newTypeDef.subtypeIndication = subtype;
        return newTypeDef;
    }

    public static TypeDefinition createPhysicalTypeDefintion(Range range, Symbol primary, ArrayList<SecondaryUnitDeclaration> secondary) {
        TypeDefinition newTypeDef = new TypeDefinition();
        newTypeDef.operator = TypeDefinitionOperator.PHYSICAL;
        newTypeDef.range = range;
        newTypeDef.primaryUnit = primary;
        // With no secondary units the field stays null, so callers of getSecondaryUnits must
        // handle null rather than expect an empty list.
        if (secondary != null) {
            newTypeDef.secondaryUnits = secondary;
        }
        return newTypeDef;
    }

    /**
     * Access types are tagged POINTER, and the pointed-to subtype is stored in the same field
     * ARRAY uses for its element type.
     */
    public static TypeDefinition createAccessTypeDefintion(SubtypeIndication subtypeIndication) {
        TypeDefinition newTypeDef = new TypeDefinition();
        newTypeDef.operator = TypeDefinitionOperator.POINTER;
        newTypeDef.subtypeIndication = subtypeIndication;
        return newTypeDef;
    }

    /**
     * The file definition keeps only its tree, leaving range and every list null.
     */
    public static TypeDefinition createFileTypeDefintion(Tree fileTree) {
        TypeDefinition newTypeDef = new TypeDefinition();
        newTypeDef.operator = TypeDefinitionOperator.FILE;
        newTypeDef.tree = fileTree;
        return newTypeDef;
    }

}
