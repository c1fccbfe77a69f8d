package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.GPIO;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREvent;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREventSource;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.GenericPort;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.GPIO.GPIOSFRField.GPIOSFR;

import java.util.logging.Level;

/**
 * Simple behavioral GPIO model.
 */
public class GPIO extends GenericPort {

    private PeripheralSFRData<GPIOSFRField.GPIOSFR, GPIOSFRField> sfrData;

    public GPIO(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        
        String perArg = PD.getParam(0).getPattern();
        // The pattern of the first parameter selects which port instance (for example "A") this
        // peripheral maps its SFRs from.
        sfrData = new PeripheralSFRData<>( DS, PD, perArg,
                                         GPIOSFR.class, GPIOSFRField.class, null);
        
        // Add observers to the SFRs in this peripheral
        try {
            SFR sfr = sfrData.getMappedSFR( GPIOSFR.PORT );
            assert (sfr != null) : GPIOSFR.PORT + " not found.";
            SFR trisSFR = sfrData.getMappedSFR( GPIOSFR.TRIS );
            assert (trisSFR != null) : GPIOSFR.TRIS + " not found.";
            sfr.addObserver( new PortObserver(), SFRObserver.SFRObserverType.WRITE );
            trisSFR.addObserver( new TrisObserver(), SFRObserver.SFRObserverType.WRITE );
        }
        catch(java.lang.AssertionError ae) {
            SimulatorException se = sfrData.getFailInitException();
            throw(new SimulatorException(se.getType(), se.getMessage()));
        }

        // Place pins in the default state
        initPins();
        // Cleared after initPins so later SFR writes from the program reach the observers.
        internalWrite = false;
    }

    /**
     * A SFR Observer for certain port SFRs such that changes in the port of the
     * peripheral will be visible at pins/variables connected to those pins.
     * No new event is fired.
     */
    private class PortObserver implements SFRObserver {
        @Override
        public void update( SFR generator, SFREvent event, SFREventSource source ) {
            // Only internal changes to the mapped PORT SFR are handled, and not while writePort is
            // running, so the model's own writes do not echo back into the pins.
            if ( (event == SFREvent.SFR_CHANGED) &&
                 (source == SFREventSource.INTERNAL) &&
                 generator.getName().equals(sfrData.getMappedSFR(GPIOSFR.PORT).getName()) &&
                 !internalWrite ) {
                MPLABLogger.mplog.log(Level.FINE, "Peripheral {0} received changed notice for {1}",
                                                   new Object[]{name, generator.getName()});
                // The snapshot must be taken before the stored value is replaced so
                // updatePortOutput can compare the new value against the previous one.
                sfrData.takeSnapshot( GPIOSFR.PORT );
                long val = generator.readWithNotify();
                sfrData.setStoredValue( GPIOSFR.PORT, val);
                updatePortOutput( val, sfrData.getLastSnapshot( GPIOSFR.PORT ) );
                updatePortInput();
            }
        }
    }

    /**
     * A SFR Observer for the tris SFR such that changes made to it will
     * be visible at any pins/variables connected to this peripheral.
     */
    private class TrisObserver implements SFRObserver {
        @Override
        public void update( SFR generator, SFREvent event, SFREventSource source ) {
            // Same filter as the port observer, applied to the mapped TRIS SFR.
            if ( (event == SFREvent.SFR_CHANGED) &&
                 (source == SFREventSource.INTERNAL) &&
                 generator.getName().equals(sfrData.getMappedSFR(GPIOSFR.TRIS).getName()) &&
                 !internalWrite ) {
                MPLABLogger.mplog.log(Level.FINE, "Peripheral {0} received changed notice for {1}",
                                                   new Object[]{name, generator.getName()});
                sfrData.takeSnapshot(GPIOSFR.TRIS);
                sfrData.setStoredValue(GPIOSFR.TRIS, generator.read());
                updateTris();
                // After a direction change every output pin is refreshed, so zeros are passed
                // instead of a new and previous port value.
                updatePortOutput(0L, 0L);
                updatePortInput();
            }
        }
    }

    @Override
    public void update() {
        // This model is behavioral.  Nothing to do
    }

    @Override
    protected long readLatch() {
        // Always 0 because no latch is modelled; writeLatch likewise discards its value.
        return 0; // This simple model is not using shadows.
    }

    @Override
    protected void writeLatch( long value ) {
        // No shadow registers in this model.
    }

    @Override
    protected long readPort() {
        SFR sfr = sfrData.getMappedSFR(GPIOSFR.PORT);
        return sfr.read();
    }

    @Override
    protected void writePort( long value ) {
        final GPIOSFR portKey = GPIOSFR.PORT;
        sfrData.takeSnapshot(portKey);
        SFR sfr = sfrData.getMappedSFR(portKey);
        // privilegedWrite fires the PORT observer synchronously; the flag makes it skip this
        // change, otherwise it would call back into the port update.
        internalWrite = true;  // make sure the observer doesn't get into a loop
        sfr.privilegedWrite(value);
        internalWrite = false;
        // Stored value is read back from the SFR rather than taken from the argument, so it
        // reflects what the register actually kept.
        sfrData.setStoredValue(portKey, sfr.read());
    }

    @Override
    protected long readTris() {
        SFR trisSFR = sfrData.getMappedSFR(GPIOSFR.TRIS);
        return trisSFR.read();
    }

    @Override
    protected void writeTris( long value ) {
        final GPIOSFR trisKey = GPIOSFR.TRIS;
        sfrData.takeSnapshot(trisKey);
        SFR trisSFR = sfrData.getMappedSFR(trisKey);
        internalWrite = true;  // make sure the observer doesn't get into a loop
        // Unlike writePort this uses a normal write, so the register's write rules apply to the
        // tris value.
        trisSFR.write(value);
        internalWrite = false;
        sfrData.setStoredValue(trisKey, trisSFR.read());
    }

    /**
     * This model doesn't support shadow registers.
     * @return false
     */
    @Override
    public boolean isEnhanced() {
        return false;
    }

    /**
     * Get the SFR data object used by this peripheral.
     * @return the SFR data object
     */
    protected PeripheralSFRData<GPIOSFRField.GPIOSFR, GPIOSFRField> getSFRData() {
        return sfrData;
    }

} // end public class GPIO extends GenericPort
