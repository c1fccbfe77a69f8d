package com.microchip.crownking.opt;

/**
 * A validator that can hand out a copy of itself, so each option built from a grammar can hold
 * its own validator instance.
 */
public interface CloneableValidator extends Option.Validator
    {
    /**
     * Returns CloneableValidator rather than Object, so callers need no cast.
     */
    CloneableValidator clone();
    }
