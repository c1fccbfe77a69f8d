/*
 * Checks an ExchangeKey once, in the constructor, and stores the verdict that valid() returns. It
 * takes a rotate amount from the low four bits of cDecodeA and requires the byte found at that
 * shift to be 0x6B. It then undoes the rotations of each cKey entry, using the 3-bit amounts
 * packed in the five low nybbles of cDecodeB. The key is accepted only if the recovered bytes
 * spell one of four fixed strings.
 */
package com.microchip.mplab.mdbcore.common.exchangegrant;

import java.util.HashMap;
import java.util.Map;

/**
 * The InterpretKey class is for checking exchange keys between the interface
 * and platform.
 */

public class InterpretKey {
    /**
     * Stays false for a null key, a wrong marker byte or recovered text that matches none of the
     * four strings.
     */
    private boolean cValid = false;

    public InterpretKey(ExchangeKey key) {
        if (key != null) {
            // The low nybble is the shift. For example, a value ending in 0x5 is shifted right by
            // 5 before the marker byte is masked off.
            int A = (key.cDecodeA & 0x0F);
            int B = (key.cDecodeA >> A) & 0xFF;
            if (B == 0x6B) {
                // The five nybbles of cDecodeB provide a rotate table
                Map<Integer, Integer> rtm = new HashMap<>();
                for (int i = 0; i < 5; i++) {
                    rtm.put(i, (key.cDecodeB >> (i * 4)) & 0x07);
                }
                // cKey must hold entries keyed 0 to size-1, because each index in that range is
                // fetched by get(i).
                int kc = key.cKey.size();
                byte[] b = new byte[kc];
                boolean dL = true;
                int r = 0;
                // Even indices are rotated right and odd ones left. Each uses the nybble of
                // cDecodeB at position i mod 5, which reverses the alternating left/right rotation
                // used to build the key.
                for (int i = 0; i < kc; i++) {
                    int v = key.cKey.get(i);
                    int rv = (key.cDecodeB >> (r * 4)) & 0x07;
                    if (dL) {
                        v = Integer.rotateRight(v, rv);
                        dL = false;
                    } else {
                        v = Integer.rotateLeft(v, rv);
                        dL = true;
                    }
                    b[i] = (byte) (v & 0xFF);
                    r = (r + 1) % 5;
                }
                String s = new String(b);
                if (s.equals("dA92442f6C5240ED92342578e334F2c3")) {
                    cValid = true;
                } else if (s.equals("42F9Bb49268A430eAaC471E9831B832E")) {
                    cValid = true;
                } else if (s.equals("FCfB097416dE42ca8078F5D8Ad448A86")) {
                    cValid = true;
                } else if (s.equals("0A5826CeF2ED469aB13C66A7C38D602F")) {
                    cValid = true;
                }
            }
        }
    }

    public boolean valid() {
        return (cValid);
    }
}
