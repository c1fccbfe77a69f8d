package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.util.Vector;

/**
 * This class represents a config field within the simulator, which provides the
 * programmer an ability to readily manipulate programmer facing registers
 * 
 */
public class Config {
    
    /**
     * This interface promises update methods for notification of config value changes
     */
    public interface ConfigObserver {
        public enum ConfigEvent {
            CONFIG_CHANGED,
        }

        /**
         * @param event
         */
        public void update( ConfigEvent event );
    }
    
    /**
     * classes that observe memory will implement Observer
     */
    private class MemObserver implements Observer {
        @Override
        public void Update( final Object value ) {
            // Ignores writes made by set(), which notifies observers itself once the write is
            // done.
            if( !updating ) {
                notifyObservers( ConfigObserver.ConfigEvent.CONFIG_CHANGED );
            }
        }
        
    }

    /**
     * Construction can be achieved through the simulator data store.
     *
     * @param ds
     * @param desc
     */
    public Config( final SimulatorDataStore ds, final SimulatorDataStore.ConfigFieldDesc desc ) {
        cfgMem = ds.getCFGMemory();
        cfgDesc = desc;
        observers = new Vector<ConfigObserver>();

        // Identify ranges of addresses to observe
        final MemoryModel cfgMemModel = cfgMem.GetMemoryModel();
        ranges = new Vector<MemoryRange>();
        // Watches exactly one word at the field's address. Any write to that word fires this
        // observer, even a write to other fields sharing it.
        ranges.add( new MemoryRange( cfgMemModel.WordSize(), cfgMemModel.WordIncrement(), desc.getAddress(), cfgMemModel.WordSize() ) );
        memObserver = new MemObserver();
        ((Subject) cfgMem.GetMemoryModel().GetPhysicalMemory()).Attach( memObserver, ranges );

        // Registers with the data store only after the memory observer is attached, so the store
        // never holds a Config that is not yet listening.
        ds.addConfig( this );
    }

    /**
     * Detaches from physical memory with the same observer and ranges used in the constructor,
     * then drops every reference. After this, get, set and the observer methods will fail on null
     * fields.
     */
    public void deInit() {
        if( (memObserver != null) && (ranges != null) ) {
            if( cfgMem != null ) {
                MemoryModel mm = cfgMem.GetMemoryModel();
                if( mm != null ) {
                    PhysicalMemory pm = mm.GetPhysicalMemory();
                    if( pm != null ) {
                        ((Subject) pm).Detach( memObserver, ranges );
                    }
                }
            }
            memObserver = null;
            ranges = null;
        }
        if( observers != null ) {
            observers.clear();
            observers = null;
        }
        if( cfgDesc != null ) {
            cfgDesc = null;
        }
        if( cfgMem != null ) {
            cfgMem = null;
        }
    }

    /**
     * Observers may be added to know when field values change.
     * @param observer
     */
    public void addObserver( final ConfigObserver observer ) {
        observers.add( observer );
    }

    /**
     * Get the value of this config field
     * @return
     */
    public long get() {
        // Masks the word with the field mask, which is already shifted to the field position, then
        // shifts down by the low bit. For example, a mask of 0x30 and bit 4 read from word 0xB7
        // gives (0xB7 & 0x30) >> 4 = 3.
        return (cfgMem.ReadWord( cfgDesc.getAddress() ) & cfgDesc.getMask()) >> cfgDesc.getBit();
    }
    
    /**
     * Returns the address of the config word
     */
    public long getAddress() {
        return( cfgDesc.getAddress() );
    }

    /**
     * Returns the config field description for this config word
     * @return the config field description
     */
    public SimulatorDataStore.ConfigFieldDesc getConfigFieldDesc() {
        return cfgDesc;
    }

    /**
     * Notify tells all observers of this class that something has interesting has happened
     * @param event
     */
    protected void notifyObservers( final ConfigObserver.ConfigEvent event ) {
        // Observers are called on the caller's thread, in the order they were added.
        for( final ConfigObserver observer : observers ) {
            observer.update( event );
        }
    }

    /**
     * Observers may be removed at any time.
     * @param observer
     */
    public void removeObserver( final ConfigObserver observer ) {
        observers.remove( observer );
    }
    
    /**
     * Set the value of this config field
     * @param val
     */
    public void set( final long val ) {
        // Suppresses the memory observer's notification during this write, so observers are told
        // once, by the explicit notify below, and not twice.
        updating = true;
        // Clears the field's bits in the current word and ORs in val shifted to the field
        // position. val is not masked, so bits above the field width would spill into neighbouring
        // fields.
        cfgMem.WriteWord( cfgDesc.getAddress(), (val << cfgDesc.getBit()) | (cfgMem.ReadWord( cfgDesc.getAddress() ) & ~cfgDesc.getMask()) );
        updating = false;
        notifyObservers( ConfigObserver.ConfigEvent.CONFIG_CHANGED );
        MPLABLogger.mplog.fine( "config field "+cfgDesc.getFieldName() + " set to 0x" + Long.toHexString(val) );
    }
    
    protected Memory cfgMem = null;
    protected SimulatorDataStore.ConfigFieldDesc cfgDesc = null;
    protected MemObserver memObserver = null;
    protected Vector<ConfigObserver> observers = null;
    protected Vector<MemoryRange> ranges  = null;
    protected boolean updating = false;    

}
