/*
 * Lets a handler claim one XML tag and follow its nesting: lock starts the count at one, matching
 * start tags raise it and matching end tags lower it.
 */
package com.microchip.mplab.modules.pcg.core.parsers;

public class ParsingLock {
    private PCGBaseHandler handler;

    private String        tag;

    private int           lockCount;

    private static final int LOCK_LOCKED = -1;

    public boolean countEndTag(String tag) {
        if (tag.equals(this.tag)) {
            if (lockCount != LOCK_LOCKED) {
                lockCount--;
                // Closing the outermost tag, e.g. start, nested start, then two ends (1→2→1→0),
                // marks the lock expired; any later matching tag throws until lock is called
                // again.
                if (lockCount == 0) {
                    lockCount = LOCK_LOCKED;
                }
                return true;
            }
            throw new IllegalStateException("The lock for the " + tag + " has expired!");
        }
        return false;
    }

    public boolean countStartTag(String tag) {
        if (tag.equals(this.tag)) {
            if (lockCount != LOCK_LOCKED) {
                lockCount++;
                return true;
            }
            throw new IllegalStateException("The lock for the " + tag + " has expired!");
        }
        return false;
    }

    public PCGBaseHandler getHandler() {
        return this.handler;
    }

    public boolean isLocked() {
        return lockCount > 0;
    }

    public void lock(PCGBaseHandler handler, String tag) {
        this.handler = handler;
        this.tag = tag;
        this.lockCount = 1;
    }
}
