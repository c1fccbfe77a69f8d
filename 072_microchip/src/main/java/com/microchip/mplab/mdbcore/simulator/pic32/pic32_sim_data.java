package com.microchip.mplab.mdbcore.simulator.pic32;

/**
 * Per-simulation run state: cycle count, pipeline PC, and halt, disassembly, I/O and trace flags.
 */
class pic32_sim_data {

    long m_cycles;
    /**
     * Holds the fetch-stage PC so that later pipeline stages see the address the instruction was
     * fetched from.
     */
    long m_currentFetchStagePC; // keep track of program counter between pipeline stages.
    boolean m_bHalted;
    boolean m_bDisassemble;
    boolean m_bIO;
    // Trace buffer information
    boolean m_bTracing;
    boolean m_bFilterTrace;
}
