/*
 * Holds a fixed program of 32 words, which setBuffer turns into the 128 bytes that asBuffer
 * returns; its last 10 words are zero.
 */
package com.microchip.mplab.mdbcore.skde32.commands;

public class EraseLoop extends Command32 {
    public EraseLoop() {

        setBuffer(new int[] {
            872693764, -1379663872, -1916534784, 814055424, 346095613, 0, 814030848, 346095615, 0,
            -1378942944, 636424192, -1379205104, -1379139568, -1379074040, 655948800, 385941490, 0, -1916534784,
            814055424, 346095613, 0, 65011720, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
            }
        );

    }


}
