/*
 * Simulates a baseline I/O port whose value sits in a mapped PORT SFR and whose direction sits in
 * a mapped TRIS NMMR. init maps both registers and subscribes write observers to them. When a
 * write changes either register, its observer snapshots the old value, stores the new one and
 * calls the inherited routines that recompute tris, output and input. writePort and writeTris are
 * the peripheral's own way in. They raise internalWrite around the write, so the observers skip
 * changes the port itself makes.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals.Port;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.baseline.peripherals.Port.PortNMMRField.PortNMMR;
import com.microchip.mplab.mdbcore.simulator.baseline.peripherals.Port.PortSFRField.PortSFR;
import com.microchip.mplab.mdbcore.simulator.peripheral.GenericPort;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralNMMRData;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import java.util.logging.Level;

public class Port extends GenericPort {
    
    private PeripheralSFRData<PortSFRField.PortSFR, PortSFRField> sfrData;
    private PeripheralNMMRData<PortNMMRField.PortNMMR, PortNMMRField> nmmrData;
    

    public Port(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);
        // Give name for object init
        String perArg = PD.getParam(0).getPattern();
        sfrData = new PeripheralSFRData<PortSFRField.PortSFR, PortSFRField>(DS, PD, perArg, PortSFRField.PortSFR.class, PortSFRField.class, null);
        nmmrData = new PeripheralNMMRData<PortNMMRField.PortNMMR, PortNMMRField>(DS, PD, perArg, PortNMMRField.PortNMMR.class, PortNMMRField.class, null);

        // A failed assert is caught and rethrown as a SimulatorException with the type and message
        // of sfrData's fail-init exception. Asserts only run when the JVM has assertions enabled.
        try {
            SFR portSFR = sfrData.getMappedSFR(PortSFR.PORT);
            assert portSFR != null : PortSFR.PORT + " not found.";

            NMMR trisNMMR = nmmrData.getMappedNMMR(PortNMMR.TRIS);
            assert trisNMMR != null : PortNMMR.TRIS + " not found.";

            portSFR.addObserver(new PortObserver(), SFR.SFRObserver.SFRObserverType.WRITE);
            trisNMMR.addObserver(new TrisObserver(), NMMR.NMMRObserver.NMMRObserverType.WRITE);
        } catch (AssertionError ae) {
            SimulatorException se = sfrData.getFailInitException();
            throw new SimulatorException(se.getType(), se.getMessage());
        }

        // Initialize common members and pins
        initPins();
        // Starting false lets the first program write to PORT or TRIS reach the observers.
        internalWrite = false;
    }

    private class PortObserver implements SFR.SFRObserver{

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Acts only on a changed value from an internal source, on the mapped PORT register,
            // while no peripheral write is in progress.
            if (event == SFREvent.SFR_CHANGED ) {
                if (source == SFREventSource.INTERNAL) {
                    if (generator.getName().equals(sfrData.getMappedSFR(PortSFR.PORT).getName())) {
                        if (!internalWrite) {
                            MPLABLogger.mplog.log(Level.FINE, "Peripheral {0} received changed notice for {1}", new Object[]{name, generator.getName()});
                            // Take snapshot of PORT SFR
                            sfrData.takeSnapshot(PortSFR.PORT);
                            // Update new PORT value in store
                            long val = generator.read();
                            // The snapshot taken before this store keeps the previous value, so
                            // updatePortOutput receives new and old, for example 0x0A and 0x0F.
                            sfrData.setStoredValue(PortSFR.PORT, val);
                            // Update Port and Pin values
                            updatePortOutput(val, sfrData.getLastSnapshot(PortSFR.PORT));
                            updatePortInput();
                        }
                    }
                }
            }
        }

    }

    private class TrisObserver implements NMMR.NMMRObserver{

        @Override
        public void update(NMMR generator, NMMREvent event, NMMREventSource source) {
            if (event == NMMREvent.NMMR_CHANGED) {
                if (source == NMMREventSource.INTERNAL) {
                    if (generator.getName().equals(nmmrData.getMappedNMMR(PortNMMR.TRIS).getName())) {
                        if(!internalWrite){
                            MPLABLogger.mplog.log(Level.FINE, "Peripheral {0} received changed notice for {1}", new Object[]{name, generator.getName()});
                            // The stored TRIS is updated before updateTris runs. Output is then
                            // recomputed with zero passed as both the value and the snapshot, not
                            // the PORT contents.
                            nmmrData.takeSnapshot(PortNMMR.TRIS);
                            nmmrData.setStoredValue(PortNMMR.TRIS, generator.read());
                            updateTris();
                            updatePortOutput(0x00, 0x00);
                            updatePortInput();

                        }
                    }
                }
            }
        }

    }

    @Override
    public void update() {
        //Do nothing
    }

    /**
     * No latch register is modelled here: reads give 0 and writes are dropped.
     */
    @Override
    protected long readLatch() {
        return 0;
    }

    @Override
    protected void writeLatch(long v) {
        
    }

    @Override
    protected long readPort() {
        SFR portSFR = sfrData.getMappedSFR(PortSFR.PORT);
        return portSFR.read();
    }

    @Override
    protected void writePort(long v) {
        PortSFR portKey = PortSFR.PORT;
        // Snapshot first, so the previous PORT value stays retrievable after the write.
        sfrData.takeSnapshot(portKey);
        SFR portSFR = sfrData.getMappedSFR(portKey);

        // Raising the flag makes PortObserver ignore this write. Clearing it afterwards lets later
        // program writes through again.
        internalWrite = true;
        portSFR.privilegedWrite(v);
        internalWrite = false;

        // The stored copy is taken from a read-back rather than from v, so it holds what the
        // register kept.
        sfrData.setStoredValue(portKey, portSFR.read());
    }

    @Override
    protected long readTris() {
        NMMR trisNMMR = nmmrData.getMappedNMMR(PortNMMR.TRIS);
        return trisNMMR.read();
    }

    @Override
    protected void writeTris(long v) {
        PortNMMR trisKey = PortNMMR.TRIS;
        NMMR trisNMMR = nmmrData.getMappedNMMR(trisKey);
        // Same order as writePort: snapshot, guarded write, then store the read-back value. Here
        // the write is a plain write rather than a privileged one.
        nmmrData.takeSnapshot(trisKey);

        internalWrite = true;
        trisNMMR.write(v);
        internalWrite = false;

        nmmrData.setStoredValue(trisKey, trisNMMR.read());
    }

    @Override
    public boolean isEnhanced() {
        return false;
    }

    /**
     * Give subclasses the mapped register data so they can reach PORT and TRIS the same way this
     * class does.
     */
    protected PeripheralSFRData<PortSFR, PortSFRField> getSFRData() {
        return sfrData;
    }

    protected PeripheralNMMRData<PortNMMR, PortNMMRField> getNMMRData() {
        return nmmrData;
    }
}
