package com.microchip.crownking.opt;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.microchip.crownking.Pair;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The interval of a support history that holds a version, where the first range has no lower
 * bound (supported up to 2.0).
 */
class VersionTest {

    @Test
    void aFirstRangeWithoutLowerBoundGivesItselfOrTheGapAfterIt() {
        Version two = new Version("2.0");
        List<Pair<Version, Version>> history = List.of(new Pair<Version, Version>(null, two));

        // 1.0 is below 2.0, so it falls in the first range and its lower bound stays null.
        Pair<Version, Version> range = new Version("1.0").getInterval(history);
        assertNull(range.first);
        assertSame(two, range.second);

        // 3.0 is past the last upper bound: the gap starts at 2.0 and has no upper bound.
        Pair<Version, Version> gap = new Version("3.0").getInterval(history);
        assertSame(two, gap.first);
        assertNull(gap.second);
    }
}
