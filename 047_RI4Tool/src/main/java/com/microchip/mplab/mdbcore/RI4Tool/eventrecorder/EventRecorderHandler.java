/*
 * Pulls Event Recorder records out of target memory and hands them to the run-time data handler.
 * The info block is located through the EventRecorderInfo symbol, and that block supplies the
 * addresses of the status block and the record ring, plus the ring's size. Receive reads the
 * status block and decodes every record from the last consumed index up to the target's current
 * write index; on a debugger halt, Update drains the same range. DecodeEventRecord joins
 * multi-part records and widens timestamps to 64 bits, keeping the partial record and the wrap
 * count as state between calls, so records have to be decoded in ring order.
 */
package com.microchip.mplab.mdbcore.RI4Tool.eventrecorder;

import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RunTimeInfo;
import com.microchip.mplab.mdbcore.RI4Tool.RunTimeDataHandler;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.debugger.MCDebugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.streamingdataprocessing.EventRecorderConstants;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.util.observers.Observer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.openide.util.Exceptions;

public class EventRecorderHandler implements Observer
{
    private final Assembly assembly;

    private final EventRecorderConstants.EventRecorderInfo eventRecorderInfo;
    private final EventRecorderConstants.EventStatus eventStatus;
    /**
     * Absolute index of the next record to consume, not wrapped into the ring; it is compared
     * against eventStatus.recordIndex.
     */
    private int firstIndex = 0;
    /**
     * Count of 32-bit timestamp wraps seen so far, used as the upper 32 bits of widened
     * timestamps.
     */
    private int tsOverflow = 0;
    /**
     * Record being assembled across DecodeEventRecord calls; its ts also serves as the previous
     * timestamp when detecting a wrap.
     */
    private EventRecorderConstants.EventRecord record = new EventRecorderConstants.EventRecord();
    
    private final RI4DebugInterface debugInt;
    private final RunTimeDataHandler RTDHndlr;
    private final RunTimeInfo debugInfo;
    /**
     * When true, each target access halts the target first and resumes it afterwards.
     */
    private boolean interrupt = false;
    /**
     * Volatile, so that a Halt call made on another thread is seen by the loop in Receive, which
     * checks this flag before each record.
     */
    private volatile boolean running = true;
    
    public EventRecorderHandler(RI4DebugInterface debugger, RunTimeDataHandler handler, RunTimeInfo info, Assembly asbly)
    {
        eventRecorderInfo = new EventRecorderConstants.EventRecorderInfo();
        eventStatus       = new EventRecorderConstants.EventStatus();

        debugInt          = debugger;
        RTDHndlr          = handler;
        debugInfo         = info;
        assembly          = asbly;
        
        // Update receives halt notifications only when an assembly with an MCDebugger is supplied
        // here; otherwise nothing is attached.
        if ( asbly != null )
        {
            // Attach to the debugger to listen to Halt events
            MCDebugger dbg = asbly.getLookup().lookup( MCDebugger.class );
            if ( dbg != null )
            {
                dbg.Attach( this, null );
            }
        }
    }
    public void InitDebug( boolean interruptMode )
    {
        firstIndex = 0;
        tsOverflow = 0;
        record     = new EventRecorderConstants.EventRecord();
        interrupt  = interruptMode;
        InitMemories();
    }
    public void Run()
    {
        running = true;
    }
    public void Halt()
    {
        running = false;
    }
    public void InitMemories()
    {
        long address = GetEventRecorderInfoAddress();
        if ( ReadEventRecorderInfo( address ) )
        {
            // Zero out event status and buffer index
            byte[] init = new byte[36];
            Arrays.fill( init, (byte)0 );
            // 36 bytes matches the size ReadEventStatus reads, so the whole status block,
            // including its signature word, is cleared. This runs only when the info block was
            // read, since the status address comes from that read.
            WriteMemory( eventRecorderInfo.eventStatus, init.length, init);
            
        }
    }
    private long GetEventRecorderInfoAddress()
    {
        // Stays -1 when there is no assembly, no translator, or the symbol lookup throws.
        long address = -1;
        if ( assembly == null )
        {
            return address;
        }

        ITranslator translator = assembly.getLookup().lookup( ITranslator.class );
        if ( translator != null )
        {
            try
            {
                address = translator.getAddressFromSymbol( "EventRecorderInfo" );
            }
            catch ( TranslatorException ex )
            {
            }
        }
        
        return address;
    }
    private boolean ReadEventRecorderInfo( long address)
    {
        byte[] data = new byte[22];

        if ( !ReadMemory( address, 22L, data ) )
        {
            return false;
        }
        // The 22-byte block is little-endian, with single bytes at offsets 0, 1, 20 and 21, a
        // short at 2, and ints at 4, 8, 12 and 16.
        ByteBuffer buffer = ByteBuffer.wrap( data );
        buffer.order( ByteOrder.LITTLE_ENDIAN );
        
        eventRecorderInfo.protocalType     = buffer.get( 0 );
        eventRecorderInfo.reserved         = buffer.get( 1 );
        eventRecorderInfo.protocalVersion  = buffer.getShort( 2 );
        eventRecorderInfo.recordCount      = buffer.getInt( 4 );
        eventRecorderInfo.eventBuffer      = buffer.getInt( 8 );
        eventRecorderInfo.eventFilter      = buffer.getInt( 12 );
        // Holds the target address of the status block, which Receive reads and InitMemories
        // zeroes.
        eventRecorderInfo.eventStatus      = buffer.getInt( 16 );
        eventRecorderInfo.tsSource         = buffer.get( 20 );
        eventRecorderInfo.reserved3        = buffer.get( 21 );
        
        return true;
    }
    private boolean ReadEventStatus( long addr )
    {
        byte[] data = new byte[36];
        if ( !ReadMemory( addr, 36L, data ) )
        {
            return false;
        }
        ByteBuffer buffer = ByteBuffer.wrap( data );
        buffer.order( ByteOrder.LITTLE_ENDIAN );
        
        eventStatus.state         = buffer.get( 0 );
        eventStatus.context       = buffer.get( 1 );
        eventStatus.infoCrc       = buffer.getShort( 2 );
        eventStatus.recordIndex   = buffer.getInt( 4 );
        eventStatus.recordsWritten= buffer.getInt( 8 );
        eventStatus.recordsDumped = buffer.getInt( 12 );
        eventStatus.tsOverflow    = buffer.getInt( 16 );
        eventStatus.tsFreq        = buffer.getInt( 20 );
        eventStatus.tsLast        = buffer.getInt( 24 );
        eventStatus.initCount     = buffer.getInt( 28 );
        eventStatus.signature     = buffer.getInt( 32 );
        
        // The fields are updated even when the signature does not match; only the return value
        // reports the mismatch, and Receive then reads no records.
        return -509270165 == eventStatus.signature;
    }
    public void Receive()
    {
        if ( ReadEventStatus( eventRecorderInfo.eventStatus ) )
        {
            int count = 0;
            byte[] data = new byte[16];
            for ( int i = firstIndex; i < eventStatus.recordIndex && running; ++i )
            {
                // Masking wraps the absolute index into the ring, and it equals i modulo
                // recordCount only when recordCount is a power of two. For example, recordCount 64
                // and i 70 give slot 6, which is read at eventBuffer + 96.
                int index  = i & (eventRecorderInfo.recordCount - 1);
                if ( ReadMemory( eventRecorderInfo.eventBuffer + index * 16, 16L, data ) )
                {
                    Optional<EventRecorderConstants.EventRecord> r = DecodeEventRecord( data, eventStatus );
                    if ( r.isPresent() )
                    {
                        // The current status is passed to the handler just before each completed
                        // record.
                        RTDHndlr.DecipherStreamingData(eventStatus);
                        RTDHndlr.DecipherStreamingData(r.get());
                    }
                }
                // count grows even when a read fails, so an unreadable record is skipped rather
                // than retried. If running turns false, the loop stops and firstIndex advances
                // only past the records visited.
                ++count;
            }
            firstIndex += count;
        }
    }
    public Optional<EventRecorderConstants.EventRecord> DecodeEventRecord( byte[] data, EventRecorderConstants.EventStatus status )
    {
        ByteBuffer buffer = ByteBuffer.wrap( data );
        buffer.order( ByteOrder.LITTLE_ENDIAN );

        Optional<EventRecorderConstants.EventRecord> retVal = Optional.empty();
        
        // Bits 24 and 25 of info choose how a part is joined, bits 28 to 30 carry bit 31 of ts,
        // val1 and val2, and the low 16 bits are the id. When bit 26 is set, the part is dropped
        // before any state changes.
        int info = buffer.getInt( 12 );
        if ( ( info & 0x4000000 ) == 0x4000000 )
        {
            return retVal;
        }

        int ts   = buffer.getInt( 0 );
        int val1 = buffer.getInt( 4 );
        int val2 = buffer.getInt( 8 );
        
        int id   = info & 0xFFFF;

        // Restore bit 31 of the timestamp and values from the info bits
        ts   = ( ts   & 0x7FFFFFFF ) | ( ( info & 0x10000000 ) << 3 );
        val1 = ( val1 & 0x7FFFFFFF ) | ( ( info & 0x20000000 ) << 2 );
        val2 = ( val2 & 0x7FFFFFFF ) | ( ( info & 0x40000000 ) << 1 );

        // An unsigned drop below the previous timestamp counts as a wrap. For example, a previous
        // 0xFFFFFF00 followed by 0x00000010 raises tsOverflow to 1, and the widened ts becomes
        // 0x100000010. The test runs for every kind of part.
        if ( Integer.compareUnsigned( (int)(record.ts & 0xFFFFFFFFL), ts ) > 0 )
        {
            ++tsOverflow;
        }

        switch ( info & 0x3000000 )
        {
            // Both bits set: a self-contained two-value record that is returned at once.
            case 0x3000000:
                record = new EventRecorderConstants.EventRecord();
                record.id = id;
                record.ts = ( 0xFFFFFFFFL & ts ) + ( ((long)tsOverflow) << 32 );
                record.values.add( val1 );
                record.values.add( val2 );
                retVal = Optional.of( record );
                break;
                
            // Bit 25 only: the values are appended to the open record, which is returned, only
            // when the widened timestamps match; otherwise the part is dropped and nothing is
            // returned.
            case 0x2000000:
                // This comparison uses the same local counter as the start of the record.
                if ( record.ts == ( 0xFFFFFFFFL & ts ) + ( ((long)tsOverflow) << 32 ) )
                {
                    record.values.add( val1 );
                    record.values.add( val2 );
                    retVal = Optional.of( record );
                }
                break;
                
            // Neither bit set: the values are appended to the open record when the timestamps
            // match, but the record is not returned yet.
            case 0:
                if ( record.ts == ( 0xFFFFFFFFL & ts ) + ( ((long)tsOverflow) << 32 ) )
                {
                    record.values.add( val1 );
                    record.values.add( val2 );
                }
                break;
                
            // Bit 24 only: starts a new record, discarding any unfinished one, and returns
            // nothing.
            case 0x1000000:
                record = new EventRecorderConstants.EventRecord();
                record.id = id;
                record.ts = ( 0xFFFFFFFFL & ts ) + ( ((long)tsOverflow) << 32 );
                record.values.add( val1 );
                record.values.add( val2 );
                break;
                
            default:
                break;
        }
        
        return retVal;
    }
    private boolean ReadMemory( long address, long length, byte[] buffer )
    {
        try {
            // Returns false without touching the target when there is no debug interface or the
            // target is not in debug mode; a controller exception also ends in false.
            if ( debugInt == null || !debugInt.IsTargetInDebugMode() )
            {
                return false;
            }

            // Because & does not short-circuit, RunTarget is still called when the halt or the
            // read returns false, and the result is true only if all three calls succeed. The end
            // address is inclusive: 16 bytes at 0x1000 span 0x1000 to 0x100F.
            return interrupt ? ( debugInt.HaltTarget()
                               & debugInt.DebugReadTargetMemory( MemoryTypes.Type.FileRegs, address, address + length - 1, buffer )
                               & debugInt.RunTarget( debugInfo ) )
                             : debugInt.DebugReadTargetMemory( MemoryTypes.Type.FileRegs, address, address + length - 1, buffer );
        } catch (RI4ControllerException ex) {
        }
        return false;
    }
    private boolean WriteMemory( long address, long length, byte[] buffer )
    {
        try {
            if ( debugInt == null || !debugInt.IsTargetInDebugMode() )
            {
                return false;
            }

            // Same halt, access and resume sequence as ReadMemory, with the same inclusive end
            // address.
            return interrupt ? ( debugInt.HaltTarget()
                               & debugInt.DebugWriteTargetMemory( MemoryTypes.Type.FileRegs, address, address + length - 1, buffer )
                               & debugInt.RunTarget( debugInfo ) )
                             : debugInt.DebugWriteTargetMemory( MemoryTypes.Type.FileRegs, address, address + length - 1, buffer );
        } catch (RI4ControllerException ex) {
        }
        return false;
    }
    @Override
    public void Update( Object what )
    {
        boolean enabled = false;
        Properties props = assembly.GetToolProperties();
        if ( props != null )
        {
            // A missing property counts as false, so halts then drain nothing.
            String val = props.getProperty( "event.recorder.enabled", "false" );
            enabled = Boolean.parseBoolean( val );            
        }
        
        if ( enabled && what instanceof ToolEvent )
        {
            if ( ToolEvent.EVENTS.HALT == ( ( ToolEvent )what ).GetEvent() )
            {
                try {
                    // Waits 500 microseconds before reading; if the sleep is interrupted, the
                    // exception is only logged and the drain still runs.
                    TimeUnit.MICROSECONDS.sleep( 500 );
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace( ex );
                }

                byte[] data = new byte[16];
                // The loop bounds come from the eventStatus left by the last ReadEventStatus call.
                // Unlike Receive, this loop ignores running and does not re-read the status first.
                for ( int i = firstIndex; i < eventStatus.recordIndex; ++i )
                {
                    int index = i & ( eventRecorderInfo.recordCount - 1 );
                    if ( ReadMemory( eventRecorderInfo.eventBuffer + index * 16, 16L, data ) )
                    {
                        Optional<EventRecorderConstants.EventRecord> r = DecodeEventRecord( data, eventStatus );
                        if ( r.isPresent() )
                        {
                            RTDHndlr.DecipherStreamingData(eventStatus);
                            RTDHndlr.DecipherStreamingData(r.get());
                        }
                    }
                }
                // firstIndex jumps to recordIndex even when some reads failed, so those records
                // are not read again.
                firstIndex = eventStatus.recordIndex;
            }
        }
    }
}
