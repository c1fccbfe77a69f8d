package com.microchip.mplab.mdbcore.simulator.scl;

/**
 * Matches symbols whose value carries the given label; symbols with no value never match.
 */
class LabelQuery implements SymbolTable.Query {
  protected int desiredLabel;

  /**
   * Create a LabelQuery instance.
   *
   * @param label Find symbols containing the desired label
   */
  public LabelQuery( int label ) {
    desiredLabel = label;
  }

  public boolean isRequestedSymbol( Symbol symbol ) {
    boolean retVal = false;
    SymbolValue value = symbol.getValue();
    if( value != null ) {
      retVal = value.getLabel() == desiredLabel;
    }

    return( retVal );
  }
}
