package com.microchip.mplab.comm;

import com.microchip.mplab.util.observers.Observer;

/**
 * What an observer attached to a service provider asked for: "PRENOTIFY", a list selection, or
 * the vendor IDs of the tools whose events it wants. An entry with no selection gets every event.
 */
public class MPLABCommObserverMapEntry
{
    /** Vendor ID standing for any vendor. */
    private static final int ANY_VID = 0xFFFF;

    public final Observer cObserver;
    /** "PRENOTIFY", the selection string, or null for no selection. */
    public String cListSelection;
    /** Vendor IDs selected, or null for any. */
    public int[] cVidSelection;

    public MPLABCommObserverMapEntry(Observer who)
    {
        cObserver = who;
        cListSelection = null;
        cVidSelection = null;
    }

    /**
     * Builds the list selection stored for an observer from the selection it attached with.
     *
     * @param mode         0 (the only mode in use)
     * @param selection    the selection string
     * @param subselection an optional subselection, or null
     * @return the selection, trimmed, with ",subselection" appended when one is given; null for
     *         a null selection
     */
    public static String getListSelection(int mode, String selection, String subselection)
    {
        // A null selection stays null and so means no selection.
        if (selection == null) {
            return null;
        }
        String result = selection.trim();
        // A blank subselection is ignored; (" TOOLS ", " A ") gives "TOOLS,A".
        if (subselection != null && !subselection.trim().isEmpty()) {
            result += "," + subselection.trim();
        }
        return result;
    }

    /**
     * @param vid the vendor ID of the tool an event is about
     * @return true if this observer gets events about tools of that vendor; pre-notify observers
     *         get theirs through PreNotify only
     */
    public boolean doesContainVid(int vid)
    {
        // Exact match only: a "PRENOTIFY,x" selection is handled like any other list selection.
        if ("PRENOTIFY".equals(cListSelection)) {
            return false;
        }
        if (cVidSelection == null) {
            return true;
        }
        for (int v : cVidSelection) {
            // 0xFFFF in the selection matches tools of every vendor.
            if (v == vid || v == ANY_VID) {
                return true;
            }
        }
        return false;
    }
}
