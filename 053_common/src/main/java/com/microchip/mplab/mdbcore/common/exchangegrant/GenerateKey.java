package com.microchip.mplab.mdbcore.common.exchangegrant;

import java.util.HashMap;
import java.util.Map;

/**
 * The GenerateKey class is for creating exchange keys between the interface and platform.
 */

public class GenerateKey {
    private String cStarter;
    private ExchangeKey cEK = null;

    /**
     * Only GK_SCHEME_GENERAL builds a key; any other scheme leaves cEK null, so getKey returns
     * null.
     */
    public GenerateKey(ExchangeKey.eGKScheme select, String starter) {
        if (select == ExchangeKey.eGKScheme.GK_SCHEME_GENERAL) {
            // The product lies in 100..199, so masking with 0x03 gives 0..3 and the default case
            // is never reached.
            int ss = ((int) ((Math.random() + 1) * 100)) & 0x03;
            switch (ss) {
                default:
                case 0:                // about 25% of the time
                    cStarter = "0A5826CeF2ED469aB13C66A7C38D602F".substring(0);
                    break;
                case 1:                // about 25% of the time
                    cStarter = "FCfB097416dE42ca8078F5D8Ad448A86".substring(0);
                    break;
                case 2:                // about 25% of the time
                    cStarter = "42F9Bb49268A430eAaC471E9831B832E".substring(0);
                    break;
                case 3:                // about 25% of the time
                    cStarter = "dA92442f6C5240ED92342578e334F2c3".substring(0);
                    break;
            }
            cEK = new ExchangeKey();
            int mask;
            int value;
            // Yields 0..15, then values below 4 are raised to 4..7, so rLeft is always 4..15.
            int rLeft = (int) ((Math.random() + 1) * 100) & 0x0F;
            if (rLeft < 0x04) {
                rLeft += 0x04;
            }
            // A random value below 5,052,194.42
            cEK.cDecodeA =(int)(5052194.42 * Math.random());
            // At run-time we will projected decode vector cDecodeA to a known value.
            // The 0x6B recognition in the resulting vector provides ability to make sure
            // we have a legitimate key.
            mask = Integer.rotateLeft(0xffffff00, rLeft);
            // Rotating by at least 4 keeps the 0x6B byte clear of the low nybble overwritten
            // below; rLeft 8 gives mask 0xffff00ff and value 0x00006B00.
            value = Integer.rotateLeft(0x0000006B, rLeft);
            cEK.cDecodeA = (cEK.cDecodeA & mask) | value;

            // Place the rotate amount in the low four bits for decoding cDecodeA.
            cEK.cDecodeA = (cEK.cDecodeA & 0xfffffff0) | rLeft;

            // A random value below 3,827,165.18
            // Clears the top bit of the low five nybbles so each is 0-7.
            cEK.cDecodeB = (int)(3827165.18 * Math.random()) & ~0x88888;
            /* The five nybbles provide a rotate table. */
            Map<Integer, Integer> rtm = new HashMap<>();
            // Same five 0..7 rotate amounts read inline from cDecodeB in the loop below.
            for(int i = 0; i < 5; i++) {
                rtm.put(i, (cEK.cDecodeB >> (i * 4)) & 0x07);
            }
            /* The payload is a set of integer values obtained by rotating
             * each byte of the string */

            cEK.cKey = new HashMap<>();
            // Characters are rotated one by one; InterpretKey must rebuild them in the same order.
            int kc = cStarter.length();
            byte[] b = cStarter.getBytes();
            boolean dL = true;
            int r = 0;
            for(int i = 0; i < kc; i++) {
                int v = b[i] & 0x00ff;
                // The rotate amount cycles through nybbles 0..4 of cDecodeB, one per character.
                int rv = (cEK.cDecodeB >> (r * 4)) & 0x07;
                // Directions alternate, left first; InterpretKey reverses each with the opposite
                // rotation in the same order.
                if(dL) {
                    v = Integer.rotateLeft(v, rv);
                    dL = false;
                }
                else {
                    v = Integer.rotateRight(v, rv);
                    dL = true;
                }
                // Keys are 0..kc-1 with no gaps, which InterpretKey relies on when it looks up by
                // index.
                cEK.cKey.put(i, v);
                r = (r + 1) % 5;
            }
        }
    }

    /**
     * Null unless the constructor was given GK_SCHEME_GENERAL.
     */
    public ExchangeKey getKey() {
        return(cEK);
    }
}
