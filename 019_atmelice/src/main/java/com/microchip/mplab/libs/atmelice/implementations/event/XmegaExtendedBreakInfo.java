/*
 * Turns two flag bytes into EnumSets of named bits and answers whether a given bit was set. from
 * reads the first byte into FCSSR flags and the second into BPSR flags. The static create methods
 * do the bit tests, and the private constructor only stores the resulting sets.
 */
package com.microchip.mplab.libs.atmelice.implementations.event;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class XmegaExtendedBreakInfo
{

    private final Set<FCSSR> fcssr;
    private final Set<BPSR> bpsr;

    public enum FCSSR
    {
        FCBS(1),
        FCESS(2),
        FCCFS(4),
        FCIAS(8),
        FCBPS(16),
        FCS(32),
        FCRS(64);

        private final int flag;

        private FCSSR(int flag)
        {
            this.flag = flag;
        }

        public static Set<FCSSR> create(byte fcssr)
        {
            // A constant is kept when its bit is set in the byte; for example, 0x11 yields FCBS
            // and FCBPS. Bit 0x80 matches no constant and is dropped, and sign extension of a
            // negative byte never reaches a tested bit.
            return Arrays.stream(FCSSR.values())
                    .filter(f -> (fcssr & f.flag) > 0)
                    .collect(Collectors.toCollection(() -> EnumSet.noneOf(FCSSR.class)));
        }
    }

    public enum BPSR
    {
        BPSA0(1),
        BPSB0(2);

        private final int flag;

        private BPSR(int flag)
        {
            this.flag = flag;
        }

        public static Set<BPSR> create(byte bpsr)
        {
            // Only the two lowest bits are tested; the other six are ignored.
            return Arrays.stream(BPSR.values())
                    .filter(f -> (bpsr & f.flag) > 0)
                    .collect(Collectors.toCollection(() -> EnumSet.noneOf(BPSR.class)));
        }
    }

    private XmegaExtendedBreakInfo(Set<FCSSR> fcssr, Set<BPSR> bpsr)
    {
        this.fcssr = fcssr;
        this.bpsr = bpsr;
    }

    public boolean cause(FCSSR fcssr)
    {
        return this.fcssr.contains(fcssr);
    }

    public boolean cause(BPSR bpsr)
    {
        return this.bpsr.contains(bpsr);
    }

    public static Optional<XmegaExtendedBreakInfo> from(byte[] data)
    {
        // Fewer than two bytes gives empty rather than a partial result; bytes past index 1 are
        // ignored.
        if (data.length < 2) {
            return Optional.empty();
        }

        byte fcssr = data[0];
        byte bpsr = data[1];

        return Optional.of(new XmegaExtendedBreakInfo(FCSSR.create(fcssr), BPSR.create(bpsr)));

    }
}
