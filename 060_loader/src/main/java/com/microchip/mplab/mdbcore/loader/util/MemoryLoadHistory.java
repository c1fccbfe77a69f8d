/*
 * Records which address ranges have been loaded into each memory model and returns them as
 * canonical ranges. Loaders merge ranges into a MemoryRangeTable per model through addMemoryRange
 * or addMemoryRanges, and clearHistory or clearAllHistory drop entries from the map. The instance
 * must first be engaged with an Assembly, because getLoadedRanges uses that assembly to turn the
 * requested class into its memory object before reading the map. Only configuration-bit, program,
 * boot and peripheral memories are answered, and any other type raises an exception that is logged
 * and rethrown.
 */
package com.microchip.mplab.mdbcore.loader.util;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.LoadHistory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;

import org.openide.util.lookup.ServiceProvider;

/**
 * Reports valid Memory Ranges that have been loaded into each registered memory.
 */
@ServiceProvider(service = LoadHistory.class)
public class MemoryLoadHistory implements LoadHistory, Party{

    /**
     * Keyed by the model object in a HashMap, so getLoadedRanges finds history only if ranges were
     * added under the same object that the assembly lookup returns.
     */
    Map<MemoryModel, MemoryRangeTable> memoryRanges = new HashMap<>();
    
    /**
     * Set by Engage and cleared by Dismiss; getLoadedRanges refuses to run while it is null.
     */
    Assembly assembly;

    public void MemoryLoadHistory() {

    }
    
    @Override
    public void clearHistory(MemoryModel model) {
        memoryRanges.remove(model);
    }

    @Override
    public void clearAllHistory() {
        memoryRanges.clear();
    }

    
    @Override
    public boolean addMemoryRange(MemoryModel model, MemoryRange range) {
        
        // A null model records nothing and returns false; range is dereferenced without a check.
        if(Optional.ofNullable(model).isPresent()) {
            
            MemoryRangeTable table = memoryRanges.get(model);
            
            if(Optional.ofNullable(table).isPresent()) {
                // The existing table merges the range, and its Add result is returned as is.
                return table.Add(range.Address(), range.Size());
            } else{
                // The first range for a model creates the table with that model's word size and
                // word increment, so its ranges follow the memory's own addressing.
                table = new MemoryRangeTable(model.WordSize(), model.WordIncrement());
                table.Add(range.Address(), range.Size());
                
                return Optional.ofNullable(memoryRanges.put(model, table)).isPresent();
            }
        }
        
        return false;
    }

    
    @Override
    public boolean addMemoryRanges(MemoryModel model, MemoryRangeTable rangeTable) {
        
        if(Optional.ofNullable(model).isPresent()) {
            MemoryRangeTable mrt = memoryRanges.get(model);
            
            if(Optional.ofNullable(mrt).isPresent()) {
                // Each range of the incoming table is merged one at a time into the table already
                // held, and the incoming table itself is not stored.
                rangeTable.GetMemoryRanges().forEach((range) -> {
                    mrt.Add(range.Address(), range.Size());
                });
                
            } else {
                // The caller's table object is stored as is, so later adds for this model go into
                // that same object.
                memoryRanges.put(model, rangeTable);                     
            }
        }
        
        return false;
    }
    
    @Override
    public void Engage(Assembly assembly) throws PartyException {
        this.assembly = assembly;
    }

    @Override
    public void Dismiss() {
        // Clears the recorded ranges along with the assembly, so getLoadedRanges then fails with
        // the not-initialized error.
        this.assembly = null;
        this.memoryRanges = null;
    }
    
    public boolean isSupportedMemoryType(MemoryModel mem) {
        // Matches by assignability, so subclasses of the four memory types also count as
        // supported.
        return ConfigurationBits.class.isAssignableFrom(mem.getClass())
                || ProgramMemory.class.isAssignableFrom(mem.getClass())
                || BootMemory.class.isAssignableFrom(mem.getClass())
                || PeripheralMemory.class.isAssignableFrom(mem.getClass());
    }
    
    
    /**
     * Gets a collection of canonical memory ranges based on the restrictions of the 
     * memory model as imposed by the user. 
     * @param clazz implementation class of a supported MemoryModel type.
     * @return the canonical memory ranges loaded into the requested memory
     */
    @Override
    public Collection<MemoryRange> getLoadedRanges(Class<? extends MemoryModel> clazz) {
        // Every RuntimeException raised below, including the ones built here, is logged at WARNING
        // and then rethrown unchanged to the caller.
        try {
            
            Optional.ofNullable(assembly)
                    .orElseThrow(() -> new RuntimeException(String.format("%s Service is not initialized "
                                            + "with Assembly. Must be look up using Assembly.lookup(?.class)", 
                            LoadHistory.class.getName())
                    ));

            Optional.ofNullable(clazz)
                    .orElseThrow(() -> new NullPointerException(
                            "Memory model parameter [clazz] cannot be null!"));
            
            // The assembly resolves the class to the memory instance it holds, and that instance
            // is the key read from memoryRanges.
            MemoryModel memory =  (MemoryModel)assembly.lookup(clazz);
            
            Optional.ofNullable(memory)
                    .orElseThrow(() ->
                        new UnsupportedOperationException(String.format(
                                "Memory object for requested MemoryModel parameter: %s "
                                        + "does not exist.", 
                                clazz.getCanonicalName())));
            
            if(isSupportedMemoryType(memory)) {
                // A supported memory with no recorded history gets a fresh empty table, so the
                // result is an empty collection rather than null, and that table is not put in the
                // map.
                MemoryRangeTable ranges = Optional.ofNullable(
                        memoryRanges.get(memory))
                        .orElse(new MemoryRangeTable(memory.WordSize(), memory.WordIncrement()));

                return ranges.GetCanonicalMemoryRanges();
            }
            else {
               throw new UnsupportedOperationException(
                       String.format("Requested class %s has not been "
                               + "initialized with load history because the memory type "
                               + "is not supported...", clazz.getName()));
            }
        } catch (RuntimeException ex) {
            
            MDBCommonExceptionTrapLogger.LogException(ex, Level.WARNING, true);
            throw ex;
        }

    }
}
