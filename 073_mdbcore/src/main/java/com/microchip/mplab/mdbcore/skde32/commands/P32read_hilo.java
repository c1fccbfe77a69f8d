package com.microchip.mplab.mdbcore.skde32.commands;

/**
 * Same payload as Read_cp0. Only the instruction patched into word 0 tells them apart, and it
 * stays zero here until patched.
 */
public class P32read_hilo extends Command32 {

    public P32read_hilo() {

        // Debug program: word 0 is patched by Commands32.read_hilo with MFHI/MFLO into T2; T2 is returned in mailbox word 1.
        // A fixed payload of 64 ints, or 256 bytes. The trailing entries are zero.
        setBuffer(new int[] {
            0, -1391852284, 268500989, 0, 0, 0, 0, 0,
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
