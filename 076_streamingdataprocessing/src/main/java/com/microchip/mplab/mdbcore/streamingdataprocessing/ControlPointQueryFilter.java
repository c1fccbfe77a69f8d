package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointQuery;

/**
 * Selects control points that capture data at the same place as one streaming data object.
 */
class ControlPointQueryFilter implements ControlPointQuery {
 
  private StreamingDataObject cSDO;
  private TdcUtilitiesInterface cTdcUtils;
  
  // constructor
  public ControlPointQueryFilter( StreamingDataObject sdObj, TdcUtilitiesInterface tdcUtils ) {
	cSDO = sdObj;
	cTdcUtils = tdcUtils;
	}
  
  // matches data capture control points at the symbol or address of the streaming data object
  @Override
  public boolean filter(ControlPoint cp) {
	boolean result = false;
	if( cp.getDataCapture() == true ) {
      if( cp.getBreakType() == ControlPoint.BreakType.DATA ) {
		  if(cSDO.getMemoryAccessInfo().isSymbolName()) {
			  String symbol = cp.getSymbolName();
			  // Matches by name first, then by the address the symbol resolves to, so a point set
			  // by address still matches a symbol request.
			  if( symbol.equals(cSDO.getMemoryAccessInfo().getSymbolName()) ) {
				  result = true;
			  } else {
				 try {
					 long symAddress = cTdcUtils.getAddressFromSymbol( cSDO.getMemoryAccessInfo().getSymbolName(), true );
					 if( symAddress == cp.getBreakAddress() ) {
						 result = true;
					 	} 
				 	} catch( Exception e ) {
				 	// the symbol could not be resolved, so it is no match
				 	}
			  	}
		  	} else {
			  // Address requests compare only break addresses, never symbol names.
			  long address = cp.getBreakAddress();
			  if( address == cSDO.getMemoryAccessInfo().getAddress() ) {
				  result = true;
			  	}
		  	} } }
	return result;
    }

  }
