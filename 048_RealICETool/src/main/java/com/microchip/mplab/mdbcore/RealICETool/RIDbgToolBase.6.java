package com.microchip.mplab.mdbcore.RealICETool;
import com.microchip.mplab.mdbcore.ConfigBitsChecker.ConfigChecksResult;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;
import com.microchip.mplab.mdbcore.usedmemoryutil.UsedMemoryUtil;
import com.microchip.mplab.util.observers.Observable;
import java.util.ArrayList;

/**
 * Base debug-tool class. It is an Observable that raises tool events and also observes control
 * points, control-point stores and device triggers.
 */
public  class RIDbgToolBase extends Observable implements ControlPointObserver, ControlPointStoreObserver, DeviceTriggerObserver, ME2TraceTestPatternProviderInterface
{

    //Internal Attributes
    protected RIDbgToolCommandInterface			Commands;
    protected RIDataInterface					RIDataBase = null;
    protected RIFamilyBaseInterface                             DeviceFamily = null;
    protected String                                            EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected String                                            ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
	protected RIMessagesInterface				BaseMessages;
    UsedMemoryUtil                               UsedMem = null;
    protected boolean                                           ProductionProgrammer = false;
    protected boolean          			TargetDirty=true;
    protected boolean                                           InProgrammerToGo = false;
    protected boolean                                           FirstChunk = true;


    /**
     * Returns false on failure. A caught RIExceptions is rethrown only when it wraps an MDB
     * exception; otherwise only the result reports the failure.
     */
    public boolean ProgramDevice() throws MDBCommonToolException {
        BaseMessages.GetRILogger().fine( EnterFunc + "ProgramDevice()");

		boolean			RetVal=false;
		OpDescriptor	TempOpDes=null;
		RIExceptions	PgmException=null;
		String			FailedStr=BaseMessages.GetString("FAILED_2_PGM_DEVICE");
        boolean BracketsSent = false;

        ConfigChecksResult Error=null;

		// FirstChunk is a field, so it is reset for each call. "PROGRAMMING" is shown until a
		// chunk's descriptor has been set up.
		FirstChunk=true;
        boolean CalMemSent = false;
        boolean ProgrammingOccurred = false;
        boolean MadeItToProgramming = false;
        boolean spaceflag=true;
		try
		{
			// If BeginOperation fails, the finally block still calls EndOperation, sends
			// PROGRAM_DONE and reports FailedStr, even though PROGRAM_START was never sent.
			if(RetVal=BeginOperationAndClearPCOverride())
			{	
		        // The empty-message MAJOR exception is caught below, so FailedStr is reported.
		        if (!PreProgram())
		                    throw new RIExceptions("",RIExceptions.Type.MAJOR);
				//Notify MPLAB
				Notify( ToolEvent.EVENTS.PROGRAM_START );
				BaseMessages.RaiseToolWindow();

				GetRuntimeToolSettings();
				PreserveMemoryRanges();

                if(!ProductionProgrammer)
                    DownloadDebugExec();

				if(SendPgmExecB4Program())
					DownloadProgramExec();

                //	Setup OP Descriptor
				OpDescriptor	OpDes=new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);

				SetMemoryRegionOptions(OpDes,true);
				if(RIDataBase.GetEraseAllB4Pgming())
					OpDes.SetOptionBit(0);
				else
					OpDes.ClearOptionBit(0);

				if(OkToSendPgmSpeed())
					OpDes.SetProgramSpeed(RIDataBase.GetVariableSpeedPgmScalar());
 
				//Set or clear the preserve aux mem option
				if((RIDataBase.GetMemDataEndAddr(RIDataInterface.MemTypes.RI_AUX) != 0) && RIDataBase.GetDoNotEraseAuxMem())
					OpDes.SetOptionBit(12);
				else
					OpDes.ClearOptionBit(12);
 
                //Make sure we are not in an unsupported OP mode
				if(!CheckForSSPConflicts(OpDes) && SetupProgrammerToGo(OpDes))
				{
                     //Put the target device in progmode
					if(RetVal=SendBrackets(true))
                    {
                        //Output memory areas
                        String Areas = GetMemoryAreasDispalyString(OpDes);
                        if (Areas.length()>0)
                        {
                            BaseMessages.KeyOutputStandardMessage("AREAS_TO_PROGRAM", true);
                            BaseMessages.OutputMessage(Areas, false);
                        }

						// Bit 3 ends up set only when calibration memory was sent here, before the
						// chunk loop.
						OpDes.ClearOptionBit(3);

						// Send Calibration memory one time
						if ((NeedToChunkify(OpDes)) && (RIDataBase.GetProgramCalMem()))
                        {
                            CalMemSent = true;
							SendCalMem ();
							OpDes.SetOptionBit(3);
						}

                        // From here on, the finally block takes the target back out of program
                        // mode.
                        BracketsSent = true;

                        // GetNextChunk advances OpDes. The loop stops at the first failure or when
                        // no chunks remain.
                        while (RetVal && ((TempOpDes = GetNextChunk(OpDes, false)) != null))
                        {
                            // Bit 0 carries the erase-all-before-programming choice made above.
                            if((TempOpDes.GetOptions() & 1) ==  1)
                            {
                                OutputMessage("ERASING_DEVICE", true);
								spaceflag = false;
                            }
                            MadeItToProgramming = true;
                            if (FirstChunk)
                                OutputMessage("PROGRAMMING",spaceflag);

							if(TempOpDes.GetRegions()!=0)
                            {
                                ProgrammingOccurred = true;
                            }

                            // Ignored chunks still count as reaching programming, and as
                            // programming having occurred when they have regions.
                            if(!TempOpDes.IgnoreOperation)
                            {
                                //Set Memory endmarker
                                if ((RetVal = SendMemory(TempOpDes)) == true)
                                {
                                    // A clone is used so that peeking for a following chunk does
                                    // not advance OpDes. Bit 13 marks the last chunk.
                                    OpDescriptor	CheckForLastChunk = OpDes.Clone();
                                    if (GetNextChunk(CheckForLastChunk,false) == null)
                                        TempOpDes.SetOptionBit(13);

                                    //Setup Operation
                                    if (Commands.SetOpDescriptor(TempOpDes) != 1)
                                        RetVal=false;
                                    else
                                        FirstChunk=false;
                                    
                                    if (RIDataBase.GetProgramCalMem() && !CalMemSent)
                                       SendCalMem ();
                                }

								// In programmer-to-go mode, no program command is sent per chunk.
								if(RetVal && !InProgrammerToGo)
								{
		                    		RetVal=SendProgramCommand();
								}
                            }
                        }

						// Family specific delay between programming and post programming
						DeviceFamily.DelayBetweenPgmAndPostPgm(RIDataBase.GetSubFamily());

						if (RetVal && DeviceFamily.VerifyCFGsOnPCAfterProgram())
						{
							RetVal = BlankCheckVerifyConfigsOnPC(false);
						} else 
						{
                            /* Send cfg words individually */
                            ArrayList<MemoryRegion> MR=null;
                            // A production programmer sends config words only when the image uses
                            // configuration memory.
                            if (RetVal && RIDataBase.GetSendIndividualConfigWords() && !InProgrammerToGo
								&& (!ProductionProgrammer || ((MR = UsedMem.getUsedMemoryRanges(ConfigurationBits.class)) != null && MR.size() > 0)))
							{
                                ProgrammingOccurred = true;
                                if(!DeviceFamily.IgnoreCfgBits(ProductionProgrammer,"Program"))
				                    SendIndividualConfigWords();
								if(!ProductionProgrammer)
								{
                                    //Reset this operation descriptor
                                    TempOpDes = new OpDescriptor(RIDataBase.GetCurrentFirmwareVersions().JamVer);
                                    TempOpDes.SetRegions(128);
                                    if (Commands.SetOpDescriptor(TempOpDes) != 1)
                                        RetVal = false;
                                    else
                                        RetVal = SendProgramCommand();
								}
							}
                        }

                        //Success
                        if(RetVal)
                        {
                            FailedStr = BaseMessages.GetString("PROGRAM_COMPLETE");
                            PostProgram();
                        }
                    }
 				}
                else
                    RetVal=false;
			}
		}
        catch(RIExceptions RIEx)
        {
	        //Try to report this error to the user
            BaseMessages.OutputErrorMessage(FailedStr,false);
            RetVal=false;
            PgmException=RIEx;
        }
        finally
        {
            // Program-to-go is entered only after program mode is left successfully. Errors here
            // clear RetVal but are not rethrown.
            if (BracketsSent)
            {
                try
                {
			        if (SendBrackets(false))
			        	EnterProgramToGo();
                }
                catch(RIExceptions RIEx)
                {
                    OutputMessage(RIEx);
                    RetVal=false;
                }
                catch (Exception Ex)
                {
                    RetVal = false;
                }
            }

            // Skipped for the production programmer, which never downloads the debug executive.
            if(!ProductionProgrammer)
                InvalidateSWBPs();

            // EndOperation and PROGRAM_DONE run on every path, including failure.
            EndOperation();

            //Notify MPLAB
            Notify( ToolEvent.EVENTS.PROGRAM_DONE );

            //Pass the tool exception on to upper levels
            if(PgmException != null)
            {
                OutputMessage(PgmException);
                if (PgmException.HasMDBException())
                    throw PgmException.GetMDBException();
            }
			else if(!RetVal)
            {
                BaseMessages.OutputErrorMessage(FailedStr,false);
                DecipherStatus(RIStatusInfoInterface.Type.PgmOp);
            }
			else
            {
                // When the chunk loop never ran, a successful call prints neither message.
                if(MadeItToProgramming)
                {
                    if (ProgrammingOccurred)
                        OutputMessage("PROGRAM_COMPLETE");
                    else
                    {
                        OutputMessage("NO_PROGRAMMING_ATTEMPTED");
                    }
                }
                // Cleared only on success, so any failure leaves the target marked dirty.
                TargetDirty=false;
            }
            
            if(InProgrammerToGo)
                OutputMessage("IN_PGM_TO_GO_MODE",true);
           }

		//Log the function exit
		BaseMessages.GetRILogger().fine( ExitFunc + "ProgramDevice()");


		return RetVal;
    }

}
