/*
 * Identifies how a trace stream is accessed through its stream type, resource mechanism and
 * sub-selection, plus an optional memory type and address range. The range stays -1 to -1 with no
 * memory type until SetStartStop succeeds, which happens only for stream type 3. equals and
 * hashCode cover the same six fields, so instances work as hash keys as long as SetStartStop is
 * not called while one is stored.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

public class TraceAccessInfo {

    private int cStreamType;
    private int cResourceMechanism;
    private int cSubSelection;
    private Class cMemoryType;
    private long cStart;
    private long cStop;

    public TraceAccessInfo(int traceType, int traceMechanism, int traceSubSelect) {
        this.cStreamType = traceType;
        this.cResourceMechanism = traceMechanism;
        this.cSubSelection = traceSubSelect;

        cMemoryType = null;
        cStart = -1L;
        cStop = -1L;
    }


    public int GetTraceStreamType() {
        return(cStreamType);
    }


    public int GetTraceResourceMechanism() {
        return(cResourceMechanism);
    }


    public int SetStartStop(Class memoryType, long startAddress, long stopAddress) {
        int result = 0;

		// Any other stream type returns -3 and leaves the previous memory type and range
		// untouched.
		if (cStreamType == 3) {
			cMemoryType = memoryType;
			cStart = startAddress;
			cStop = stopAddress;
		} else {
			result = -3;
		}

        return(result);
    }


    public int GetSubSelection() {
        return(cSubSelection);
    }


    @Override
    public boolean equals(Object obj) {
        TraceAccessInfo tai;
        boolean equal = false;

        if (this == obj) {
            equal = true;
        }
        else if ((obj != null) && (obj.getClass() == this.getClass())) {
            tai = (TraceAccessInfo)obj;

            // Memory types match only when they are the same Class object or both null.
            if ((this.cStreamType == tai.cStreamType) &&
                (this.cResourceMechanism == tai.cResourceMechanism) &&
                (this.cSubSelection == tai.cSubSelection) &&
                (this.cMemoryType == tai.cMemoryType) &&
                (this.cStart == tai.cStart) &&
                (this.cStop == tai.cStop)) {
                equal = true;
            }
        }

        return(equal);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 53 * hash + this.cStreamType;
        hash = 53 * hash + this.cResourceMechanism;
        hash = 53 * hash + this.cSubSelection;
        hash = 53 * hash + ((this.cMemoryType != null) ? (this.cMemoryType.hashCode()) : (0));
        // Each long is folded to an int by XOR of its high and low halves, so the unset value -1L
        // folds to 0.
        hash = 53 * hash + (int) (this.cStart ^ (this.cStart >>> 32));
        hash = 53 * hash + (int) (this.cStop ^ (this.cStop >>> 32));
        return (hash);
    }
}
