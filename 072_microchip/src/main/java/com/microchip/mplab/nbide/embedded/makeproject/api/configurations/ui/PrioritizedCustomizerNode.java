package com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui;

/**
 * Customizer node that carries a priority.
 */
public interface PrioritizedCustomizerNode {

    /**
     * Priority for a node that sets none; MAX_PRIORITY is the top value.
     */
    public static final int DEFAULT_PRIORITY = -1;
    public static final int MAX_PRIORITY = 9999;

    /**
     * Gets the node's priority.
     * @return the priority
     */
    public int getPriority();
}
