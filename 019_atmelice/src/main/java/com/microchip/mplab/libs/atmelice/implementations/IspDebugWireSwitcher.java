/*
 * Moves an AVR target between ISP programming and debugWIRE by editing the DWEN fuse over ISP, and
 * can power-cycle the target through the EDBG protocol so the change takes effect. toDebugWire
 * programs DWEN after checking the SPIEN and RSTDISBL fuses, then cycles power and throws if it
 * cannot. toISP sends the debugWIRE disable command, ignoring any failure, then unprograms DWEN
 * over ISP. Each fuse edit opens an ISP interface, enters programming mode, reads the fuse bytes
 * from offset 0, rewrites one byte, and leaves programming mode and deactivates in a finally
 * block. Fuse offsets and masks come from the device file as strings decoded with Integer.decode.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.atmelice.device.DeviceContext;
import com.microchip.mplab.libs.atmelice.device.DeviceContextFactory;
import com.microchip.mplab.libs.atmelice.device.DeviceQuery;
import com.microchip.mplab.libs.atmelice.device.atdf.AvrToolsDeviceFileType;
import com.microchip.mplab.libs.atmelice.implementations.physical.Jtagice3DebugWireInterface;
import com.microchip.mplab.libs.atmelice.implementations.physical.Jtagice3IspPhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.physical.Mk3PhysicalInterface;
import com.microchip.mplab.libs.atmelice.implementations.protocol.IspProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3EdbgProtocol;
import com.microchip.mplab.libs.atmelice.implementations.protocol.adapter.IspProtocolProgrammingAdapter;
import com.microchip.mplab.libs.atmelice.implementations.protocol.adapter.ProgrammingAdapter;
import com.microchip.mplab.libs.atmelice.utilities.Timer;

import java.time.temporal.ChronoUnit;
import java.util.Optional;

public class IspDebugWireSwitcher {
    private final Mk3Avr8GenericProtocol avr8protocol;
    private final Mk3EdbgProtocol edbgProtocol;
    private final IspProtocol ispProtocol;
    private final AvrToolsDeviceFileType atdf;
    private final short ispClock;

    public IspDebugWireSwitcher(AvrToolsDeviceFileType atdf, Mk3Avr8GenericProtocol avr8protocol, Mk3EdbgProtocol edbgProtocol, IspProtocol ispProtocol, short ispClock)
    {
	this.atdf = atdf;
	this.avr8protocol = avr8protocol;
	this.edbgProtocol = edbgProtocol;
	this.ispProtocol = ispProtocol;

		// A clock of 0 means the caller gave no speed, so the minimum ISP speed is used.
		if (ispClock == 0) {
	    this.ispClock = (short) (int) InterfaceSpeed.ISP.getMinimum();
	}
	else
	{
	    this.ispClock = ispClock;
	}

	//TODO: If can't get but can set, Should send message to user to cycle power (apologize for not preventing issue due to tool FW)
    }

    /**
     * AVR fuse bits are active low, so a bit that is "set" here reads as 0. The method throws if
     * RSTDISBL is programmed or SPIEN is not programmed. The CKDIV8 result has no effect. A device
     * with no SPIEN entry always throws, because an absent fuse counts as not programmed.
     */
    private void checkForFusesThatWillBrickTheDevice(DeviceQuery query, byte[] fuses) throws RI4ControllerException
    {

	Optional<DeviceQuery.Fuse> spien = query.getFuse("SPIEN");
	Optional<DeviceQuery.Fuse> rstdisbl = query.getFuse("RSTDISBL");
	Optional<DeviceQuery.Fuse> clkdiv = query.getFuse("CKDIV8");

	//TODO:if clkdiv is set
	if (isFusebitSet(clkdiv, fuses)){
	    //todo: log message to user "the debugWire will be slowed to 8Via, because the devicefamily is switched to 8MHZ Default"
	}

	if (isFusebitSet(rstdisbl, fuses))
	{
	    throw new RI4ControllerException(RI4EnumExceptions.DwenRstdEnabled, Bundle.DW_RSTIDSBLProgrammendWhenActivatingDW());
	}

	if (!isFusebitSet(spien, fuses))
	{
	    throw new RI4ControllerException(RI4EnumExceptions.DwenSpiNotEnabled
		    , Bundle.DW_SPINotEnabled());
	}
    }

    private static boolean isFusebitSet(Optional<DeviceQuery.Fuse> fuse, byte[] fuseValues)
    {
	// An absent fuse gives false, meaning not programmed.
	return fuse.map(f -> isFusebitSet(f, fuseValues)).orElse(false);
    }

    private static boolean isFusebitSet(DeviceQuery.Fuse fuse, byte[] fuseValues)
    {
	byte fuseValue = getFuseValue(fuse, fuseValues);

	// Integer.decode accepts forms such as "0x40", and byteValue keeps the low 8 bits. With mask
	// 0x40 and fuse byte 0x99, 0x99 & 0x40 is 0, so the bit counts as programmed.
	byte fuseMask = Integer.decode(fuse.bitfield().getMask()).byteValue();
	return 0 == (fuseValue & fuseMask);
    }

    private static byte getFuseValue(DeviceQuery.Fuse fuse, byte[] fuseValues) {
	// The offset indexes the array read from fuse offset 0, so an offset beyond the bytes read
	// throws ArrayIndexOutOfBoundsException.
	Integer offset = Integer.decode(fuse.register().getOffset());
	return fuseValues[offset];
    }

    private DeviceQuery createQuery() throws RI4ControllerException {
	return new DeviceQuery(atdf);
    }

    private static boolean doubleEquals(double a, double b, double epsilon)
    {
	// The comparison is strict, so a difference of exactly epsilon counts as not equal.
	return Math.abs(a - b) < epsilon;
    }

    private void sleep()
    {
	try
	{
	    Thread.sleep(100);
	}
	    catch (InterruptedException ex)
	    {
		// Restores the interrupt flag, which catching InterruptedException clears, so callers can
		// still see the interrupt.
		Thread.currentThread().interrupt(); // restore interrupted status
	    }
    }

    public void toDebugWire() throws RI4ControllerException {
	setDebugWireEnableFuse();
	// DWEN only takes effect after a power cycle, so the fuse is written first. A false result
	// means the caller must toggle power by hand.
	if (!cyclePower())
	{
	    throw new ToggleTargetPowerException();
	}
    }

    /**
     * Returns false without touching power when there is no EDBG protocol, when the firmware
     * cannot report supply voltage, or when the supply reads within 0.3 V of zero. With a 3.3 V
     * supply, the target goes to 0.0 V and is polled until it is within 0.1 V, then goes back to
     * 3.3 V and is polled again, then waits 100 ms. A supply that never settles throws after 2
     * seconds.
     */
    public boolean cyclePower() throws RI4ControllerException
    {
	if (!firmwareCanManageTargetPower())
	{
	    return false;
	}
	double currentSupplyVoltage = edbgProtocol.getTargetSupplyVoltage();
	if (doubleEquals(0.0, currentSupplyVoltage, 0.3))
	{
	    return false;
	}
	setTargetSupplyPower(0.0);
	setTargetSupplyPower(currentSupplyVoltage);
	sleep();
	return true;
    }

    private boolean firmwareCanManageTargetPower() throws RI4ControllerException
    {
	if (edbgProtocol == null) return false;
	return edbgProtocol.canGetTargetSupplyVoltage();
    }

    public void toISP() throws RI4ControllerException {
	Optional<DeviceContext> context = DeviceContextFactory.get(atdf);
	DeviceContext deviceContext = context.orElseThrow( () -> new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.NoDeviceContextSet()));

	// Any controller failure in the debugWIRE sequence is dropped, and DWEN is still unprogrammed
	// below. If activation throws, deactivate is not reached.
	try {
	    Jtagice3DebugWireInterface dw = new Jtagice3DebugWireInterface(avr8protocol, deviceContext);
	    dw.activate(Mk3PhysicalInterface.SessionMode.DEBUGGING);

	    //Disable the Debug Wire
	    avr8protocol.attach(Mk3Avr8GenericProtocol.Break.BREAK_AFTER_ATTACH);
	    avr8protocol.disableDebugWire();
	    avr8protocol.detach();

	    dw.deactivate();
	}
	catch (RI4ControllerException e)
	{
	    //got nowhere interesting to send this since we're leaving debugging mode
	}

	unsetDebugWireEnableFuse();
    }

    public void setDebugWireEnableFuse() throws RI4ControllerException
    {
	try
	{
	    DeviceQuery query = createQuery();

	    Optional<DeviceQuery.Fuse> dwen = query.getFuse("DWEN");

	    // A device file with no DWEN entry fails before any ISP session is opened.
	    if (!dwen.isPresent())
	    {
		throw new RI4ControllerException(RI4EnumExceptions.FatalError,
			Bundle.DW_CannotFindDWENInXML());
	    }

	    Mk3PhysicalInterface mk3IspPhysical = activateIsp();
	    IspProtocolProgrammingAdapter protocolAdapter = enterIspProgrammingMode(mk3IspPhysical);
	    try
	    {
	    byte[] fuses = protocolAdapter.readFuse(0, 3);

	    //Make sure the fuses are correctly set for not breaking the device
	    checkForFusesThatWillBrickTheDevice(query, fuses);

	    Integer dwenRegisterOffset = Integer.decode(dwen.get().register().getOffset());
	    // Clearing the DWEN bit programs it. With fuse 0xD9 and mask 0x40, the result is 0xD9 &
	    // ~0x40 = 0x99. Only this one byte is written back.
	    byte newFuseValue = (byte)(fuses[dwenRegisterOffset] & ~Integer.decode(dwen.get().bitfield().getMask()).byteValue());
	    protocolAdapter.writeFuses(dwenRegisterOffset, 1, new byte[]{newFuseValue});
	    }
	    finally
	    {
	    // The finally block runs even when the brick check throws, so the tool leaves programming
	    // mode and the ISP interface is released.
	    protocolAdapter.progModeLeave();
	    mk3IspPhysical.deactivate();
	    }
	} catch (NumberFormatException e)
	{
	    throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue,
		    "Could not decode fuse value", e);

	}

    }

    private IspProtocolProgrammingAdapter enterIspProgrammingMode(Mk3PhysicalInterface mk3IspPhysical) throws RI4ControllerException {
	IspProtocolProgrammingAdapter protocolAdapter = new IspProtocolProgrammingAdapter(mk3IspPhysical,
		this.ispProtocol,
		this.atdf);
	protocolAdapter.progModeEnter();
	return protocolAdapter;
    }

    private void setTargetSupplyPower(double voltage) throws RI4ControllerException
    {
	edbgProtocol.setTargetSupplyVoltage(voltage);
	waitForTargetVoltageToBecome(voltage);
    }

    public void unsetDebugWireEnableFuse() throws RI4ControllerException {

	DeviceQuery query = createQuery();

	Optional<DeviceQuery.Fuse> dwen = query.getFuse("DWEN");

	DeviceQuery.Fuse dwenFuse = dwen.orElseThrow(() -> new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.DW_CannotFindDWENInXML()));

	// The offset and mask are decoded before the ISP session opens. These lines sit outside the
	// try, so a NumberFormatException here is not wrapped by the catch below.
	Integer dwenRegisterOffset = Integer.decode(dwenFuse.register().getOffset());
	byte dwenMask = Integer.decode(dwenFuse.bitfield().getMask()).byteValue();

	try {
	    Mk3PhysicalInterface mk3IspPhysical = activateIsp();
	    ProgrammingAdapter protocolAdapter = enterIspProgrammingMode(mk3IspPhysical);
	    try
	    {
	    byte[] fuses = protocolAdapter.read(MemoryType.FUSE, 0, 3);
	    // Setting the DWEN bit unprograms it. For example, 0x99 | 0x40 = 0xD9.
	    byte newFuseValue = (byte) (fuses[dwenRegisterOffset] | dwenMask);

	    protocolAdapter.write(MemoryType.FUSE, dwenRegisterOffset, 1, new byte[]{newFuseValue});
	    }
	    finally
	    {
	    protocolAdapter.progModeLeave();
	    mk3IspPhysical.deactivate();
	    }
	} catch (RI4ControllerException e) {
	    // Any controller failure during the session, including DWEN mismatches, is reported as a
	    // FatalError about disabling DWEN, with the cause kept.
	    throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.DW_TryingToDisableDWEN(), e);
	} catch (NumberFormatException e) {
	    throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue, Bundle.DW_CouldNotDecodeFuseValue(), e);
	}
    }

    /**
     * The caller owns the returned interface and must deactivate it. Both fuse methods do this in
     * their finally blocks.
     */
    private Mk3PhysicalInterface activateIsp() throws RI4ControllerException {
	Mk3PhysicalInterface mk3IspPhysical = new Jtagice3IspPhysicalInterface(
		this.avr8protocol,
		this.ispProtocol,
		ispClock
	);
	mk3IspPhysical.activate(Mk3PhysicalInterface.SessionMode.PROGRAMMING);
	return mk3IspPhysical;
    }

    private void waitForTargetVoltageToBecome(double expected) throws RI4ControllerException
    {
	// The loop polls the measured target voltage with no pause between reads. It stops when the
	// voltage is within 0.1 V of the expected value, or throws once 2 seconds have passed.
	Timer timer = Timer.elapsesIn(2, ChronoUnit.SECONDS);

	while(!doubleEquals(expected, edbgProtocol.getTargetVoltage(), 0.1))
	{
	    if(timer.elapsed())
	    {
		throw new RI4ControllerException(RI4EnumExceptions.FatalError, Bundle.TimeoutWaitingForVoltage(expected));
	    }
	}

    }

    private static class ToggleTargetPowerException extends RI4ControllerException
    {
	public ToggleTargetPowerException()
	{
	    super(RI4EnumExceptions.DwenSetNeedToTogglePower,
	    Bundle.DwenSetNeedToToggleTargetPower());
	}
    }
}
