package com.microchip.mplab.nbide.streamingdatacontroller;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDDataOrder;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDInstrumentedTraceMediumSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDInstrumentedTracePortSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDInstrumentedTraceSPISelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDResource;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDResult;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDStream;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTagOrder;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceFileResetSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceFileSourceSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceRecordFormat;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceSubselect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataExtendedFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataFormatInfo;
import com.microchip.mplab.mdbcore.common.streamingdata.TraceRequest;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.AnalyzerDataInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.AppInputOutputInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataCaptureInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.DataConsumerInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.GenericDataTransferInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.MemoryRangeAccessInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.RunTimeWatchInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.SDOObserverInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.StreamingDataCapabilitiesInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceDataInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceFileAccessInterface;
import com.microchip.mplab.mdbcore.common.streamingdata.interfaces.TraceSetupInformationInterface;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataCapabilities;
import com.microchip.mplab.mdbcore.streamingdataprocessing.StreamingDataObject;
import com.microchip.mplab.mdbcore.streamingdataprocessing.WrapDataCapture;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

public class StreamingDataController implements Party, RunTimeWatchInterface, DataCaptureInterface, 
								 TraceFileAccessInterface, TraceSetupInformationInterface, TraceDataInterface,
								 AppInputOutputInterface, MemoryRangeAccessInterface, AnalyzerDataInterface, 
								 GenericDataTransferInterface, StreamingDataCapabilitiesInterface
{
	private Assembly cAssembly = null;

	// regular trace controls
	protected int cTraceSelect;
	private int cTraceSubselect;
	protected String cTraceFile;
	protected long cTraceFileMaxSize;
	protected long cTraceBufferMaxSize;
	protected boolean cTraceResetOnRun;
	protected int cTraceTimeStampReset;
	protected TraceRequest cTraceRequest;
	private boolean cDisableMacros;
	private int cMedium;
	private int cIOPortSelect;
	private int cSPISelect;

	private ArrayList<WrapDataCapture> cDCSDOList;

	// information about the current stream and resource
	protected eSDStream cCurrentStream;
	protected eSDResource cCurrentResource;

	// peripheral control timer and interrupt selections
	private int cProfileTimerSelect;
	private int cProfileTimerInterruptPriority;
	private Map<Integer, Integer> cProfileTimerSelectMap;
	private Map<Integer, Integer> cProfileTimerInterruptPriorityMap;

	// profile collection parameters
	protected int cProfileCollectionInterval;
	protected int cProfileCollectionUnits;

	private int cTimerInterval;
	private int cTimerLoopCount;

	// Data Capture management
	public eSDResult removeDataCapture(Class memoryType, String symbol, DataConsumerInterface consumer, SDOObserverInterface observer)
	{
		// Stays at this value when no capture matches, so it is the result returned for "not
		// found".
		int result = -5;

		// check that there is an SDM instance
		if (getSDM() == null) return eSDResult.getEnum(-17);

		WrapDataCapture dcDel = null;
		// Only the first matching capture is removed; it is deleted from the list after the loop
		// to avoid changing the list while iterating it.
		for (WrapDataCapture dc : cDCSDOList)
		{
			// The default-consumer marker matches a capture with any consumer, but the observer
			// must still match.
			if (dc.getMemoryAccessInfo().getMemoryType().equals(memoryType) &&
				dc.getMemoryAccessInfo().getSymbolName().equals(symbol) && 
				(dc.getConsumer() == consumer || consumer == StreamingDataObject.SD_USE_DEFAULT_CONSUMER) && 
			 	dc.hasSDOObserver(observer))
			{
				// remove it
				result = getSDM().remove(dc);
				dcDel = dc;
				break;
			}
		}
		// The local list is cleared even when the SDM remove reports failure.
		if (dcDel != null) cDCSDOList.remove(dcDel);

		return eSDResult.getEnum(result);
	}

	public eSDResult removeDataCapture(Class memoryType, long address, DataConsumerInterface consumer, SDOObserverInterface observer)
	{
		int result = -5;

		// check that there is an SDM instance
		if (getSDM() == null) return eSDResult.getEnum(-17);

		WrapDataCapture dcDel = null;
		for (WrapDataCapture dc : cDCSDOList)
		{
			if (dc.getMemoryAccessInfo().getMemoryType().equals(memoryType) &&
				dc.getMemoryAccessInfo().getAddress() == address && 
				(dc.getConsumer() == consumer || consumer == StreamingDataObject.SD_USE_DEFAULT_CONSUMER) && 
			 	dc.hasSDOObserver(observer))
			{
				// remove it
				result = getSDM().remove(dc);
				dcDel = dc;
				break;
			}
		}
		if (dcDel != null) cDCSDOList.remove(dcDel);
		
	
		return eSDResult.getEnum(result);
	}

	/**
	 * Returns 0 for any memory type other than file registers or program memory.
	 */
	public int getMaxDataCaptureCount(Class memoryType)
	{
		// this assumes only watch breakpoints are supported as DCs
		if (memoryType == FileRegisters.class) return getSDM().getStreamingDataCapabilities().getDeviceCapabilities().getMaxNumberOfDataBPs(0, 0);
		if (memoryType == ProgramMemory.class) return getSDM().getStreamingDataCapabilities().getDeviceCapabilities().getMaxNumberOfProgBPs();
		
		return 0;
	}

	public int getDCNativeDataWidth(Class memoryType)
	{
		MemoryModel mm = (MemoryModel)cAssembly.lookup(memoryType);
		return mm.WordSize();
	}

	public boolean isDCDataWidthSupported(Class memoryType, int width)
	{
		MemoryModel mm = (MemoryModel)cAssembly.lookup(memoryType);
		int ws = mm.WordSize();
		// Only the memory's native word size is accepted; no other width is supported.
		return (ws == width);
	}

	// Trace Control Management
	public eSDResult submitTrace(TraceRequest traceRequest)
	{
		// check if this overrides a previous submission
		if (cTraceRequest != null) return eSDResult.SD_RESULT_ALREADY_SET;

		// store all the parameters
		cTraceSelect = traceRequest.cTraceSelect.getValue();
		cTraceSubselect = traceRequest.cTraceSubselect.getValue();
		cTraceFile = traceRequest.cFilePathAndName.substring(0);
		cTraceFileMaxSize = traceRequest.cTraceFileMaxSize;
		cTraceBufferMaxSize = traceRequest.cTraceBufferMaxSize;
		cTraceResetOnRun = traceRequest.cTraceResetOnRun;
		cDisableMacros = traceRequest.cDisableInstrumentedTraceMacros;
		cMedium = traceRequest.cMediumSelect.getValue();
		cIOPortSelect = traceRequest.cPortSelect.getValue();
		cSPISelect = traceRequest.cSPISelect.getValue();

		// no timestamp reset
		cTraceTimeStampReset = 2;

		// apply the trace options
		int result = handleOptionModifier("tracecontrol.select", true, true);

		// keep the trace request if the control return got set correctly
		if (result == 0) cTraceRequest = traceRequest;

		return eSDResult.getEnum(result);
	}

    /**
     * Turns trace off by applying the stored request with its select forced off; the stored
     * request object itself is changed.
     */
    public eSDResult rmoveTrace(TraceRequest traceRequest)
	{
		// check if nothing is set
		if (cTraceRequest == null) return eSDResult.SD_RESULT_NOT_DEFINED;

		// store all the current parameters
		cTraceFile = cTraceRequest.cFilePathAndName.substring(0);
		cTraceFileMaxSize = cTraceRequest.cTraceFileMaxSize;
		cTraceBufferMaxSize = cTraceRequest.cTraceBufferMaxSize;
		cTraceResetOnRun = cTraceRequest.cTraceResetOnRun;
		cDisableMacros = cTraceRequest.cDisableInstrumentedTraceMacros;
		cMedium = cTraceRequest.cMediumSelect.getValue();
		cIOPortSelect = cTraceRequest.cPortSelect.getValue();
		cSPISelect = cTraceRequest.cSPISelect.getValue();

		// no timestamp reset
		cTraceTimeStampReset = 2;

		// the trace select is set to off
		cTraceRequest.cTraceSelect = eSDTraceSelect.SD_TRACE_SELECT_OFF;
		cTraceSelect = 0;

		// apply the trace options
		int result = handleOptionModifier("tracecontrol.select", true, true);

		// clear up the trace request if the control return got set correctly
		if (result == 0) cTraceRequest = null;

		return eSDResult.getEnum(result);
	}

	public eSDResult enableInstrumentedTraceMacros()
	{
		// check if nothing is set
		if (cTraceRequest == null) return eSDResult.SD_RESULT_NOT_DEFINED;

		// store all the current parameters
		cTraceSelect = cTraceRequest.cTraceSelect.getValue();
		cTraceFile = cTraceRequest.cFilePathAndName.substring(0);
		cTraceFileMaxSize = cTraceRequest.cTraceFileMaxSize;
		cTraceBufferMaxSize = cTraceRequest.cTraceBufferMaxSize;
		cTraceResetOnRun = cTraceRequest.cTraceResetOnRun;
		cMedium = cTraceRequest.cMediumSelect.getValue();
		cIOPortSelect = cTraceRequest.cPortSelect.getValue();
		cSPISelect = cTraceRequest.cSPISelect.getValue();

		// no timestamp reset
		cTraceTimeStampReset = 2;

		// the macros disable is set off
		cTraceRequest.cDisableInstrumentedTraceMacros = false;
		cDisableMacros = false;

		// apply the trace options
		int result = handleOptionModifier("tracecontrol.select", true, true);

		// clear up the trace request if the control return got set correctly
		if (result == 0) cTraceRequest = null;

		return eSDResult.getEnum(result);
	}

	public eSDResult disableInstrumentedTraceMacros()
	{
		// check if nothing is set
		if (cTraceRequest == null) return eSDResult.SD_RESULT_NOT_DEFINED;

		// store all the current parameters
		cTraceSelect = cTraceRequest.cTraceSelect.getValue();
		cTraceFile = cTraceRequest.cFilePathAndName.substring(0);
		cTraceFileMaxSize = cTraceRequest.cTraceFileMaxSize;
		cTraceBufferMaxSize = cTraceRequest.cTraceBufferMaxSize;
		cTraceResetOnRun = cTraceRequest.cTraceResetOnRun;
		cMedium = cTraceRequest.cMediumSelect.getValue();
		cIOPortSelect = cTraceRequest.cPortSelect.getValue();
		cSPISelect = cTraceRequest.cSPISelect.getValue();

		// no timestamp reset
		cTraceTimeStampReset = 2;

		// the macros disable is set on
		cTraceRequest.cDisableInstrumentedTraceMacros = true;
		cDisableMacros = true;

		// apply the trace options
		int result = handleOptionModifier("tracecontrol.select", true, true);

		// clear up the trace request if the control return got set correctly
		if (result == 0) cTraceRequest = null;

		return eSDResult.getEnum(result);
	}

	// returns RESULTs
	public eSDResult openTraceFile(eSDTraceFileSourceSelect select)
	{
		int res = openTraceFile(select.getValue());
		return eSDResult.getEnum(res);
	}

	public eSDResult closeTraceFile(eSDTraceFileSourceSelect select)
	{
		int res = closeTraceFile(select.getValue());
		return eSDResult.getEnum(res);
	}

	public eSDResult resetTraceFile(eSDTraceFileSourceSelect select)
	{
		int res = resetTraceFile(select.getValue());
		return eSDResult.getEnum(res);
	}

	public int getTraceFileEntrySize(eSDTraceFileSourceSelect select)
	{
		return getTraceFileEntrySize(select.getValue());
	}

	public long getTraceFileEntryCount(eSDTraceFileSourceSelect select)
	{
		return getTraceFileEntryCount(select.getValue());
	}

	public int getTraceFileEntry(eSDTraceFileSourceSelect select, byte[] dstBuf, int dstStart, long entryIndex, int entryCount)
	{
		return getTraceFileEntry(select.getValue(), dstBuf, dstStart, entryIndex, entryCount);
	}

	public long getTraceFileEntryLimit(eSDTraceFileSourceSelect select)
	{
		return getTraceFileEntryLimit(select.getValue());
	}

	public long getTraceBufferEntryLimit(eSDTraceFileSourceSelect select)
	{
		return getTraceBufferEntryLimit(select.getValue());
	}

	public StreamingDataFormatInfo getTraceFileDataFormat(eSDTraceFileSourceSelect select)
	{
		if (getSDM() ==null) return null;

		return getSDM().getStreamingDataFormatInfo(select.getValue());
	}

	// information about the data format for a trace select
	public StreamingDataExtendedFormatInfo getTraceFileExtendedDataFormat(eSDTraceFileSourceSelect select)
	{
			if (getSDM() ==null) return null;
		
			eSDTagOrder tgo = eSDTagOrder.SD_UNRECOGNIZED_SELECTION;
			int tgl = 0;
			eSDDataOrder dto = eSDDataOrder.SD_UNRECOGNIZED_SELECTION;
			int dtl = 0;
			int bfm = 0;
			int frmSelect = 0;
			int rs = 0; // trace data record size in bytes
	
			// start with defaults
			String tool = cAssembly.GetToolName();
			tool = tool.toLowerCase();
			eSDTraceFileSourceSelect src;
			// The tool name decides defaults: a simulator or a real-ICE trace. Trace select 5 is
			// taken to mean a power-monitor trace. Real format info from the SDM overrides the
			// record size and may override the format.
			if (tool.contains("simulator"))
			{
				src = eSDTraceFileSourceSelect.SD_SOURCE_SELECT_SIMULATOR_TRACE;
				rs = 42;
				frmSelect = 1;
			}
			else
			{
				if (cTraceSelect == 5)
				{
					src = eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_POWER_MONITOR_TRACE;
					rs = 1;
					frmSelect = 2;
				}
				else
				{
					src = eSDTraceFileSourceSelect.SD_SOURCE_SELECT_REALICE_TRACE;
					rs = 13;
					frmSelect = 0;
				}
			}
	
			// use actual for some
			eSDTraceSubselect sub = eSDTraceSubselect.getEnum(cTraceSubselect);
			eSDTraceSelect sel = eSDTraceSelect.getEnum(cTraceSelect);
	
			// try for actual information on data formats
			StreamingDataFormatInfo sdfi = getSDM().getStreamingDataFormatInfo(select.getValue());
			if (sdfi != null)
			{
				tgo = sdfi.getTagOrder();
				tgl = sdfi.getTagLength();
				dto = sdfi.getDataOrder();
				dtl = sdfi.getDataLength();
				bfm = sdfi.getBufferType();
	
				rs = sdfi.getOutputDataEntrySize();
	
				// infer formatting from buffer type
				if (bfm == 3) frmSelect = 2;
				else if (bfm == 4) frmSelect = 3;
			}
			eSDTraceRecordFormat frm = eSDTraceRecordFormat.getEnum(frmSelect);
	
			return new StreamingDataExtendedFormatInfo(tgo, tgl, dto, dtl, bfm, frm, sub, sel, src, rs);
	}

	public eSDResult setTraceFileName(eSDTraceFileSourceSelect select,String filePathName)
	{
		int res = setTraceFileName(select.getValue(), filePathName);
		return eSDResult.getEnum(res);
	}

	public eSDTraceFileResetSelect setTraceFileResetType(eSDTraceFileSourceSelect select, eSDTraceFileResetSelect resetType)
	{
		int res = setTraceFileResetType(select.getValue(), resetType.getValue());
		return eSDTraceFileResetSelect.getEnum(res);
	}

	public long setTraceFileEntryLimit(eSDTraceFileSourceSelect select,long numberOfEntries)
	{
		return setTraceFileEntryLimit(select.getValue(), numberOfEntries);
	}

	public long setTraceBufferEntryLimit(eSDTraceFileSourceSelect select,long numberOfEntries)
	{
		return setTraceBufferEntryLimit(select.getValue(), numberOfEntries);
	}

	public eSDResult setTraceFileExtendedRecordInfo(eSDTraceFileSourceSelect sourceSel, eSDTraceSelect traceSel, eSDTraceSubselect subSel, eSDTraceRecordFormat recFormatSel)
	{
		if (getSDM() ==null) return eSDResult.SD_RESULT_RESOURCE_NOT_AVAILABLE;

		int res = getSDM().setTraceFileExtendedRecordInfo(sourceSel.getValue(),traceSel.getValue(),subSel.getValue(),recFormatSel.getValue());

		return eSDResult.getEnum(res);
	}

	// choices in trace control
	public boolean isTraceEnabled()
	{
		return cTraceSelect != 0;
	}

	public eSDTraceSelect getTraceSelect()
	{
		return eSDTraceSelect.getEnum(cTraceSelect);
	}

	public eSDStream getTraceStream()
	{
		return cCurrentStream;
	}

	public eSDResource getTraceResource()
	{
		return cCurrentResource;
	}

	public boolean areTraceMacrosDisabled()
	{
		return cDisableMacros;
	}

	public eSDInstrumentedTraceMediumSelect getTraceMediumSelection()
	{
		return eSDInstrumentedTraceMediumSelect.getEnum(cMedium);
	}

	public eSDInstrumentedTracePortSelect getTracePortSelection()
	{
		return eSDInstrumentedTracePortSelect.getEnum(cIOPortSelect);
	}

	public eSDInstrumentedTraceSPISelect getTraceSPISelection()
	{
		return eSDInstrumentedTraceSPISelect.getEnum(cSPISelect);
	}

	public boolean isPCSamplingSupported()
	{
		// check the streaming data capabilities for a supported stream and resource pair
		StreamingDataCapabilities sdmCap = getSDM().getStreamingDataCapabilities();
		if (sdmCap != null)
		{
			// PC sampling counts as supported when either stream/resource pair reports 2, with -1
			// as the resource for the first pair.
			if (sdmCap.isStreamAndResouceSupported(7, -1) == 2) return true;

			if (sdmCap.isStreamAndResouceSupported(3, 6) == 2) return true;
		}

		return false;
	}

	public int getPCSamplingTimerNumber()
	{
		// Falls back to timer 1 when the selection has no mapping.
		if (cProfileTimerSelectMap.containsKey(cProfileTimerSelect)) return cProfileTimerSelectMap.get(cProfileTimerSelect);
		return 1;
	}

	public int getPCSamplingTimerInterruptPriority()
	{
		if (cProfileTimerInterruptPriorityMap.containsKey(cProfileTimerInterruptPriority)) return cProfileTimerInterruptPriorityMap.get(cProfileTimerInterruptPriority);

		// Falls back to priority 4 when the selection has no mapping.
		return 4;
	}

	public int getPCSamplingTimerInterval()
	{
		// calculate profile interval and loop count
		calculateIntervalAndCount();

		return cTimerInterval;
	}

	public int getPCSamplingTimerLoopCount() 
	{
		// calculate profile interval and loop count
		calculateIntervalAndCount();

		return cTimerLoopCount;
	}

	/**
	 * Turns the profile collection interval and units into a 16-bit timer period and the number of
	 * timer loops needed, storing them in cTimerInterval and cTimerLoopCount; it is run again on
	 * every getter call, so those fields always match the current settings.
	 */
	private void calculateIntervalAndCount()
	{
		// convert the profile collection interval to seconds
		// (units 3 are platform clock cycles and stay as they are)
		double interval = (double)cProfileCollectionInterval;
		// Units 0, 1 and 2 are microseconds, milliseconds and seconds; any other value leaves the
		// interval unscaled.
		switch (cProfileCollectionUnits)
		{
			case 0:
			{
				interval = interval * 1e-6;
				break;
			}
			case 1:
			{
				interval = interval * 1e-3;
				break;
			}
			case 2:
			{
				interval = interval * 1;
				break;
			}
			case 3:
			{
				// nothing to do for platform clock cycles
			}
		}

		// collection can use the platform clock - otherwise select frequency of instruction 
		// cycles in hertz
		cTimerLoopCount = 1;
		// Only time-based units are turned into cycles; with units 3 the interval is already in
		// cycles, the loop count stays 1 and no range check is applied.
		if (cProfileCollectionUnits != 3)
		{
			// determine hardware tool platform set up
			Properties p = cAssembly.GetToolProperties();
			// The enumeration is walked until nextElement throws NoSuchElementException, which
			// ends the loop; the catch below is the normal exit, not an error path.
			Enumeration pEnum = p.propertyNames(); 
			// Defaults apply when the tool reports no clock: 10000000 times a multiplier of 1
			// gives 10,000,000 instructions per second.
			double clockSpeedInIPS = 10000000;
			double multiplier = 1;

			try
			{
				while (true)
				{
					Object property = pEnum.nextElement();
			 		if( property instanceof String ) 
			 		{
			 			String propertyName = (String)property;
	 					if (propertyName.equals("hwtoolclock.instructionspeed"))
						{
							String value = p.getProperty(propertyName);
							clockSpeedInIPS = Double.parseDouble(value); 
						}
						// Any units value other than "mips" is taken as thousands, so an unknown
						// unit string silently scales by 1000.
						if (propertyName.equals("hwtoolclock.units"))
						{
							String value = p.getProperty(propertyName);
							if (value.equals("mips"))
							{
								multiplier = 1000000;
							}
							else multiplier = 1000;
						}
			 		}
				}
			}
			catch(NoSuchElementException e)
			{
				// end of the tool properties
			}
	
			// compute clock cycles from selection in profile and clock speed
			clockSpeedInIPS = clockSpeedInIPS * multiplier; 
			// Turns seconds into instruction cycles; for example 5 ms at 40 mips is 0.005 *
			// 40,000,000 = 200,000 cycles.
			interval = interval * clockSpeedInIPS;

			// verify value for interval is within range
			if (interval < 1) 
			{
				// set to the minimum value
				interval = 1; 
			}
			else if(interval > 0x0000ffff)
			{
				// split the interval into loops that each fit in 16 bits
				double d = interval / 65535.0;
				// Uses the smallest loop count that brings each loop to 65535 or less; for example
				// 200000 cycles gives d of about 3.05, m of 4 and 50000 cycles per loop.
				int m = ((int)d) + 1;
				interval = (interval / (double)m);
				cTimerLoopCount = m;
			}
		}

		cTimerInterval = (int)interval;
		// Decrements an even interval above 1 so the timer count is always odd (the mask 00000001
		// is octal 1, the low bit); for example 1000 becomes 999, while 1 stays 1.
		if ((cTimerInterval & 00000001) == 0 && cTimerInterval > 1)
		{
			cTimerInterval = cTimerInterval - 1;
		}
	}

}
