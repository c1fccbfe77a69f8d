/*
 * Carries the settings for one trace session: trace type and subtype, the instrumented-trace
 * medium, port and SPI choices, the output file path, file and buffer size limits, reset-on-run,
 * baud rate and a flag that disables instrumented trace macros. Every field is public, so callers
 * can assign it directly and skip the 546 lower bound the two size setters enforce. Four
 * constructors fill the fields; only the no-argument one assigns each of them, and the others
 * leave one or two at Java defaults. The setters report an eSDResult, except setTraceResetOnRun,
 * which returns the previous flag.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDInstrumentedTraceMediumSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDInstrumentedTracePortSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDInstrumentedTraceSPISelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDResult;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceSelect;
import com.microchip.mplab.mdbcore.common.streamingdata.StreamingDataEnums.eSDTraceSubselect;
import java.io.File;

public class TraceRequest
{
    public eSDTraceSelect cTraceSelect;
    public eSDTraceSubselect cTraceSubselect;
    public eSDInstrumentedTraceMediumSelect cMediumSelect;
    public eSDInstrumentedTracePortSelect cPortSelect;
    public eSDInstrumentedTraceSPISelect cSPISelect;
    public String cFilePathAndName;
    public long   cTraceFileMaxSize;
    public long   cTraceBufferMaxSize;
    public boolean cTraceResetOnRun;
    public double  cItmBaudRate;
    public boolean cDisableInstrumentedTraceMacros;
    

    public TraceRequest()
    {
        this.cTraceSelect       = eSDTraceSelect.SD_TRACE_SELECT_OFF;
        this.cTraceSubselect    = eSDTraceSubselect.SD_TRACE_SUBSELECT_NONE;
        this.cMediumSelect      = eSDInstrumentedTraceMediumSelect.SD_INSTRUMENTED_TRACE_MEDIUM_SELECT_NATIVE;
        this.cPortSelect        = eSDInstrumentedTracePortSelect.SD_INSTRUMENTED_TRACE_PORT_SELECT_PORTA;
        this.cSPISelect         = eSDInstrumentedTraceSPISelect.SD_INSTRUMENTED_TRACE_SPI_SELECT_SPI1;
        // Builds the default path in the user's home directory with the platform separator, for
        // example /home/user/defmplabxtrace.log on Unix.
        this.cFilePathAndName   = System.getProperty("user.home") + File.separatorChar + "defmplabxtrace.log";
        this.cTraceFileMaxSize  = 1048510L;
        // Evaluates to 546000, which is 1000 times the 546-byte minimum the size setters enforce.
        this.cTraceBufferMaxSize= 21*26*1000;
        this.cTraceResetOnRun   = false;
        this.cItmBaudRate       = 0;
        this.cDisableInstrumentedTraceMacros = false;
    }

    /**
     * Never assigns cTraceSubselect or cItmBaudRate, so they stay null and 0, and it stores both
     * sizes without the 546 minimum the setters check.
     */
    public TraceRequest(eSDTraceSelect aTraceSelect, 
            eSDInstrumentedTraceMediumSelect aMediumSelect,
            eSDInstrumentedTracePortSelect aPortSelect,
            eSDInstrumentedTraceSPISelect aSPISelect,
            String aFilePathAndName, 
            long aMaxFileSize,
            long aMaxBufferSize, 
            boolean aResetOnRun,
            boolean aDisableInstrumentedTraceMacros)
    {
        this.cTraceSelect       = aTraceSelect;
        this.cMediumSelect      = aMediumSelect;
        this.cPortSelect        = aPortSelect;
        this.cSPISelect         = aSPISelect;
        // substring(0, length) yields the same characters; a null path throws NullPointerException
        // here, before the sizes are stored.
        this.cFilePathAndName   = aFilePathAndName.substring(0, aFilePathAndName.length());
        this.cTraceFileMaxSize  = aMaxFileSize;
        this.cTraceBufferMaxSize= aMaxBufferSize;
        this.cTraceResetOnRun   = aResetOnRun;
        this.cDisableInstrumentedTraceMacros = aDisableInstrumentedTraceMacros;
    }

    /**
     * Assigns all fields except cItmBaudRate, which stays 0; the sizes are not checked against the
     * 546 minimum.
     */
    public TraceRequest(eSDTraceSelect aTraceSelect, 
            eSDTraceSubselect aTraceSubselect, 
            eSDInstrumentedTraceMediumSelect aMediumSelect,
            eSDInstrumentedTracePortSelect aPortSelect,
            eSDInstrumentedTraceSPISelect aSPISelect,
            String aFilePathAndName, 
            long aMaxFileSize,
            long aMaxBufferSize,
            boolean aResetOnRun,
            boolean aDisableInstrumentedTraceMacros)
    {
        this.cTraceSelect       = aTraceSelect;
        this.cTraceSubselect    = aTraceSubselect;
        this.cMediumSelect      = aMediumSelect;
        this.cPortSelect        = aPortSelect;
        this.cSPISelect         = aSPISelect;
        this.cFilePathAndName   = aFilePathAndName.substring(0, aFilePathAndName.length());
        this.cTraceFileMaxSize  = aMaxFileSize;
        this.cTraceBufferMaxSize= aMaxBufferSize;
        this.cTraceResetOnRun   = aResetOnRun;
        this.cDisableInstrumentedTraceMacros = aDisableInstrumentedTraceMacros;
    }

    /**
     * Uses the same medium, port and SPI defaults as the no-argument constructor and turns
     * reset-on-run and macro disabling off; cItmBaudRate stays 0.
     */
    public TraceRequest(eSDTraceSelect aTraceSelect, eSDTraceSubselect aTraceSubselect, String aFilePathAndName, long aMaxFileSize, long aMaxBufferSize)
    {
        this.cTraceSelect       = aTraceSelect;
        this.cTraceSubselect    = aTraceSubselect;
        this.cMediumSelect      = eSDInstrumentedTraceMediumSelect.SD_INSTRUMENTED_TRACE_MEDIUM_SELECT_NATIVE;
        this.cPortSelect        = eSDInstrumentedTracePortSelect.SD_INSTRUMENTED_TRACE_PORT_SELECT_PORTA;
        this.cSPISelect         = eSDInstrumentedTraceSPISelect.SD_INSTRUMENTED_TRACE_SPI_SELECT_SPI1;
        this.cFilePathAndName   = aFilePathAndName.substring(0, aFilePathAndName.length());
        this.cTraceFileMaxSize  = aMaxFileSize;
        this.cTraceBufferMaxSize= aMaxBufferSize;
        this.cTraceResetOnRun   = false;
        this.cDisableInstrumentedTraceMacros = false;
    }

    public eSDResult setTraceType(eSDTraceSelect aTraceSelect)
    {
        this.cTraceSelect = aTraceSelect;
        return eSDResult.SD_RESULT_NO_ERROR;
    }

    public eSDResult setTraceSubType(eSDTraceSubselect aTraceSubselect)
    {
        this.cTraceSubselect = aTraceSubselect;
        return eSDResult.SD_RESULT_NO_ERROR;
    }

    public eSDResult setTraceFileName(String aFilePathAndName)
    {
        return eSDResult.SD_RESULT_CFB_NOT_IMPLEMENTED;
    }

    /**
     * Compares against 546 (21*26): 546 is stored and NO_ERROR returned, while 545 leaves the old
     * size in place and returns SD_RESULT_INVALID_PARAMETER. There is no upper bound.
     */
    public eSDResult setTraceFileMaxSize(long aMaxFileSize)
    {
        // minimum allowed size is 21*26
        if(aMaxFileSize >= (21*26))
        {
            this.cTraceFileMaxSize = aMaxFileSize;
            return eSDResult.SD_RESULT_NO_ERROR;
        }
        else
            return eSDResult.SD_RESULT_INVALID_PARAMETER;
    }

    /**
     * Same 546 lower bound as setTraceFileMaxSize, so 1000 is stored and 500 is rejected with
     * SD_RESULT_INVALID_PARAMETER.
     */
    public eSDResult setTraceBufferMaxSize(long aMaxBufferSize)
    {
        // minimum allowed size is 21*26
        if(aMaxBufferSize >= (21*26))
        {
            this.cTraceBufferMaxSize = aMaxBufferSize;
            return eSDResult.SD_RESULT_NO_ERROR;
        }
        else
            return eSDResult.SD_RESULT_INVALID_PARAMETER;
    }

    /**
     * Returns the setting held before the call rather than an eSDResult; for example, with the
     * flag true, passing false returns true.
     */
    public boolean setTraceResetOnRun(boolean aResetOnRun)
    {
        boolean oldSetting = cTraceResetOnRun;
        this.cTraceResetOnRun  = aResetOnRun;
        return oldSetting;
    }

    /**
     * None of the instrumented-trace setters checks its argument, so null is stored as given and
     * NO_ERROR is still returned.
     */
    public eSDResult setInstrumentedTraceMedium(eSDInstrumentedTraceMediumSelect aMediumSelect)
    {
        this.cMediumSelect  = aMediumSelect;
        return eSDResult.SD_RESULT_NO_ERROR;
    }

    public eSDResult setInstrumentedTracePort(eSDInstrumentedTracePortSelect aPortSelect)
    {
        this.cPortSelect    = aPortSelect;
        return eSDResult.SD_RESULT_NO_ERROR;
    }
    
    public eSDResult setInstrumentedTraceSPI(eSDInstrumentedTraceSPISelect aSPISelect)
    {
        this.cSPISelect    = aSPISelect;
        return eSDResult.SD_RESULT_NO_ERROR;
    }
}
