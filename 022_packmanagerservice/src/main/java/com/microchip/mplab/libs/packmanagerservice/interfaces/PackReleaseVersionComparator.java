/*
 * Orders pack releases by parsing each version string into a Version and comparing numerically, so
 * "1.10.0" sorts after "1.9.5" and "2.0" ties with "2.0.0"; a null version string throws
 * IllegalArgumentException.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

import java.util.Comparator;

public class PackReleaseVersionComparator implements Comparator<PackRelease> {

    @Override
    public int compare(PackRelease first, PackRelease second) {
        Version firstVersion = new Version(first.getVersion());
        Version secondVersion = new Version(second.getVersion());

        return firstVersion.compareTo(secondVersion);
    }    
}
