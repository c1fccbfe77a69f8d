/*
 * Like its parent, expands each range into its own MemData, but also sets each one's selected
 * programming range to cover that whole range.
 */
package com.microchip.mplab.mdbcore.RI4Tool.data.helpers;

import java.util.ArrayList;
import java.util.Collection;

public class NonRangeDisjointedMemData extends DisjointedMemData {

    @Override
    public Collection<MemData> getMemDatas(boolean excludeExternal) {
        ArrayList<MemData> mds = (ArrayList<MemData>)super.getMemDatas(excludeExternal);
        for(MemData md : mds) {
            md.SelectedPgmEndAddress = md.EndAddress;
            md.SelectedPgmStartAddress = md.StartAddress;
        }
        return mds;
    }
}
