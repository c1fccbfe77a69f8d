package com.microchip.mplab.mdbcore.simulator.scl;

import java.util.HashMap;

/**
 * Maps type names to Type objects and keeps the shared symbol table in step with them.
 */
public class TypeTable {
    protected SCLDataStore dataStore;
    protected HashMap<String, Type> table;

    // constructor
    public TypeTable(SCLDataStore sclDataStore) {
        // initialize the members
        this.dataStore = sclDataStore;
        this.table = new HashMap<String, Type>();
    }

    /**
     * A later type with the same name replaces the earlier map entry; the existing symbol is kept
     * and not re-linked.
     */
    public void addType(Type type) {
        String typeName = type.getName();
        SymbolTable symbolTable = dataStore.getSymbolTableIdentifier();

        // if the symbol is not present in the symbol table, also add the symbol
        if (symbolTable.retrieveSymbol(typeName) == null) {
            // create a new symbol
            Symbol newSymbol = new Symbol();
            newSymbol.setName(typeName);
            newSymbol.setObjectStorageClass(Symbol.ObjectStorageClass.TYPE_DEF);
            newSymbol.setType(type);
            // add the symbol
            symbolTable.addSymbol(newSymbol);
            type.setSymbol(newSymbol);
        }

        // add the type to the type table
        this.table.put(typeName, type);
    }

    /**
     * Returns null for an unknown name.
     */
    public Type getType(String name) {
        return this.table.get(name);
    }

}
