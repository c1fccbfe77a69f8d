package com.microchip.mplab.mdbcore.streamingdataprocessing;

/**
 * Describes how much of a captured data block a consumer keeps and where the result goes.
 */
public class ConsumerLimits {

  // The cDataSelect values indicate which part of the data applyLimits keeps.
  public static final int CL_LAST_ENTRY = 0;
  public static final int CL_ALL        = 1;
  public static final int CL_START      = 2;
  public static final int CL_END        = 3;
  public static final int CL_MIDDLE     = 4;

  // The cDestinationType values specify the destination of the limited data.
  public static final int CL_DST_MEMORY_ADDRESS = 0;
  public static final int CL_DST_OTHER = 1;
  
  // The cMsTimeDelay value for no delay.
  public static final int CL_NO_DELAY = 0;
  public long cMsTimeDelay;

  // cSizeLimit specifies the number of entries kept from the data.
  public long cSizeLimit;
  
  // cDataSelect specifies which part of the data is kept.
  public int cDataSelect;
  
  // cDataIndex indicates the entry where the kept data begins.
  public long cDataIndex;

  // The destination type of the limited data, defaulted to OTHER.
  public int cDestinationType;
    
  // constructor
  public ConsumerLimits( long sizeLimit, int dataSelect, long dataIndex ) {
	cSizeLimit = sizeLimit;
	cDataSelect = dataSelect;
	cDataIndex = dataIndex;
	cDestinationType = CL_DST_OTHER;
	cMsTimeDelay = CL_NO_DELAY;
	}

  // constructor
  public ConsumerLimits( long sizeLimit, int dataSelect, long dataIndex, int destinationType ) {
	cSizeLimit = sizeLimit;
	cDataSelect = dataSelect;
	cDataIndex = dataIndex;
	cDestinationType = destinationType;
	cMsTimeDelay = CL_NO_DELAY;
	}

    //  Set Methods
  public void setSizeLimit( long sizeLimit ) {
	  cSizeLimit = sizeLimit;
	  return;
	  }

  public void setDataSelect( int dataSelect ) {
	  cDataSelect = dataSelect;
	  return;
	  }

  public void setDataIndex( long dataIndex ) {
	  cDataIndex = dataIndex;
	  return;
	  }

  public void setDestinationType( int destinationType ) {
	  cDestinationType = destinationType;
	  return;
	  }

  public void setTimeDelay( long msTimeDelay ) {
	  cMsTimeDelay = msTimeDelay;
	  return;
	  }

  
    // Get Methods
  public long getSizeLimit() {
	  return cSizeLimit;
	  }
  
  public int getDataSelect() {
	  return cDataSelect;
	  }
  
  public long getDataIndex() {
	  return cDataIndex;
	  }
  
  public int getDestinationType() {
	  return cDestinationType;
	  }

  public long getTimeDelay() {
	  return cMsTimeDelay;
	  }

  
  // apply the limits as desired by this consumer and then return the limited data array
  public byte[] applyLimits( int count, byte[] data ) {
  	// the kept entries are copied into a new array rather than returned as a slice of 'data'
	byte[] newdata = null;
	
	// Only CL_LAST_ENTRY and CL_ALL are handled; every other selection returns null.
	switch( cDataSelect ) {
		case CL_LAST_ENTRY: {
			if( count >= cSizeLimit ) {
			  // With count 10 and cSizeLimit 4, entries 6 to 9 are copied into a 4 byte array.
			  newdata = new byte[(int)cSizeLimit];
			  System.arraycopy( data, count - (int)cSizeLimit, newdata, 0, (int)cSizeLimit );
			} else {
				// Fewer entries than the limit keeps all count entries.
				newdata = new byte[count];
				System.arraycopy( data, 0, newdata, 0, count );
			} }
			break;
		
		case CL_ALL: {
			// CL_ALL returns the caller's array itself, not a copy, and ignores count.
			newdata = data;
			}
			break;
		}
	
	return newdata;
	}
  
  
}
