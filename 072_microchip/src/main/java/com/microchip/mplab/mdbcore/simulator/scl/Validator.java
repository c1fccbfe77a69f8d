package com.microchip.mplab.mdbcore.simulator.scl;

import java.util.ArrayList;

/**
 * Checked downcasts for untyped values; every method returns null on null or a wrong type instead
 * of throwing.
 */
class Validator {
    /**
     * Only the outer ArrayList is checked, not its elements, because generics are erased at run
     * time; a list of another element type passes and fails later with ClassCastException where an
     * element is read.
     */
    protected static ArrayList<Symbol> isSymbolList(Object o) { // check if the object is an ArrayList, if so, return the
        // object in the type ArrayList<Symbol>
        if (o != null && o instanceof ArrayList) { // check if the object is an instance of ArrayList
            return (ArrayList<Symbol>) o;
        } else
            return null;                           // object is null or not of type ArrayList
    }

    protected static Symbol isSymbol(Object o) {
        if (o != null && o instanceof Symbol) {
            return (Symbol) o;
        } else
            return null;
    }

    protected static TypeDefinition isTypeDefinition(Object o) {
        if (o != null && o instanceof TypeDefinition) {
            return (TypeDefinition) o;
        } else
            return null;
    }

    /**
     * Same unchecked element type as isSymbolList; the list is not inspected.
     */
    protected static ArrayList<String> isStringList(Object o) {  // check if the object is an ArrayList, if so, return the
        // object in the type ArrayList<String>
        if (o != null && o instanceof ArrayList) { // check if the object is an instance of ArrayList
            return (ArrayList<String>) o;
        } else
            return null;                           // object is null or not of type ArrayList
    }

    /**
     * Same unchecked element type as isSymbolList; an empty list of any kind passes.
     */
    protected static ArrayList<Tree> isTreeList(Object o) {  // check if the object is an ArrayList, if so, return the
        // object in the type ArrayList<Tree>
        if (o != null && o instanceof ArrayList) { // check if the object is an instance of ArrayList
            return (ArrayList<Tree>) o;
        } else
            return null;                           // object is null or not of type ArrayList
    }

    /**
     * Same unchecked element type as isSymbolList.
     */
    protected static ArrayList<SecondaryUnitDeclaration> isSecondaryUnitDeclarationList(Object o) { // check if the object is an ArrayList
        if (o != null && o instanceof ArrayList) {
            return (ArrayList<SecondaryUnitDeclaration>) o;
        } else
            return null;
    }

    /**
     * A null result cannot tell a missing direction apart from a value of the wrong type.
     */
    protected static Range.RangeDirection isRangeDirection(Object o) { // check if the object is of the RangeDirection type
        if (o != null && o instanceof Range.RangeDirection) {
            return (Range.RangeDirection) o;
        } else
            return null;
    }

    protected static Tree isTree(Object o) { // check if the object is of type Tree
        if (o != null && o instanceof Tree) {
            return (Tree) o;
        } else
            return null;
    }

    protected static Range isRange(Object o) {
        if (o != null && o instanceof Range) {
            return (Range) o;
        } else
            return null;
    }

    protected static SubtypeIndication isSubtypeIndication(Object o) {
        if (o != null && o instanceof SubtypeIndication) {
            return (SubtypeIndication) o;
        } else
            return null;
    }

    protected static SecondaryUnitDeclaration isSecondaryUnitDeclaration(Object o) {
        if (o != null && o instanceof SecondaryUnitDeclaration) {
            return (SecondaryUnitDeclaration) o;
        } else
            return null;
    }
}
