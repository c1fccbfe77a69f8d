package com.microchip.mplab.mdbcore.symbolview.interfaces;

import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;

/**==============================================================================
 * @class  Symbol
 *
 * @brief  Symbol allows direct listing of symbolic information without having to
 *         create instances of the SymbolInfo object, thus providing a
 *         lightweight listing capability.
 *
 ============================================================================*/
public interface Symbol extends ISymbol {
    
    /**
     * Size of the symbol's data in bytes.
     */
    int ByteLength ();     //!< provides data size

    long Address (); //!< provides address
	long 	Type();      //!< provides the kind of symbol object

    long   	Class ();    //!< symbol class information
    String 	Name ();     //!< Symbol name
	
    eSymbolMemory Memory (); //!< Memory type
    

    /**
     * A mask picks the bits of the addressed unit that hold the symbol, as with a bit field that
     * shares its address with other fields.
     */
    long   BitMask(); //!< BitMask is applicable to symbol that requires bit-size decoding on a portion of their relative address

    /**
     * Redeclared abstract so that implementations must supply their own text form instead of
     * Object's default.
     */
    @Override
    public abstract String toString ();
}
