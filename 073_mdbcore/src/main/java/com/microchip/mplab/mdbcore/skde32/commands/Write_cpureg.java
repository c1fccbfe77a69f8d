package com.microchip.mplab.mdbcore.skde32.commands;

/**
 * Same payload as P32write_hilo and Write_cp0. Only the register move patched into word 1 sets
 * them apart.
 */
public class Write_cpureg extends Command32 {

    public Write_cpureg() {

        // Debug program: loads mailbox word 1 into T2; word 1 is patched by Commands32.write_cpuregs with the move of T2 into the target register.
        // A fixed payload of 64 ints, or 256 bytes. The trailing entries are zero.
        setBuffer(new int[] {
            -1928723196, 0, 192, 268500988, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
            }
        );

    }
}
