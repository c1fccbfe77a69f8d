package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.DeviceTriggerObserver;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.util.observers.Observable;

/**
 * Base for the debug tool. It moves device memory regions between the tool, through Commands, and
 * the local copy, through GetMemoryContent and SetMemoryContent. Read methods take region-relative
 * start addresses. Write methods take absolute local addresses and convert them to offsets. Each
 * method returns the command's success flag.
 */
public class RIDbgToolBase extends Observable implements ControlPointObserver, ControlPointStoreObserver, DeviceTriggerObserver, ME2TraceTestPatternProviderInterface {
			protected RIDbgToolCommandInterface Commands;
		private RIResourceAssemblerInterface ResAssembler;
    
    protected RIDataInterface RIDataBase = null;
			protected RIFamilyBaseInterface DeviceFamily = null;
    /**
     * The method name is appended to these prefixes to form the fine-level entry and exit log
     * lines.
     */
    protected String EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected String ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase.";
    protected RIMessagesInterface BaseMessages;
    /**
     * When true, configuration writes skip the family's AdjustConfigWrites step.
     */
    protected boolean ProductionProgrammer = false;
    protected String SerialNumStr = "";
    
    /*---------------------------------------------------------------------------------               
     ---------------------------------------------------------------------------------                
     *                                                                               
     *                  Tool Memory related methods
     *
     *                      Read and Write Memory
     *
     ---------------------------------------------------------------------------------                
     ---------------------------------------------------------------------------------*/
    
					protected boolean ReadBootFlash1LastPage(long StartAddress, long EndAddress) throws RIExceptions {

										boolean RetVal = false;
										long StartAddr;
										long NumBytes;
										byte[] Buf;

										BaseMessages.GetRILogger().fine(EnterFunc + "ReadBtCfgMem(long, long)");
					
										StartAddr = StartAddress;
										// The byte count is the inclusive address span times the
										// bytes per address. Start 0x10 and End 0x1F with 2 bytes
										// per address give 16 x 2 = 32 bytes. EndAddress must not
										// be below StartAddress - 1, because a negative count
										// makes the array allocation throw. A count beyond int
										// range is cut down by the cast.
										NumBytes = (((EndAddress - StartAddress) + 1) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_BTCFG));
										Buf = new byte[(int) NumBytes]; 
										if((RetVal = Commands.ReadBootFlash1LastPage(StartAddr, NumBytes, Buf)) == true) { 
												// StartAddress is relative to the region. The local
												// copy is stored at the region's start address plus
												// that offset, and only after a successful read.
												SetMemoryContent(RIDataInterface.MemTypes.RI_BOOTFLASH1_LP, 
													RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1_LP) + StartAddr, 
													 NumBytes, Buf, true);
										}

										BaseMessages.GetRILogger().fine(ExitFunc + "ReadBtCfgMem(long, long)");
										return RetVal;  
					}

					protected boolean ReadBootFlash2LastPage(long StartAddress, long EndAddress) throws RIExceptions {

										boolean RetVal = false;
										long StartAddr;
										long NumBytes;
										byte[] Buf;

										BaseMessages.GetRILogger().fine(EnterFunc + "ReadBtCfgMem(long, long)");
					
										StartAddr = StartAddress;
										NumBytes = (((EndAddress - StartAddress) + 1) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_BTCFG));
										Buf = new byte[(int) NumBytes]; 
										if((RetVal = Commands.ReadBootFlash2LastPage(StartAddr, NumBytes, Buf)) == true) { 
												SetMemoryContent(RIDataInterface.MemTypes.RI_BOOTFLASH2_LP, 
													RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_LP) + StartAddr, 
													 NumBytes, Buf, true);
										}

										BaseMessages.GetRILogger().fine(ExitFunc + "ReadBtCfgMem(long, long)");
										return RetVal;  
					}

					protected boolean ReadUpperAliasBtCfgMem(long StartAddress, long EndAddress) throws RIExceptions {

										boolean RetVal = false;
										long StartAddr;
										long NumBytes;
										byte[] Buf;

										BaseMessages.GetRILogger().fine(EnterFunc + "ReadUpperAliasBtCfgMem(long, long)");
					
										StartAddr = StartAddress;
										NumBytes = (((EndAddress - StartAddress) + 1) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS));
										Buf = new byte[(int) NumBytes]; 
										if((RetVal = Commands.ReadUpperAliasBtCfgMem(StartAddr, NumBytes, Buf)) == true) { 
												// Stored under RI_BTCFG at the RI_UPPERBOOT_ALIAS
												// base plus the offset.
												SetMemoryContent(RIDataInterface.MemTypes.RI_BTCFG, 
													RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS) + StartAddr, 
													NumBytes, Buf, true);
										}

										BaseMessages.GetRILogger().fine(ExitFunc + "ReadUpperAliasBtCfgMem(long, long)");
										return RetVal;
					}
					
					protected boolean ReadUpperBootAliasLastPage(long StartAddress, long EndAddress) throws RIExceptions {

										boolean RetVal = false;
										long StartAddr;
										long NumBytes;
										byte[] Buf;

										BaseMessages.GetRILogger().fine(EnterFunc + "ReadUpperAliasBtCfgMem(long, long)");
					
										StartAddr = StartAddress;
										NumBytes = (((EndAddress - StartAddress) + 1) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS_LP));
										Buf = new byte[(int) NumBytes]; 
										if((RetVal = Commands.ReadUpperBootAliasLastPage(StartAddr, NumBytes, Buf)) == true) { 
												// Stored under RI_BTCFG at the RI_UPPERBOOT_ALIAS
												// base plus the offset, while the size uses the
												// bytes per address of RI_UPPERBOOT_ALIAS_LP.
												SetMemoryContent(RIDataInterface.MemTypes.RI_BTCFG, 
													RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_UPPERBOOT_ALIAS) + StartAddr, 
													NumBytes, Buf, true);
										}

										BaseMessages.GetRILogger().fine(ExitFunc + "ReadUpperAliasBtCfgMem(long, long)");
										return RetVal;
					}
					
					protected boolean ReadBootFlash1Mem(long StartAddress, long EndAddress) throws RIExceptions {
										
										boolean RetVal = false;
										long StartAddr;
										long NumBytes;
										byte[] Buf;

										BaseMessages.GetRILogger().fine(EnterFunc + "ReadBootFlash1Mem(long, long)");
					
										StartAddr = StartAddress;
										NumBytes = (((EndAddress - StartAddress) + 1) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1));
										Buf = new byte[(int) NumBytes]; 
										if((RetVal = Commands.ReadBootFlash1Mem(StartAddr, NumBytes, Buf)) == true) {
												// Stored under RI_BTCFG at the RI_BOOTFLASH1 base
												// plus the offset.
												SetMemoryContent(RIDataInterface.MemTypes.RI_BTCFG, 
													RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH1) + StartAddr, 
													 NumBytes, Buf, true);
										}

										BaseMessages.GetRILogger().fine(ExitFunc + "ReadBootFlash1Mem(long, long)");
										return RetVal;
					}

					protected boolean ReadBootFlash2Mem(long StartAddress, long EndAddress) throws RIExceptions {

										boolean RetVal = false;
										long StartAddr;
										long NumBytes;
										byte[] Buf;

										BaseMessages.GetRILogger().fine(EnterFunc + "ReadBootFlash2Mem(long, long)");
					
										StartAddr = StartAddress;
										NumBytes = (((EndAddress - StartAddress) + 1) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2));
										Buf = new byte[(int) NumBytes]; 
										if((RetVal = Commands.ReadBootFlash2Mem(StartAddr, NumBytes, Buf)) == true) {
												// Stored under RI_BTCFG at the RI_BOOTFLASH2 base
												// plus the offset.
												SetMemoryContent(RIDataInterface.MemTypes.RI_BTCFG, 
													RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2) + StartAddr, 
														NumBytes, Buf, true);
										}

										BaseMessages.GetRILogger().fine(ExitFunc + "ReadBootFlash2Mem(long, long)");
										return RetVal;
					}					
					
    
			/**
     * Write local program memory to program memory on the target device
     * @param StartAddress - local address range of data to write to
     * @param EndAddress
     */
					protected boolean WritePgmMem(long StartAddress, long EndAddress) throws RIExceptions {
							
							BaseMessages.GetRILogger().fine(EnterFunc + "WritePgmMem(long, long)");

							boolean RetVal = false;
							byte[] Buf = null;
							
									//
									// Get local Mem and write it to Tool Mem
									//
									Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_PGM, StartAddress, EndAddress);
									// A null buffer sends nothing, and the method returns false.
									if(Buf != null) {
												// Buf is sent as the family leaves it. The length
												// the family returns, not Buf.length, is what goes
												// to the tool.
												int Len = DeviceFamily.AdjPgmMemByteOrderForSend(Buf, Buf.length);
												// Local addresses are absolute, but the tool takes
												// an offset from the region start. A region start of
												// 0x1000 and a StartAddress of 0x1040 give an offset
												// of 0x40.
												long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM);    
            
												RetVal = Commands.WritePgmMem(StartAddr, Len, Buf);
									}
							
							BaseMessages.GetRILogger().fine(ExitFunc + "WritePgmMem(long, long)");
									
									return RetVal;    
					}

					protected boolean WritePgmMem2(long StartAddress, long EndAddress) throws RIExceptions {

									BaseMessages.GetRILogger().fine(EnterFunc + "WritePgmMem2(long, long)");

									boolean RetVal = false;
									byte[] Buf = null;
							
									//
									// Get local Mem and write it to Tool Mem
									//
									Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_PGM, StartAddress, EndAddress);
									if(Buf != null) {
												int Len = DeviceFamily.AdjPgmMemByteOrderForSend(Buf, Buf.length);
												// Content comes from local RI_PGM memory, but the
												// offset is taken from the RI_PGM2 start. The write
												// goes through the same WritePgmMem command.
												long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM2);    
            
												RetVal = Commands.WritePgmMem(StartAddr, Len, Buf);
									}
							
									BaseMessages.GetRILogger().fine(ExitFunc + "WritePgmMem2(long, long)");
									
									return RetVal;    
					}
					
					protected boolean WriteAuxMem(long StartAddress, long EndAddress) throws RIExceptions {

									BaseMessages.GetRILogger().fine(EnterFunc + "WritePgmMem(long, long)");

									boolean RetVal = false;
									byte[] Buf = null;
							
									//
									// Get local Mem and write it to Tool Mem
									//
									Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_PGM, StartAddress, EndAddress);
									if(Buf != null) {
												int Len = DeviceFamily.AdjPgmMemByteOrderForSend(Buf, Buf.length);
												// Content comes from local RI_PGM memory, and the
												// offset is taken from the RI_AUX start.
												long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_AUX);    
            
												RetVal = Commands.WriteAuxMem(StartAddr, Len, Buf);
									}
							
									BaseMessages.GetRILogger().fine(ExitFunc + "WritePgmMem(long, long)");
									
									return RetVal;    
					}
					
							/**
     * Read from Program Memory to local memory
     * @param StartAddress
     * @param EndAddress
     */
    protected boolean ReadPgmMem(long StartAddress, long EndAddress) throws RIExceptions {

										boolean RetVal = false;
										long StartAddr;
										long NumBytes;
										byte[] Buf;
										boolean Notify = true;

										BaseMessages.GetRILogger().fine(EnterFunc + "ReadPgmMem(long, long)");
					
										StartAddr = StartAddress;
										// The size is left to the device family, which is given
										// the inclusive range and the program memory bytes per
										// address, not a plain span multiplication.
										NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress, 
																		RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_PGM));
										Buf = new byte[(int) NumBytes];
										RetVal = Commands.ReadPgmMem(StartAddr, NumBytes, Buf);
										//
										// Reorder the received data
										//
										Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);
										if(RetVal == true) {
										//
										//    Skip the memory-changed notification while software breakpoints are set
										//
										if(ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.SWEnabled, Long.MAX_VALUE, null) != null) {
											Notify = false;
										}
										SetMemoryContent(RIDataInterface.MemTypes.RI_PGM, 
													RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM) + StartAddr, 
													 Buf.length, Buf, Notify);
										if(Notify == false) {
													ReplaceLocalSWBPInstruction(); 
										}
							}

										BaseMessages.GetRILogger().fine(ExitFunc + "ReadPgmMem(long, long)");
										
										return RetVal;
					}

							/**
     * Read from Program Memory to local memory
     * @param StartAddress
     * @param EndAddress
     */
    protected boolean ReadPgmMem2(long StartAddress, long EndAddress) throws RIExceptions {

										boolean RetVal = false;
										long StartAddr;
										long NumBytes;
										byte[] Buf;
										boolean Notify = true;

										BaseMessages.GetRILogger().fine(EnterFunc + "ReadPgmMem2(long, long)");
					
										StartAddr = StartAddress;
										NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress, 
																		RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_PGM));
										Buf = new byte[(int) NumBytes];
										RetVal = Commands.ReadPgmMem(StartAddr, NumBytes, Buf);
										//
										// Reorder the received data
										//
										Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);
										if(RetVal == true) {
										//
										//    Skip the memory-changed notification while software breakpoints are set
										//
										if(ResAssembler.GetBPsInfo(RIResourceAssemblerInterface.BPType.SWEnabled, Long.MAX_VALUE, null) != null) {
											Notify = false;
										}
										// Stored under RI_PGM at the RI_PGM2 base plus the offset.
										// The read itself uses the same ReadPgmMem command as
										// ReadPgmMem.
										SetMemoryContent(RIDataInterface.MemTypes.RI_PGM,
															RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_PGM2) + StartAddr, 
															Buf.length, Buf, Notify);
										if(Notify == false) {
													ReplaceLocalSWBPInstruction();
										}
							}

										BaseMessages.GetRILogger().fine(ExitFunc + "ReadPgmMem2(long, long)");
										return RetVal;
					}				
			
					protected boolean ReadAuxMem(long StartAddress, long EndAddress) throws RIExceptions {

							boolean RetVal = false;
							long StartAddr;
							long NumBytes;
							byte[] Buf;

							BaseMessages.GetRILogger().fine(EnterFunc + "ReadAuxMem(long, long)");

							StartAddr = StartAddress;
							NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress, 
												RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_PGM));
							Buf = new byte[(int) NumBytes];
							RetVal = Commands.ReadAuxMem(StartAddr, NumBytes, Buf);
							//
							// Reorder the received data
							//
							Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);
							if(RetVal == true) {
											// Stored under RI_PGM at the RI_AUX base plus the
											// offset. Observers are always notified, because no
											// breakpoint check is made here.
											SetMemoryContent(RIDataInterface.MemTypes.RI_PGM, 
														RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_AUX) + StartAddr, 
														 Buf.length, Buf, true);
							}

							BaseMessages.GetRILogger().fine(ExitFunc + "ReadAuxMem(long, long)");
							return RetVal;
					}
													
					/**
     * Program the E2 Data of the target device from Local Mem
     * @param StartAddress
     * @param EndAddress
     */ 
    protected boolean WriteEEDataMem(long StartAddress, long EndAddress) throws RIExceptions {
							      
									BaseMessages.GetRILogger().fine(EnterFunc + "WriteEEDataMem(long, long)");

									boolean RetVal = false;
									byte[] Buf = null;

									//
									// Get local Mem and write it to Tool Mem
									//
									Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_EE, StartAddress, EndAddress);
									if(Buf != null) {
											long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EE);    
              
											// EEPROM data is sent as it is, with no byte-order
											// adjustment and at its full length.
											RetVal = Commands.WriteEEPROM(StartAddr, Buf.length, Buf);
									}
            
									BaseMessages.GetRILogger().fine(ExitFunc + "WriteEEDataMem(long, long)");
                  
									return RetVal;    
					}
    
    /**
     * Read Data from Data Memory to local memory
     * @param StartAddress
     * @param EndAddress
     */
     protected boolean ReadDataMem(long StartAddress, long EndAddress) throws RIExceptions {
                    
									boolean RetVal = false;
									long StartAddr;
									long NumBytes;
									byte[] Buf;

									BaseMessages.GetRILogger().fine(EnterFunc + "ReadDataMem(long, long)");
										
									StartAddr = StartAddress;
									// This is a plain inclusive span times the RI_EE bytes per
									// address, with no family-specific sizing or reordering.
									NumBytes = ((EndAddress - StartAddress) + 1) * RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_EE);
									Buf = new byte[(int) NumBytes];
									if((RetVal = Commands.ReadEEPROM(StartAddr, NumBytes, Buf)) == true) {
        
										SetMemoryContent(RIDataInterface.MemTypes.RI_EE, RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_EE) + StartAddr, Buf.length, Buf, true);
									}
    
									BaseMessages.GetRILogger().fine(ExitFunc + "ReadDataMem(long, long)");
                    
									return RetVal;
					}
    
  	
	   /**
     * Program the UserIdData of the target device from Local Mem
     * @param StartAddress
     * @param EndAddress
     */ 
    protected boolean WriteUserIdMem(long StartAddress, long EndAddress) throws RIExceptions {
							      
									BaseMessages.GetRILogger().fine(EnterFunc + "WriteUserIdMem(long, long)");

									boolean RetVal = false;
									byte[] Buf = null;

									//
									// Get local UserId and write it to Debug Tool
									//
									Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_USERID, StartAddress, EndAddress);
									if(Buf != null) {
											int Len;
											// Only OTP user IDs use the program memory byte order.
											// Otherwise the buffer goes out unchanged at its own
											// length.
											if (RIDataBase.GetUserIDisOTP() == true) {
													Len = DeviceFamily.AdjPgmMemByteOrderForSend(Buf, Buf.length);
											}else {
													Len = Buf.length;
											}
											long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_USERID); 
              
											RetVal = Commands.WriteUserIdMem(StartAddr, Len, Buf);
									}
            
									BaseMessages.GetRILogger().fine(ExitFunc + "WriteUserIdMem(long, long)");
                  
									return RetVal;    
					}
	 
	   /**
     * Read User ID Data to local memory
     * @param StartAddress
     * @param EndAddress
     */
     protected boolean ReadUserIdMem(long StartAddress, long EndAddress) throws RIExceptions {
                    
									boolean RetVal = false;
									long StartAddr;
									long NumBytes;
									byte[] Buf;

									BaseMessages.GetRILogger().fine(EnterFunc + "ReadDataMem(long, long)");
										
									StartAddr = StartAddress;
									// OTP user IDs are sized and reordered like program memory.
									// Others use a plain span times the RI_USERID bytes per
									// address.
									if (RIDataBase.GetUserIDisOTP() == true) {
										NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress, 
																		RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_PGM));
									} else {
										NumBytes = ((EndAddress - StartAddress) + 1) 
										* RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_USERID);
									}
									Buf = new byte[(int) NumBytes];
									RetVal = Commands.ReadUserIdMem(StartAddr, NumBytes, Buf);
									// Reordering happens before RetVal is checked, in the same
									// order as the program memory reads.
									if(RIDataBase.GetUserIDisOTP() == true) {
										//Reorder data
										Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);
									}
									if(RetVal == true) { 
											SetMemoryContent(RIDataInterface.MemTypes.RI_USERID, 
												RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_USERID) + StartAddr, 
												 Buf.length, Buf, true);
									}
    
									BaseMessages.GetRILogger().fine(ExitFunc + "ReadUserIdMem(long, long)");
                    
									return RetVal;
					}
    
	   /**
     * Read from Test Memory to local memory, or show the serial number when
     * the read starts at the calibration area
     * @param StartAddress
     * @param EndAddress
     */
     protected boolean ReadTestMem(long StartAddress, long EndAddress) throws RIExceptions {
                    
									boolean RetVal = false;
									long StartAddr;
									long NumBytes;
									byte[] Buf;
        
									BaseMessages.GetRILogger().fine(EnterFunc + "ReadTestMem(long, long)");
										
									StartAddr = StartAddress;
									NumBytes = DeviceFamily.GetNumBytesForPgmMemReceive(StartAddress, EndAddress, 
																	RIDataBase.GetMemDataBytesPerAddr(RIDataInterface.MemTypes.RI_PGM));
									Buf = new byte[(int) NumBytes]; 
									if((RetVal = Commands.ReadTestMem(StartAddr, NumBytes, Buf)) == true) { 
            // StartAddress is an offset from the start of test memory, so this branch runs only
            // for a read that begins exactly at the calibration area. That read is formatted and
            // shown, and it is neither byte-reordered nor stored locally. Any other start address
            // is reordered and stored under RI_TEST.
            if((RIDataBase.HasSerialNumberMem() == true) && (StartAddress == (RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_CAL) - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_TEST)))) {
													int[] DisplayNums = new int[5];
													//
													//  Following are 5 24-bit quantities.  
													DisplayNums[0] = ((((Buf[2] << 16) & 0xFF0000) | ((Buf[1] << 8) & 0x00FF00) | (Buf[0] & 0x0000FF)) & 0x00FFFFFF);
													DisplayNums[1] = ((((Buf[3] << 16) & 0xFF0000) | ((Buf[5] << 8) & 0x00FF00) | (Buf[4] & 0x0000FF)) & 0x00FFFFFF);
													DisplayNums[2] = ((((Buf[8] << 16) & 0xFF0000) | ((Buf[7] << 8) & 0x00FF00) | (Buf[6] & 0x0000FF)) & 0x00FFFFFF);
													DisplayNums[3] = ((((Buf[9] << 16) & 0xFF0000) | ((Buf[11] << 8) & 0x00FF00) | (Buf[10] & 0x0000FF)) & 0x00FFFFFF);                    
													DisplayNums[4] = ((((Buf[14] << 16) & 0xFF0000) | ((Buf[13] << 8) & 0x00FF00) | (Buf[12] & 0x0000FF)) & 0x00FFFFFF);
													// SerialNumStr keeps the last formatted value, and
													// within this class only this line sets it.
													SerialNumStr = String.format(BaseMessages.GetString("UDID_STRING"), DisplayNums[0], DisplayNums[1], DisplayNums[2], DisplayNums[3], DisplayNums[4]);
													BaseMessages.OutputMessage(SerialNumStr, false);
							} else {
													Buf = DeviceFamily.AdjPgmMemByteOrderAfterReceive(StartAddr, Buf, NumBytes);
													SetMemoryContent(RIDataInterface.MemTypes.RI_TEST, 
														RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_TEST) + StartAddr,
														 Buf.length, Buf, true);
							}
									}

									BaseMessages.GetRILogger().fine(ExitFunc + "ReadTestMem(long, long)");
									return RetVal;
					}
   
								protected boolean WriteBtFlash2AltCfgMem(long StartAddress, long EndAddress) throws RIExceptions {
									
									BaseMessages.GetRILogger().fine(EnterFunc + "WriteBtFlash2AltCfgMem(long, long)");

									boolean RetVal = false;
									byte[] Buf = null;
									short CheckVal = 0;
									String[] CheckMsg = new String[1];
									boolean Continue = true;

									//
									// Get local CFG Memory and write it to Tool Memory
									//
									Buf = GetMemoryContent(RIDataInterface.MemTypes.RI_CFG, StartAddress, EndAddress);
									if(Buf != null) {
											// Content is read from local RI_CFG memory, but the
											// offset is taken from the RI_BOOTFLASH2_CFG_ALT
											// start.
											long StartAddr = StartAddress - RIDataBase.GetMemDataStartAddr(RIDataInterface.MemTypes.RI_BOOTFLASH2_CFG_ALT);    

										if((Continue == true)) {
												//
												// If we are not in the Production Programmer then proceed with 
												// Verifying the ConfigWords Are OK
												//
												if(ProductionProgrammer == false) {
														// In production programmer mode this step is
														// skipped, so the configuration words go to the tool
														// as read from local memory. Otherwise Buf is
														// adjusted before the write, and Buf is what gets
														// sent.
														DeviceFamily.AdjustConfigWrites(Buf, RIDataBase.GetDeviceName());
												}

												RetVal = Commands.WriteBtFlash2AltCfgMem(StartAddr, Buf.length, Buf);
										}
							}

									BaseMessages.GetRILogger().fine(ExitFunc + "WriteBtFlash2AltCfgMem(long, long)");
									
									return RetVal;
					}    
					
			
}
