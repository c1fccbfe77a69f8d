package com.microchip.mplab.comm;

import java.util.ArrayList;

/**
 * The Service Provider Interface to expose a warning system for a Service Provider.
 * Using the fact that the SP has an mPLABCommManagerInstance, we can quickly make a warning
 * collater.
 */
public interface MPLABCommWarningSPInterface {
    /**
     * Get all the warnings that have activated since the last time the warnings
     * were checked - which resets its collated warnings.  This allows multiple
     * Service Providers to chain together their warning if something doesn't work
     * correct on a specific Service Provider's device but another Service Provider
     * can pick it up.
     * @return list of collected warnings
     */
    public ArrayList<MPLABCommWarning> getSPLoadWarningList();
}
