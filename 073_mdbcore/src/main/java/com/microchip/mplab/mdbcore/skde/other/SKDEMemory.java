/*
 * Connects to a starter kit and transfers its EE data memory, plus configuration bits when the
 * session has them, between the IDE's memory objects and the tool. init pulls the device,
 * mediators and memory objects from the session lookup, sizes the staging buffers and builds the
 * memory descriptor that connect sends once the base connection is up. programTarget copies the
 * IDE's physical memory into the buffers and writes them out; readTarget reads them back, stores
 * them and notifies memory listeners. Each transfer rebuilds an extra parameter from the tool
 * properties volt, mode and selrange. The other debug operations throw
 * UnsupportedOperationException.
 */
package com.microchip.mplab.mdbcore.skde.other;

import com.microchip.crownking.Pair;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.ToolExecMediator.ToolExecMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.skde.BooleanWrap;
import com.microchip.mplab.mdbcore.skde.DBase;
import com.microchip.mplab.mdbcore.skde.SKDELogger;
import com.microchip.mplab.mdbcore.skde.other.commands.Commands;
import com.microchip.mplab.mdbcore.skde.other.commands.SKDEVersion;

import java.awt.Color;
import java.util.Properties;
import java.util.logging.Level;

import org.openide.util.Lookup;

public class SKDEMemory extends SKDEOther {

    private EEData eeData;
    /**
     * Staging buffer shared by both transfer directions, sized in init to the first component
     * memory of EE data and always moved from offset 0.
     */
    private byte[] eeDataBuffer;
    // config memory
    private ConfigurationBits config = null;
    private byte[] configBuffer;
    /**
     * Set from the device's DCR range only when ConfigurationBits is found; config transfers run
     * only when config is non-null, so the -1 start is never passed as an address.
     */
    private int configStarts = -1;
    private int configEnds = -1;
    private final byte VOLT_DEFAULT_VALUE = 1;
    private final String VOLT_DEFAULT_VALUE_STRING = "1";
    private final byte MODE_DEFAULT_VALUE = 0;
    private final String MODE_DEFAULT_VALUE_STRING = "0";
    private final byte SELRANGE_DEFAULT_VALUE = 0;
    private final String SELRANGE_DEFAULT_VALUE_STRING = "0";
    /**
     * Current tool settings, overwritten by refreshProperties before every read or write, so these
     * initial values matter only until the first transfer.
     */
    byte m_volt = VOLT_DEFAULT_VALUE;
    byte m_mode = MODE_DEFAULT_VALUE;
    byte m_selrange = SELRANGE_DEFAULT_VALUE;
    /**
     * Built from the device in init and sent to the tool by connect.
     */
    MemDDS memDDS;
//-----------------------------------------------------------------------------------------------------------------------------------

    public SKDEMemory(Assembly session, MPLABCommTool tool, DBase dbase) {
	super( session, tool, dbase );
    }

//-----------------------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean connect( Debugger.CONNECTION_TYPE type ) {
	boolean ok = super.connect( type );
	if (ok) {
	    // The descriptor goes out only after the base connection succeeds, and the send result
	    // becomes the result of connect.
	    ok = cmd.sendMemDDS( memDDS );
	}
	return (ok);
    }

    //------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected boolean init() {
	boolean ok = false;
	logger = new SKDELogger();
	if (logger == null) {
	    return (ok);
	}
	// init expects to create the Commands object itself, bound to this tool and instance.
	assert (cmd == null);
	cmd = new Commands( tool, this );
	assert (cmd != null);
	if (cmd == null) {
	    logger.log( Level.SEVERE, "SKDEMemory::init, could not create Commands" );
	    return (ok);
	}
	device = session.GetDevice();
	if (device == null) {
	    logger.log( Level.SEVERE, "SKDEMemory::init, PIC is null" );
	    return (ok);
	}
	deviceName = device.getName();

	memDDS = new MemDDS();
	// The descriptor is filled from the device description here, before the mediator and memory
	// lookups, so it exists whenever init gets past the device check.
	memDDS.FillFromPIC( device );
	memDDS.GetMemberByteData();

	toolExec = session.getLookup().lookup( ToolExecMediator.class );
	if (toolExec == null) {
	    logger.log( Level.SEVERE, "SKDEBase::init, could not get tool exec mediator" );
	    return (ok);
	}

	eeData = session.getLookup().lookup( EEData.class );
	if (eeData == null) {
	    logger.log( Level.SEVERE, "SKDEMemory::init, could not get eedata memory" );
	    return (ok);
	}
	// The buffer length is the size of the first component memory, matching the offset 0 reads and
	// writes in programTarget and readTarget.
	long eeDataSize = eeData.GetVirtualMemory().GetMemoryModel().GetComponentMemories().iterator().next().Size();
	eeDataBuffer = new byte[(int) eeDataSize];
	config = session.getLookup().lookup( ConfigurationBits.class );
	// Configuration bits are optional; without them configBuffer stays null and both transfers
	// handle EE data only.
	if (config != null) {
	    long configSize = config.GetVirtualMemory().GetMemoryModel().GetComponentMemories().iterator().next().Size();
	    configBuffer = new byte[(int) configSize];
	    Pair<Long, Long> dCRRange = device.getDCRRange();
	    configStarts = dCRRange.first.intValue();
	    configEnds = dCRRange.second.intValue();
	    // Expects the DCR end to be exclusive, e.g. start 0x1000 and end 0x1010 for a 16-byte
	    // buffer.
	    assert ((configEnds - configStarts) == configSize);
	}
	messageMediator = Lookup.getDefault().lookup( MessageMediator.class );
	if (messageMediator == null) {
	    logger.log( Level.SEVERE, "SKDEMemory::init, could not get message mediator" );
	    return (ok);
	}
	messageMediator.handleMessage( new Message( "Initializing...", "Starter Kits", null, true, false ), 2 );
	// Reaching here means every required lookup succeeded, so init reports done and returns true.
	ok = true;
	if (ok) {
	    messageMediator.handleMessage( new Message( " done...\n", "Starter Kits", Color.BLACK, false, false ), 3 );
	}
	else {
	    messageMediator.handleMessage( new Message( " failed\n", "Starter Kits", Color.BLACK, false, false ), 3 );
	}
	return (ok);
    }
//-----------------------------------------------------------------------------------------------------------------------------------

    /**
     *
     * @return not used
     */
    @Override
    protected boolean fixConfigBitsToTalkToDebugExec() {
	// These operations do not apply to this kit; callers get an UnsupportedOperationException
	// instead of a result.
	throw new UnsupportedOperationException( "Operation not appropriate for this SKDE." );
    }

//-----------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected int getLastProgramLocationAddress() {
	throw new UnsupportedOperationException( "Operation not appropriate for this SKDE." );
    }

//-----------------------------------------------------------------------------------------------------------------------------------
    /**
     *
     * @return is not to be used
     */
    @Override
    protected int getProgramSizeInBytes() {
	throw new UnsupportedOperationException( "Operation not appropriate for this SKDE." );
    }

//-----------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean applyBreakpoints() {
	throw new UnsupportedOperationException( "Operation not appropriate for this SKDE." );
    }

//-----------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void getProgramMemory() {
	throw new UnsupportedOperationException( "Operation not appropriate for this SKDE." );
    }

    @Override
    public boolean programTarget() {
	messageMediator.handleMessage( new Message( "Programming Target...", "Starter Kits", null, false, false ), 2 );
	// The parameter fits in 24 bits, so the 32-bit mask leaves it unchanged; with defaults
	// selrange 0, volt 1, mode 0 it is 0x000100, that is 256.
	int extraParamFW = (int) (getExtraParamForWrite() & 0xffffffffL);
	// EE data is copied from the IDE's physical memory and sent through the program memory write
	// command at address 0.
	eeData.GetPhysicalMemory().Read( 0, eeDataBuffer.length, eeDataBuffer );
	boolean res = cmd.writeProgramMemory( eeDataBuffer, 0, Commands.TMOD.STDP, extraParamFW, false );
	// Configuration bits are written only after the EE write succeeds, so a failure there skips
	// them and reports failed.
	if (res && (config != null)) {
	    config.GetPhysicalMemory().Read( configStarts, configBuffer.length, configBuffer );
	    res = cmd.writeConfigMemory( configBuffer, configStarts, Commands.TMOD.STDP, extraParamFW, false );
	}
	if (res) {
	    messageMediator.handleMessage( new Message( " done.\n", "Starter Kits", Color.BLACK, false, false ), 3 );
	}
	else {
	    messageMediator.handleMessage( new Message( " failed\n", "Starter Kits", Color.BLACK, false, false ), 3 );
	}
	return (res);
    }

    @Override
    public boolean readTarget() {
	// The read parameter carries only volt and mode; with defaults it is 1 * 256 + 0 = 256.
	int extraParamFW = (int) (getExtraParamForRead() & 0xffffffffL);
	messageMediator.handleMessage( new Message( "Reading Target...", "Starter Kits", null, false, false ), 2 );
	boolean res = cmd.readProgramMemory( eeDataBuffer, 0, Commands.TMOD.STDP, extraParamFW, false );
	if (res) {
	    // The IDE memory is updated only after a successful read, then listeners get a
	    // MEMORY_CHANGED event.
	    eeData.GetPhysicalMemory().Write( 0, eeDataBuffer.length, eeDataBuffer );
	    eeData.GetPhysicalMemory().Notify( new MemoryEvent( MemoryEvent.EVENTS.MEMORY_CHANGED ) );
	    if (config != null) {
		// Config is read only after EE data is stored; if this read fails the method reports
		// failure even though the EE data was already written into the IDE memory.
		res = cmd.readConfigMemory( configBuffer, configStarts, Commands.TMOD.STDP, extraParamFW, false );
		if (res) {
		    config.GetPhysicalMemory().Write( configStarts, configBuffer.length, configBuffer );
		    config.GetPhysicalMemory().Notify( new MemoryEvent( MemoryEvent.EVENTS.MEMORY_CHANGED ) );
		}
	    }
	}
	if (res) {
	    messageMediator.handleMessage( new Message( " done\n", "Starter Kits", Color.BLACK, false, false ), 3 );
	}
	else {
	    messageMediator.handleMessage( new Message( " failed\n", "Starter Kits", Color.BLACK, false, false ), 3 );
	}
	return (res);

    }

    //------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean singleStepTarget() {
	throw new UnsupportedOperationException( "Operation not appropriate for this SKDE." );
    }

    //------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean eraseTarget() {
	throw new UnsupportedOperationException( "Operation not appropriate for this SKDE." );
    }

    // private functions ------------------------
    //------------------------------------------------------------------------------------------------------------
    private void setDefaultProperties() {
	// Resets all three settings together, to volt 1, mode 0 and selrange 0.
	m_volt = VOLT_DEFAULT_VALUE;
	m_mode = MODE_DEFAULT_VALUE;
	m_selrange = SELRANGE_DEFAULT_VALUE;
    }

    //------------------------------------------------------------------------------------------------------------
    private void refreshProperties() {
	Properties props = session.GetToolProperties();
	if (props != null) {
	    try {
		// Each property is parsed as a signed byte; text that is not a number or lies outside
		// -128..127, such as "200", throws and resets all three settings to defaults, including
		// any already parsed.
		m_volt = Byte.valueOf( props.getProperty( "volt", VOLT_DEFAULT_VALUE_STRING ) );
		m_mode = Byte.valueOf( props.getProperty( "mode", MODE_DEFAULT_VALUE_STRING ) );
		m_selrange = Byte.valueOf( props.getProperty( "selrange", SELRANGE_DEFAULT_VALUE_STRING ) );
	    } catch (NumberFormatException e) {
		setDefaultProperties();
	    }
	}
	else {
	    setDefaultProperties();
	}
    }

    //composite value: volt in bits 15:8, mode in bits 7:0
    //------------------------------------------------------------------------------------------------------------
    private long getExtraParamForRead() {
	refreshProperties();
	// Uses the signed bytes directly, so volt 1 and mode 0 give 256, while volt 1 and mode -1 give
	// 255 rather than 0x1FF.
	return (m_volt * 0x100 + m_mode);
    }

    //------------------------------------------------------------------------------------------------------------
    //composite value: selrange in bits 23:16, volt in bits 15:8, mode in bits 7:0
    private long getExtraParamForWrite() {
	refreshProperties();
	// Masking each byte with 0xff keeps negative values inside their own 8-bit field; selrange 2,
	// volt 1, mode 3 give 0x020103.
	long tmp = (long) m_selrange & 0xff;
	tmp <<= 8;
	tmp |= m_volt & 0xff;
	tmp <<= 8;
	tmp |= m_mode & 0xff;
	return (tmp);
    }

    // private functions ------------------------

    // helper functions
    //------------------------------------------------------------------------------------------------------------
    private void canData( byte[] eeDataBuffer ) {
	// Fills a test pattern of the index times three, truncated to a byte: indexes 0, 1, 2 give 0,
	// 3, 6 and index 86 gives 258, stored as 2.
	for (int i = 0; i < eeDataBuffer.length; i++) {
	    eeDataBuffer[i] = (byte) (i * 3);
	}
    }

    //------------------------------------------------------------------------------------------------------------
    private void testConnectivity() {
	SKDEVersion ver = new SKDEVersion();
	BooleanWrap b = new BooleanWrap();
	// Asks for the version ten times and prints one line to standard output for each failed
	// request; nothing is returned to the caller.
	for (int i = 0; i < 10; i++) {
	    if (!cmd.getVersion( ver, b )) {
		System.out.println( "Ooops" );
	    }
	}
    }

    // helper functions

    @Override
    public void HoldTargetInReset() {
	// empty on purpose
    }

    @Override
    public void ReleaseTargetFromReset() {
	// empty on purpose
    }

    /**
     * Returns the mediator found in init; it is null if init has not run or the lookup failed.
     */
    public ToolExecMediator getToolExecMediator() {
	return toolExec;
    }
}
