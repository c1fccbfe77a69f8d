package com.microchip.mplab.mdbcore.ControlPointMediator;

import java.util.Collection;

/**
 * Define the 'set' methods for the ControlPoint cpMediator.
 * The validateNewXxx() methods return the fail reason.
 *
 * @see ControlPoint
 */
public interface WritableControlPoint extends ControlPoint {

   /**
	* Set the accessType of this ControlPoint.
	* Assigns new access type to the ControlPoint.
	* @param newAccessType the CPValue for the BreakpointAccess of this
	* ControlPointName control point. If the new value is invalid and
	* should not be written, nothing happens.
	*/
	public void setAccessType( ControlPoint.AccessType newAccessType);

   /**
	* Set the addressMask of this ControlPoint.
	* Assigns new address mask to the ControlPoint.
	* @param newAddressMask the CPValue for the AddressMask of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setAddressMask( long newAddressMask);

   /**
	* Set the breakAddress of this ControlPoint.
	* Assigns new break address to the ControlPoint.
	* @param newBreakAddress the CPValue for the Address of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setBreakAddress( long newBreakAddress);

   /**
	* Set the address where the tool really set the break (see getRealBreakAddress()).
	*/
	public void setRealBreakAddress( long newRealBreakAddress);

   /**
	* Set the address of the program word the software breakpoint opcode was written to.
	*/
	public void setSWBPWriteAddress( long newSWBPWriteAddress);
	
   /**
	* Set the breakOnRangeStartAddress of this ControlPoint.
	* Assigns new break address to the ControlPoint.
	* @param newBreakOnRangeStartAddress the CPValue for the Address of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setBreakOnRangeStartAddress( long newBreakOnRangeStartAddress);

   /**
	* Set the breakOnRangeEndAddress of this ControlPoint.
	* Assigns new end of range break address to the ControlPoint.
	* @param newBreakOnRangeEndAddress the CPValue for the Address of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setBreakOnRangeEndAddress( long newBreakOnRangeEndAddress);

   /**
	* Set the dataValueMask of this ControlPoint.
	* Assigns new DataValueMask to the ControlPoint.
	* @param newDataValueMask the CPValue for the dataValueMask of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setDataValueMask( int newDataValueMask);

	// BIT TYPE VALUES ------------------------

   /**
	* Set the breakOnClockswitch of this ControlPoint.
	* Assigns new BreakOnClockswitchbool to the ControlPoint.
	* @param newBreakOnClockswitch the CPValue for the breakOnClockswitch of
	*  this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setBreakOnClockswitch( boolean newBreakOnClockswitch);

   /**
	* Set the breakOnReset of this ControlPoint.
	* Assigns new breakOnReset to the ControlPoint.
	* @param newBreakOnReset the CPValue for the breakOnReset of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setBreakOnReset( boolean newBreakOnReset);

   /**
	* Set the breakOnSleep of this ControlPoint.
	* Assigns new BreakOnSleep to the ControlPoint.
	* @param newBreakOnSleep the CPValue for the breakOnSleep of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setBreakOnSleep( boolean newBreakOnSleep);
	
   /**
	* Set the breakOnStack of this ControlPoint.
	* Assigns new BreakOnStack to the ControlPoint.
	* @param newBreakOnStack the CPValue for the breakOnStack of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setBreakOnStack( boolean newBreakOnStack);

   /**
	* Set the breakOnWakeup of this ControlPoint.
	* Assigns new breakOnWakeup to the ControlPoint.
	* @param newBreakOnWakeup the CPValue for the breakOnWakeup of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setBreakOnWakeup( boolean newBreakOnWakeup);

   /**
	* Set the breakOnWatchdog of this ControlPoint.
	* Assigns new breakOnWatchdog to the ControlPoint.
	* @param newBreakOnWatchdog the CPValue for the breakOnWatchdog of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setBreakOnWatchdog( boolean newBreakOnWatchdog);

   /**
	* Set the breakOnDeadManTimer of this ControlPoint.
	* Assigns new breakOnDeadManTimer to the ControlPoint.
	* @param newBreakOnDeadManTimer the CPValue for the breakOnDeadManTimer of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void SetBreakOnDeadManTimer( boolean newBreakOnDeadManTimer);

   /**
	* Set the Breaktype of this ControlPoint.
	* Assigns new Breaktype to the ControlPoint.
	* @param newBreakType the CPValue for the Breaktype of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setBreakType( ControlPoint.BreakType newBreakType);

   /**
	* Set the DataBus of this ControlPoint.
	* Assigns new dataBus to the ControlPoint.
	* @param newDataBus the CPValue for the dataBus of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setDataBus( ControlPoint.DataBus newDataBus);

   /**
	* Set the DataWidth of this ControlPoint.
	* Assigns new dataWidth to the ControlPoint.
	* @param newDataWidth the CPValue for the dataWidth of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setDataWidth( ControlPoint.DataWidth newDataWidth);
	
	/**
	 * Sets the delay count of this ControlPoint. It is paired with validateNewDelayCount, which
	 * returns the fail reason for a proposed count.
	 */
	public void setDelayCount( int newDelayCount);

	/**
	 * Sets the DMABP of this ControlPoint. It is paired with validateNewDMABP.
	 */
	public void setDMABP( ControlPoint.DMABP newDMABP);

	/**
	 * Sets whether this ControlPoint is enabled. It is paired with validateNewEnabled.
	 */
	public void setEnabled( boolean newEnabled);
	
   /**
	* Set the FileNameAndLine of this ControlPoint.
	* Assigns new fileName to the ControlPoint.
	* @param newFileName the CPValue for the file Name of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setFileNameAndLine( String newFileName, int newLineNumber);
	
	/**
	 * Sets the haltOnCondition of this ControlPoint. It is paired with validateNewHaltOnCondition.
	 */
	public void setHaltOnCondition( boolean newHaltOnCondition);

   /**
	* Set the dataCapture of this ControlPoint.
	* Assigns new DataCapture to the ControlPoint.
	* @param newDataCapture the CPValue for the dataCapture of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setDataCapture( boolean newDataCapture);
	
	/**
	 * Sets the inSequence value of this ControlPoint, which the adapter treats as a bank number.
	 * It is paired with validateNewInSequence.
	 */
	public void setInSequence( int newInSequence);

	/**
	 * Sets the invisible flag of this ControlPoint. It is paired with validateNewInvisible.
	 */
	public void setInvisible( boolean newInvisible);
	
	/**
	 * Sets whether this ControlPoint is a software breakpoint. It is paired with
	 * validateNewIsSoftwareBreakpoint.
	 */
	public void setIsSoftwareBreakpoint( boolean newIsSoftwareBreakpoint);
	
	/**
	 * Sets the stopwatch toggle of this ControlPoint. It is paired with
	 * validateNewStopwatchToggle.
	 */
	public void setStopwatchToggle( ControlPoint.Toggle newToggle);

	/**
	 * Sets the trace toggle of this ControlPoint. It is paired with validateNewTraceToggle.
	 */
	public void setTraceToggle( ControlPoint.Toggle newToggle);
	
	/**
	 * Sets the inAnd value of this ControlPoint. It is paired with validateNewInAnd.
	 */
	public void setInAnd( int newInAnd);
	
   /**
	* Set the match of this ControlPoint.
	* Assigns new match to the ControlPoint.
	* @param newMatch the CPValue for the match of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setMatch( long newMatch);

   /**
	* Set the matchBP of this ControlPoint.
	* Assigns new matchBP to the ControlPoint.
	* @param newMatchBP the CPValue for the matchBP of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setMatchBP( boolean newMatchBP);

   /**
	* Set the newPassCount of this ControlPoint.
	* Assigns new PassCount to the ControlPoint.
	* @param newPassCount the CPValue for the PassCount of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setPassCount( int newPassCount);
	
   /**
	* Set the sequencePosition of this ControlPoint.
	* Assigns new sequenceSeqPos to the ControlPoint.
	* @param newSequenceSeqPos the CPValue for the sequenceSeqPos of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setSequencePosition( int newSequenceSeqPos);
	
   /**
	* Set the SWBP opCode of this ControlPoint.
	* Assigns new SWBP opCode to the ControlPoint.
	* @param newSWBPOpCode the CPValue for the newSWBPOpCode of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setSoftwareBreakpointOpCode( long newSWBPOpCode);
	
   /**
	* Set the symbolName of this ControlPoint.
	* Assigns new symbolName to the ControlPoint.
	* @param newSymbolNameString the CPValue for the symbolNameString of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setSymbolName( String newSymbolNameString);
	
	/**
	* Set the breakOnRange of this ControlPoint.
	* Assigns new break on range to the ControlPoint.
	* @param newBreakOnRange  the CPValue for the breakOnRange of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setBreakOnRange( boolean newBreakOnRange);

	// ENUMS ...

   /**
	* Set the InterruptMatch of this ControlPoint.
	* Assigns new interruptMatch to the ControlPoint.
	* @param newInterruptMatch the CPValue for the interruptMatch of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setInterruptMatch( ControlPoint.InterruptMatch newInterruptMatch);

   /**
	* Set the PanelSelect of this ControlPoint.
	* Assigns new panelSelect to the ControlPoint.
	* @param newPanelSelect the CPValue for the panelSelect of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setPanelSelect( ControlPoint.PanelSelect newPanelSelect);

	// TRIGGER BITS ...

	public void setTriggerOut( boolean newTriggerOut);

   /**
	* Set the triggerOnWatchdog of this ControlPoint.
	* Assigns new triggerOnWatchdog to the ControlPoint.
	* @param newTriggerOnWatchdog the CPValue for the triggerOnWatchdog of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setTriggerOnWatchdog( boolean newTriggerOnWatchdog);

   /**
	* Set the triggerOnWakeup of this ControlPoint.
	* Assigns new triggerOnWakeup to the ControlPoint.
	* @param newTriggerOnWakeup the CPValue for the triggerOnWakeup of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setTriggerOnWakeup( boolean newTriggerOnWakeup);

   /**
	* Set the triggerOnStack of this ControlPoint.
	* Assigns new triggerOnStack to the ControlPoint.
	* @param newTriggerOnStack the CPValue for the triggerOnStack of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setTriggerOnStack( boolean newTriggerOnStack);

   /**
	* Set the triggerOnSleep of this ControlPoint.
	* Assigns new triggerOnSleep to the ControlPoint.
	* @param newTriggerOnSleep the CPValue for the triggerOnSleep of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setTriggerOnSleep( boolean newTriggerOnSleep);

   /**
	* Set the triggerOnReset of this ControlPoint.
	* Assigns new triggerOnReset to the ControlPoint.
	* @param newTriggerOnReset the CPValue for the triggerOnReset of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setTriggerOnReset( boolean newTriggerOnReset);

   /**
	* Set the breakOnExecutionOutOfBounds of this ControlPoint.
	* Assigns new breakOnExecutionOutOfBounds to the ControlPoint.
	* @param newBreakOnExecutionOutOfBounds the CPValue for the breakOnExecutionOutOfBounds of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setBreakOnExecutionOutOfBounds(boolean newBreakOnExecutionOutOfBounds);

   /**
	* Set the triggerOnExecutionOutOfBounds of this ControlPoint.
	* Assigns new triggerOnExecutionOutOfBounds to the ControlPoint.
	* @param newTriggerOnExecutionOutOfBounds the CPValue for the triggerOnExecutionOutOfBounds of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setTriggerOnExecutionOutOfBounds(boolean newTriggerOnExecutionOutOfBounds);

   /**
	* Set the breakOnMCLRReset of this ControlPoint.
	* Assigns new breakOnMCLRReset to the ControlPoint.
	* @param newBreakOnMCLRReset the CPValue for the breakOnMCLRReset of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setBreakOnMCLRReset(boolean newBreakOnMCLRReset);

   /**
	* Set the triggerOnMCLRReset of this ControlPoint.
	* Assigns new triggerOnMCLRReset to the ControlPoint.
	* @param newTriggerOnMCLRReset the CPValue for the triggerOnMCLRReset of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setTriggerOnMCLRReset(boolean newTriggerOnMCLRReset);

   /**
	* Set the breakOnTriggerIn of this ControlPoint.
	* Assigns new newBreakOnTriggerIn to the ControlPoint.
	* @param newBreakOnTriggerIn the CPValue for the newBreakOnTriggerIn of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setBreakOnTriggerIn(boolean newBreakOnTriggerIn);

   /**
	* Set the triggerOnTriggerIn of this ControlPoint.
	* Assigns new newTriggerOnTriggerIn to the ControlPoint.
	* @param newTriggerOnTriggerIn the CPValue for the newTriggerOnTriggerIn of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public void setTriggerOnTriggerIn(boolean newTriggerOnTriggerIn);

   /**
	* Set the TBLXXBP of this ControlPoint.
	* Assigns new TBLXXBP to the ControlPoint.
	* @param newTBLXXBP the CPValue for the TBLXXBP of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/

	public void setTBLXXBP( ControlPoint.TBLXXBP newTBLXXBP);
	
	/**
	 * Add to the set of enabled locations.
	 * @param enableValues the values that allow break on condition.
	 */
	public void setEnableValues(Collection <FieldPosition> enableValues);
	
	/** 
	 * Defines the relationship between the mask/match and all enable Values
	 * values.
	 * @param expression the expression used to evaluate the mask/match with the
	 * values stored in the set returned by setEnableValues()
	 * @see ControlPoint.ValueRelation
	 */
	public void setValueRelation(ValueRelation expression);
	
	/**
	 * Start the process of associating the 'newCombiner' with the 
	 * ControlPoint. This is performed in a deferred submit model. The 
	 * ControlPoint is pre-validated and a future call to 'SubmitCombiner'
	 * should be made if this ControlPoint is put into the ControlPointStore
	 * Note Does not check for Combiner already enabled.
	 * @param newCombiner - new Combiner to be used by this ControlPoint.
	 * @param isEnabled - should the Combiner be enabled?
	 */
	public void setCombiner(Combiner newCombiner, boolean isEnabled);
	
	/**
	 * Delete the Combiner, if it exists, otherwise ignore the call. Also
	 * delete the combined ControlPoints that go with the delete on any basic 
	 * combiner if the cp is a Secondary
	 */
	public void deleteCombiner();
	
   /**
	* Validate a new accessType.
	* @param newAccessType the CPValue for the BreakpointAccess of this
	* ControlPointName control point. If the new value is invalid and
	* should not be written, nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewAccessType( ControlPoint.AccessType newAccessType);

   /**
	* Validate a new addressMask.
	* @param newAddressMask the CPValue for the AddressMask of this
	* ControlPointName control point. If the new value is invalid and
	* should not be written, nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewAddressMask( long newAddressMask);
	
   /**
	* Validate a new breakAddress.
	* @param newBreakAddress the CPValue for the BreakAddress of this
	* control point. If the new value is invalid and
	* should not be written, nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewBreakAddress( long newBreakAddress);

	// BIT TYPE VALUES ------------------------

   /**
	* Validate a new breakOnClockswitch bit.
	* @param newBreakOnClockswitch the CPValue for the BreakOnClockswitch of this
	* control point. If the new value is invalid and
	* should not be written, nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewBreakOnClockswitch( boolean newBreakOnClockswitch);

   /**
	* Validate a new BreakOnReset bit.
	* @param newBreakOnReset the CPValue for the BreakOnReset of this
	* control point. If the new value is invalid and
	* should not be written, nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewBreakOnReset( boolean newBreakOnReset);

   /**
	* Validate a new BreakOnSleep bit.
	* @param newBreakOnSleep the CPValue for the BreakOnSleep of this
	* control point. If the new value is invalid and
	* should not be written, nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewBreakOnSleep( boolean newBreakOnSleep);

   /**
	* Validate a new BreakOnStack bit.
	* @param newBreakOnStack the CPValue for the BreakOnStack of this
	* control point. If the new value is invalid and
	* should not be written, nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewBreakOnStack( boolean newBreakOnStack);

   /**
	* Validate a new BreakOnWakeup bit.
	* @param newBreakOnWakeup the CPValue for the BreakOnWakeup of this
	* control point. If the new value is invalid and
	* should not be written, nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewBreakOnWakeup( boolean newBreakOnWakeup);

   /**
	* Validate a new BreakOnWatchdog bit.
	* @param newBreakOnWatchdog the CPValue for the BreakOnWatchdog of this
	* control point. If the new value is invalid and
	* should not be written, nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewBreakOnWatchdog( boolean newBreakOnWatchdog);

   /**
	* Validate a new DeadManTimer bit.
	* @param newBreakOnDeadManTimer the CPValue for the BreakOnDeadManTimer of this
	* control point. If the new value is invalid and
	* should not be written, nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewBreakOnDeadManTimer( boolean newBreakOnDeadManTimer);

   /**
	* Validate a new breakType.
	* @param newBreakType the CPValue for the breakType of this
	* control point. If the new value is invalid and
	* should not be written, nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewBreakType( ControlPoint.BreakType newBreakType);

   /**
	* Validate a new dataBus.
	* @param newDataBus the CPValue for the dataBus of this
	* control point. If the new value is invalid and should not be written,
	* nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewDataBus( ControlPoint.DataBus newDataBus);

   /**
	* Validate a new dataWidth.
	* @param newDataWidth the CPValue for the dataWidth of this
	* control point. If the new value is invalid and should not be written,
	* nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewDataWidth( ControlPoint.DataWidth newDataWidth);
	
   /**
	* Validate a new delayCount.
	* @param newDelayCount the CPValue for the delayCount of this
	* control point. If the new value is invalid and should not be written,
	* nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewDelayCount( int newDelayCount);

   /**
	* Validate a new dmabp.
	* @param newdmabp the CPValue for the dmabp of this
	* control point. If the new value is invalid and should not be written,
	* nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewDMABP( ControlPoint.DMABP newdmabp);

	/**
	 * Validates a new enabled state and returns the fail reason for it.
	 */
	public ControlPointMediatorException.FailType validateNewEnabled( boolean newEnabled);

   /**
	* Validate a new fileName.
	* @param newFileName the CPValue for the fileName of this control point.
	* If the new value is invalid and should not be written,
	* nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewFileNameAndLine( String newFileName, int newLineNumber);

   /**
	* Validate a new haltOnCondition.
	* @param newHaltOnCondition the CPValue for the haltOnCondition of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
 	public ControlPointMediatorException.FailType validateNewHaltOnCondition( boolean newHaltOnCondition);

    /**
	 * Validate a new dataCapture.
	 * @param newDataCapture the CPValue for the dataCapture of this ControlPoint.
	 * If the new value is invalid and should not be written, nothing happens.
	 */
 	public ControlPointMediatorException.FailType validateNewDataCapture( boolean newDataCapture);
	
	/**
	 * Validates a new inSequence bank number and returns the fail reason for it.
	 */
	public ControlPointMediatorException.FailType validateNewInSequence( int newInSequence);

	/**
	 * Validates a new invisible flag and returns the fail reason for it.
	 */
	public ControlPointMediatorException.FailType validateNewInvisible( boolean newInvisible);

	/**
	 * Validates a new isSoftwareBreakpoint flag and returns the fail reason for it.
	 */
	public ControlPointMediatorException.FailType validateNewIsSoftwareBreakpoint( boolean newIsSoftwareBreakpoint);

	/**
	 * Validates a new stopwatch toggle and returns the fail reason for it.
	 */
	public ControlPointMediatorException.FailType validateNewStopwatchToggle( ControlPoint.Toggle newToggle);

	/**
	 * Validates a new trace toggle and returns the fail reason for it.
	 */
	public ControlPointMediatorException.FailType validateNewTraceToggle( ControlPoint.Toggle newToggle);

   /**
	* Validate a new inAnd.
	* @param newInAnd the CPValue for the inAnd of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewInAnd( int newInAnd);
	
   /**
	* Validate a new Match.
	* @param newMatch the CPValue for the Match of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewMatch( long newMatch);
	
	/**
	 * Validates a new matchBP flag and returns the fail reason for it.
	 */
	public ControlPointMediatorException.FailType validateNewMatchBP( boolean newMatchBP);
	
	/**
	 * Validates a new Combiner for this ControlPoint. setCombiner does not check whether a
	 * Combiner is already enabled, so that check can only happen here or in the adapter.
	 */
	public ControlPointMediatorException.FailType validateNewCombiner( Combiner newCombiner);
	
   /**
	* Validate a new PassCount.
	* @param newPassCount the CPValue for the PassCount of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewPassCount( int newPassCount);

   /**
	* Validate a new sequenceSeqPos.
	* @param newSequenceSeqPos the CPValue for the sequenceSeqPos of this
	* ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewSequencePosition( int newSequenceSeqPos);

   /**
	* Validate a new newSWBPOpCode.
	* @param newSWBPOpCode the CPValue for the newSWBPOpCode of this
	* ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewSoftwareBreakpointOpCode( long newSWBPOpCode);

   /**
	* Validate a new SoftwareBreakpointStatus.
	* @param newSoftwareBreakpointStatus the CPValue for the newSoftwareBreakpointStatus of this
	* ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewSoftwareBreakpointStatus( int newSoftwareBreakpointStatus);

   /**
	* Validate a new symbolName.
	* @param newSymbolNameString the CPValue for the symbolNameString of this ControlPoint.
	* If the new value is invalid and should not be written, nothing happens.
	*/
	public ControlPointMediatorException.FailType validateNewSymbolName( String newSymbolNameString);
	
	/**
	 * Validates a new TBLXXBP and returns the fail reason for it.
	 */
	public ControlPointMediatorException.FailType validateNewTBLXXBP( ControlPoint.TBLXXBP newTBLXXBP);	
}
