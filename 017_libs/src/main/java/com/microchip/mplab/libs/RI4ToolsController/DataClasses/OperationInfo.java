package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Class that acts as an operational container.
 *
 */
public class OperationInfo {	
	/**
	 * Kinds of operation an OperationInfo can describe; read, write, blankcheck and the rest are
	 * handled elsewhere.
	 */
	public enum Operation {
		read, write, blankcheck,
		verify, erase, holdinreset, releasefromreset,
		switchtodebugwire,
		switchtoisp }


	/**
	 * Sorts each TransferInfo into the bucket for its memory type, keeping the order given. A null
	 * collection leaves every bucket empty; a null element or one with a null Type throws
	 * NullPointerException.
	 */
	public OperationInfo(Collection<TransferInfo> TIs, Operation OpType, long flags) throws IllegalArgumentException {
		OperationType = OpType;
		// Create the memory type structure...
		for (int i = 0; i < MemTypes.length; i++) {
			MemTypes[i] = new TransfersForOperation();
		}
		// Add any tables...
		if (TIs != null) {
			for (TransferInfo TI : TIs) {
				MemTypes[TI.Type.ordinal()].Transfers.add(TI);
			}
		}
		this.flags = flags;
	}

	public OperationInfo(Collection<TransferInfo> TIs, Operation OpType) throws IllegalArgumentException {
		this(TIs, OpType, 0);
	}

	public OperationInfo(Collection<TransferInfo> TIs, Operation OpType, long flags, boolean productionProgram) throws IllegalArgumentException {
		this(TIs, OpType, flags);
		ProductionProgramMode = productionProgram;
	}


	/**
	 * Gets all transfer data.  Should not use this for actual transfer.  Mainly
	 * used for copying data.
	 *
	 * @return entire collection of all transfer data
	 */
	public Collection<TransferInfo> GetTransfers() {

		// Builds a new list in memory-type ordinal order, so adding to it does not change this
		// object. The TransferInfo objects themselves are shared, not copied.
		ArrayList<TransferInfo> Transfers = new ArrayList<TransferInfo>();
		for (TransfersForOperation TFO : MemTypes) {
			if (TFO.HasTransfers()) {
				Transfers.addAll(TFO.Transfers);
			}
		}
		return Transfers;
	}

	/**
	 * Returns the collection of TransferInfo objects for the specified MemoryType.
	 *
	 * @param MemType the MemoryType
	 * @return collection of TransferInfo
	 */
	public Collection<TransferInfo> GetTransfers(MemoryTypes.Type MemType) {
		// Returns the live bucket list, so adding to it changes this operation directly.
		return MemTypes[MemType.ordinal()].Transfers;
	}

	/**
	 * Sets the TransferInfo for this OperationInfo.
	 *
	 * @param TIs the TransferInfo to use
	 */
	public void SetTransfers(Collection<TransferInfo> TIs) {
		// Create the memory type structure...
		for (int i = 0; i < MemTypes.length; i++) {
			MemTypes[i] = new TransfersForOperation();
		}
		// Add any tables...
		if (TIs != null) {
			for (TransferInfo TI : TIs) {
				MemTypes[TI.Type.ordinal()].Transfers.add(TI);
			}
		}

	}
        
    /**
     * Leaves operation type, flags and mode settings unchanged; only the transfer buckets are
     * replaced.
     */
    public void clearTranfers(){
        for (int i = 0; i < MemTypes.length; i++) {
            MemTypes[i] = new TransfersForOperation();
        }
    }
    
    /**
     * Adds to whatever is already there and does not merge overlapping ranges. A null collection
     * throws NullPointerException.
     */
    public void appendTransfers(Collection<TransferInfo> infos) {
        for (TransferInfo ti : infos) {
            MemTypes[ti.Type.ordinal()].Transfers.add(ti);
        }
    }

	/**
	 * Checks if this OperationInfo has data for this MemoryType.
	 *
	 * @param MemType the MemoryType
	 * @return true if there is data for the MemoryType
	 */
	public boolean HasMemType(MemoryTypes.Type MemType) {
		return MemTypes[MemType.ordinal()].HasTransfers();
	}

	public void SetEraseBeforeProgram( boolean Erase )
	{
		EraseBeforeOperation = Erase;
	}

	public boolean GetEraseBeforeProgram()
	{
		return EraseBeforeOperation;
	}

	/**
	 * Get the operation type.
	 * @return the operation type.
	 */
	public Operation GetOperationType() {
		return OperationType;
	}
	
    public void setOperationType(Operation type){
        OperationType = type;
    }

	public boolean GetProductionProgramMode() {
		return ProductionProgramMode;
	}

	public void SetProductionProgramMode(boolean InProductionMode)
	{
		ProductionProgramMode = InProductionMode;
	}

	/**
	 * Returns the flags set
	 * @return the flags set
	 */
	public long GetFlags(){
		return flags;
	}

	/**
	 * Sets the flags
	 * @param flags operation flags set
	 */
	public void SetFlags(long flags) {
		this.flags = flags;
	}

	public boolean getDoNotEraseAuxMem() {
		return DoNotEraseAuxMem;
	}

	public void setDoNotEraseAuxMem(boolean DoNotEraseAuxMem) {
		this.DoNotEraseAuxMem = DoNotEraseAuxMem;	
	}

	/**
	 * A new empty bucket is installed, so a list fetched earlier for this type keeps its old
	 * contents.
	 */
	public void removeTransferInfo(MemoryTypes.Type type){
		MemTypes[type.ordinal()] = new TransfersForOperation();
	}
	
	/**
	 * The copy gets deep-copied transfers, operation type, erase and production flags. The flags
	 * and DoNotEraseAuxMem go back to their defaults of 0 and false.
	 */
	public OperationInfo Clone(){
		Collection<TransferInfo> Ts = this.GetTransfers();
		ArrayList<TransferInfo> NewTs = new ArrayList<TransferInfo>();
		for (TransferInfo T : Ts){
			NewTs.add(T.Clone());
		}
		OperationInfo OI = new OperationInfo(NewTs, this.OperationType);
		OI.SetEraseBeforeProgram(this.EraseBeforeOperation);
		OI.SetProductionProgramMode(this.ProductionProgramMode);
		return OI;
	}

	/// <summary>
	/// Member that contains all the data to be programmed / verified / blankchecked / read.
	/// </summary>
	class TransfersForOperation {


		/// <summary>
		/// Checks if this TransfersForOperation has data.
		/// </summary>
		/// <returns>true if it has data and false if it does not.</returns>
		public boolean HasTransfers() {
			boolean RetVal = true;
			if (Transfers.isEmpty()) {
				RetVal = false;
			}
			return RetVal;
		}

		/// <summary>
		/// The TransferInfo information for this memory type.
		/// </summary>
		public ArrayList<TransferInfo> Transfers = new ArrayList<TransferInfo>();
	}
	protected boolean EraseBeforeOperation = false;
	protected boolean DoNotEraseAuxMem = false;
	/// <summary>
	/// The kind of operation to do / was done.
	/// </summary>
	protected Operation OperationType = Operation.write;
	/**
	 * New operations start in production program mode unless told otherwise.
	 */
	protected boolean ProductionProgramMode = true;
	protected long flags = 0;
	/**
	 * The flag values are separate bits and can be combined with OR. DEBUG_OPERATION is bit 60.
	 */
	public static final long OVERWRITE_OSCAL = 0x01L;
	public static final long PRESERVE_AUXMEM = 0x10L;
	public static final long DEBUG_OPERATION = 0x1000000000000000L;
	public static final long PRESERVE_EEDATA_PTG = 0x100L;
	public static final long SMART_PROGRAMMING = 0x1000L;
	// One transfer list per memory type, indexed by the type's ordinal.
	TransfersForOperation[] MemTypes = new TransfersForOperation[MemoryTypes.Type.values().length];
}
