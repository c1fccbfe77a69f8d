/*
 * Gives stream-processing code one handle on the debug session: the assembly, control point
 * mediator, debug tool, data memory, symbol lookup, device and compiler capabilities, disassembler
 * and the StreamingDataObject lists. The Def...Consumer getters supply the default consumer for
 * each decode path. TraceHandler calls them with createFlag true when submitting a request and
 * false when removing one, and on removal it treats a null result as having no consumer to detach.
 * The debug methods at the end toggle a debug flag, hold a primary DataConsumerInterface and take
 * a raw byte slice of size bytes starting at offset.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.streamingdataprocessing.eventrecorder.DefEventRecorderTraceConsumer;

import java.util.ArrayList;

public interface TdcUtilitiesInterface {
    
    public Assembly getAssembly();
    public ControlPointMediator getControlPointMediator();
    public StreamingDataNotificationInterface getDebugTool();
    
    public StreamingDataNotificationInterface getDebugToolWhileRunning(); 
    public long getAddressFromInternalSymbolMap(int index);
    public long getAddressFromSymbol(String name, boolean getROM);
    public TypeMapConstants getTypeMapConstants(); 
    public FileRegisters getDataMemory();
    public DeviceCapabilities getDeviceInfo();
    public CompilerCapabilities getCompilerInfo();
    
    /**
     * Three ways to get StreamingDataObject lists: unfiltered, filtered by a resource type int, or
     * filtered by a decode scheme int.
     */
    public ArrayList<StreamingDataObject> getStreamingDataObjectList();
    public ArrayList<StreamingDataObject> getStreamingDataObjectList(int resourceType);
    public ArrayList<StreamingDataObject> getStreamingDataObjectListFromDecodeScheme(int decodeScheme);
    
    public  int getControlPointMediatorDataBPOffset();
    
    public DisAsm getDisassebler();
    public String getDefaultTraceFileName();
    /**
     * Most getters here receive this same TdcUtilitiesInterface as an argument, and TraceHandler
     * passes its own tdcUtils there. getDefITConsumer also takes the stream type and resource,
     * which is how TraceHandler serves resources 0, 4, 5 and 8 through one call.
     */
    public DefDMAConsumer getDefDMAConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag);
    public DefGenericDMAConsumer getDefGenericDMAConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag);
    public DefDataMemoryConsumer getDefDataMemoryConsumer(boolean createFlag);
    public DefAppOutConsumer getDefAppOutConsumer(boolean createFlag);
    public DefICDV2Consumer getDefICDV2Consumer(TdcUtilitiesInterface tdcUtils, boolean createFlag);
    public DefICDV3Consumer getDefICDV3Consumer(TdcUtilitiesInterface tdcUtils, boolean createFlag);
    public DefSSMConsumer getDefSSMConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag);
    public DefME2RtwDcConsumer getDefME2RtwDcConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag);
    public DefITConsumer getDefITConsumer(int streamType, int resource, TdcUtilitiesInterface tdcUtils, boolean createFlag);
    public DefIFlowtraceConsumer getDefIFlowtraceConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag);
    public DefME2TraceConsumer getDefME2TraceConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag);
    public DefETMInstructionTraceConsumer getDefETMInstructionTraceConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag);
    public DefSwoTraceConsumer getDefITMTraceConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag);
    public DefTraceConsumer getDefTraceConsumer(boolean createFlag);
    public DefEventRecorderTraceConsumer getDefEventRecorderTraceConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag);
    public DefSimulatorTraceConsumer getDefSimulatorTraceConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag);
    public DefIFlowtrace2DataConsumer getDefIFlowtrace2DataConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag);
	public DefCpFLPiFlowtrace2Consumer getDefCpFLPiFlowtrace2Consumer(TdcUtilitiesInterface tdcUtils, boolean createFlag);
    public DefSimulatorRTWConsumer getDefSimulatorRTWConsumer(TdcUtilitiesInterface tdcUtils, boolean createFlag);
    
    
    public void debugSetDebugFlag(boolean enable);
    public boolean debugGetDebugFlag();
    public void debugSetPrimaryConsumer(DataConsumerInterface primaryConsumerObj);
    public DataConsumerInterface debugGetPrimaryConsumer();
    public void debugSendData (byte[] buffer, int offset, int size);
    
}
