/*
 * Tracks which of two program-flash partitions is active and derives the boot mode from the
 * configuration bits. A static factory builds the controller, keeps the memory model only when it
 * supports multi-partition access, registers an inner observer with the processor, and runs init
 * to set the boot mode. Swapping exchanges the active and inactive indices and tells the memory
 * model which one is active, but only in a dual-boot mode. When the processor reports a
 * programming session, the observer re-runs init and, for multi-partition parts, pushes the
 * derived scope into the data store and reinitializes the peripherals from it.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MultiPartition;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.simulator.ConfigFieldDataSource;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.HashMap;
import java.util.Map;

public class PartitionController {

    /**
     * Creates a partition controller and registers it as an observer of the processor.
     *
     * @param programMemoryModel
     * @param isMultiPartition
     * @param processor
     * @param dataStore
     * @param configBits
     * @return PartitionController
     */
    public static PartitionController createPartition(MemoryModel programMemoryModel, boolean isMultiPartition, Processor processor, SimulatorDataStore dataStore, ConfigurationBits configBits) {
        assert programMemoryModel != null : "Program memory can't be null";
        PartitionController result = new PartitionController();
        result.isMultiPartition = isMultiPartition;
        // multiPartition stays null when the model lacks MultiPartition support; only swap uses
        // it, and only in dual-boot modes.
        if (programMemoryModel instanceof MultiPartition) {
            result.multiPartition = (MultiPartition) programMemoryModel;
        }
        result.processor = processor;
        // The observer is an inner instance, so its notify reads and re-initializes this
        // controller's own fields.
        result.processorObserver = result.new ProcessorObserver();
        result.processor.addObserver(result.processorObserver);
        result.dataStore = dataStore;
        result.configBits = configBits;
        // init must come after the field assignments because it reads isMultiPartition and
        // configBits.
        result.init();
        return result;
    }

    /**
     * Helper method to return the dual boot mode based on the
     * ConfigurationBits setting.
     *
     * @param configBits
     */
    public static BootMode checkConfigBootMode(ConfigurationBits configBits) {
        MultiPartition.MODE mode = configBits.GetMode();
        // Only MULTIPLE and UNIFIED are matched; any other mode keeps this LEGACY default.
        BootMode returnMode = BootMode.LEGACY;
        switch (mode) {
            case MULTIPLE:
                returnMode = BootMode.DUAL_BOOT;
                break;
            case UNIFIED:
                returnMode = BootMode.LEGACY;
                break;
        }
        return returnMode;
    }

    /**
     * Figures out the active partition scope to be used when building the
     * configuration bit data store based on the chips current fuse settings.
     * (The first boot mode is used for privileged and protected.)
     *
     * @param multiPartition
     * @param configBits
     * @return scope for initialization
     */
    public static ConfigFieldDataSource.PartitionScope determineActiveScope(boolean multiPartition, ConfigurationBits configBits) {
        // assume the default scope for non partitioned projects
        ConfigFieldDataSource.PartitionScope scope = ConfigFieldDataSource.PartitionScope.MAIN;

        // Non-partitioned parts return MAIN without reading the configuration bits.
        if (!multiPartition) {
            return scope;
        }

        // checkConfigBootMode yields only LEGACY or DUAL_BOOT, so unified mode gives ONLY and
        // multiple mode gives FIRST.
        BootMode currentMode = checkConfigBootMode(configBits);
        if (BootMode.LEGACY == currentMode) {
            scope = ConfigFieldDataSource.PartitionScope.ONLY;
        } else if (currentMode.isDualBoot()) {
            scope = ConfigFieldDataSource.PartitionScope.FIRST;
        }

        return scope;
    }
    private BootMode bootMode = null;
    private MultiPartition multiPartition;
    private boolean isMultiPartition;
    private boolean hasDualBootSupport = false;
    private SimulatorDataStore dataStore = null;
    private ProcessorObserver processorObserver = null;
    private Processor processor = null;
    private ConfigurationBits configBits = null;
    private static final int SECONDARY_PARTITION = 2;
    private static final int PRIMARY_PARTITION = 1;

    private int activeIndex;
    private int inactiveIndex;

    private PartitionController() {
        // Indices start as primary 1 and secondary 2; swap only exchanges them, so the pair always
        // holds 1 and 2 in some order.
        activeIndex = PRIMARY_PARTITION;
        inactiveIndex = SECONDARY_PARTITION;
    }

    public BootMode getPartitionMode() {
        return bootMode;
    }

    protected void init() {
        // Determine the boot mode from the partition support and the configuration bits
        if (!isMultiPartition) {
            // UNSUPPORTED reports isDualBoot false, which makes swap return without acting.
            bootMode = BootMode.UNSUPPORTED;
            hasDualBootSupport = false;
            return;
        }
        hasDualBootSupport = true;
        bootMode = checkConfigBootMode(configBits);
    }

    /**
     * Swap main block with inactive block
     *
     */
    public void swap() {
        // Example: with active 1 and inactive 2, one swap makes active 2 and inactive 1 and passes
        // 2 to SetActivePartition; a second swap restores 1.
        if (!bootMode.isDualBoot()) {
            return;
        }
        int i = activeIndex;
        activeIndex = inactiveIndex;
        inactiveIndex = i;
        multiPartition.SetActivePartition(activeIndex);
    }

    /**
     *
     * @return boolean
     */
    public boolean isDualBootSupported() {
        return hasDualBootSupport;
    }

    public boolean isDualBootEnabled() {
        // Only DUAL_BOOT counts here, although the privileged and protected modes also report
        // isDualBoot true.
        return bootMode == BootMode.DUAL_BOOT;
    }

    public int getActivePartition() {
        return activeIndex;
    }

    private class ProcessorObserver implements Processor.ProcessorObserver {

        @Override
        public void notify(Processor.ProcessorObserver.ProcessorEvent event, Object eventObject) {
            if (Processor.ProcessorObserver.ProcessorEvent.SESSION_PROGRAM == event) {
                // init runs first so the boot mode reflects the newly programmed configuration
                // bits before the scope is derived.
                init();
                if (isMultiPartition) {
                    ConfigFieldDataSource.PartitionScope scope = PartitionController.determineActiveScope(isMultiPartition, configBits);
                    dataStore.setActiveScope(scope);
                    PeripheralSet periphSet = processor.getPeripheralSet();
                    // Peripherals are reinitialized after the scope change so they read from the
                    // newly active scope.
                    periphSet.init(dataStore);
                }
            }

        }

    }

    public enum BootMode {

        /**
         * Each mode carries the number used for reverse lookup and a flag that decides whether
         * swap acts.
         */
        UNSUPPORTED(-1, false),
        LEGACY(3, false),
        DUAL_BOOT(2, true),
        DUAL_BOOT_PRIVILEGED(0, true),
        DUAL_BOOT_PROTECTED(1, true);
        private final int picValue;
        private final boolean dualBoot;

        BootMode(int value, boolean isDualBoot) {
            picValue = value;
            dualBoot = isDualBoot;
        }

        public int value() {
            return picValue;
        }

        public boolean isDualBoot() {
            return dualBoot;
        }

        /**
         * Filled once when the enum loads, with one entry per constant keyed by its number.
         */
        private final static Map<Integer, BootMode> v2m = new HashMap<Integer, BootMode>();
        static {
            for (BootMode m : BootMode.values()) {
                v2m.put(m.value(), m);
            }
        }

        public static BootMode valueToMode(int value) {
            BootMode result = v2m.get(value);
            // Any unmapped number, for example 7, falls back to UNSUPPORTED instead of returning
            // null.
            if (result == null) {
                result = UNSUPPORTED;
            }
            return result;
        }
    }

}
