package com.microchip.mplab.mdbcore.FreezeMediator;

import java.util.ArrayList;

/**
 * Contract between freeze consumers and the assembly-specific mediator that owns the freeze bits.
 */
public interface FreezeMediatorInterface {

    /**
     * Level of support by Assembly for use in freeze freeze
     *
     * <p>Full - this is a freeze we can turn on or off based on user options</p>
     * <p>AlwaysFreeze - this is a freeze we have determined can't be set false,
     * so it is a lock.
     * <p>NeverFreeze - this is a freeze we have determined should never be
     * enabled, a never freeze lock</p>
     */
    public static enum SupportLevel {
        /**
         * The caller can toggle this freeze.
         */
        Full,
        /**
         * Locked frozen; returned copies are always forced to frozen.
         */
        AlwaysFreeze,
        /**
         * Locked unfrozen; returned copies are always forced to not frozen.
         */
        NeverFreeze
    };

    /**
     * Method to get access to all freezes for an assembly
     *
     * @return a list of all the freezes for this assemblies peripherals.
     */
    public ArrayList<FreezeData> GetFreezeList();

    /**
     * Method to get access to all freezes for an assembly
     *
     * @param MemType limit the return list to only the indicated memory peripherals
     * @return a list of all the freezes for this assemblies peripherals.
     */
    public ArrayList<FreezeData> GetFreezeList(Class MemType);

    /**
     * Method to commit any freeze changes
     * @param ModData Modified list of freeze data for the Assembly. Note if
     * the Assembly doesn't need to support freezing the list passed will be ignored
     * @return number of changes committed
     *
     * Order is not expected to be maintained so don't read anything into
     * that.
     */
    public int CommitFreezeData(ArrayList<FreezeData> ModData);

    /**
     * Determine the number of freezes supported. Note this may be zero if the
     * particular device has no freeze bits
     *
     * @return the number of device peripherals supported by the freeze bits on
     * this device
     */
    public int GetNumPeripherals(Class memType);
}
