/*
 * Orders tool pack support entries by their component's version string, so that an ascending sort
 * puts the newest last. compare reads each entry's component version. toVersion splits it at dots
 * into major, minor and revision integers, and Version.compare decides field by field.
 */
package com.microchip.mplab.libs.toolpacksupport;

import com.microchip.crownking.mplabinfo.toolpacks.ToolPackSupportInfo;
import com.microchip.packslib.IComponent;

import java.util.Comparator;

public class CompareToolPackSupportInfo implements Comparator<ToolPackSupportInfo> {
    
    class Version {
        
        private final int major;
        private final int minor;
        private final int revision;
        
        public Version(int major, int minor, int revision) {
            this.major = major;
            this.minor = minor;
            this.revision = revision;
        }
        
        /**
         * Compares major first, then minor, then revision; a later field counts only when all
         * earlier ones are equal. Example: 2.0.0 against 1.9.9 returns 1 at the major check.
         */
        int compare(Version other) {
            if (this.major > other.major) {
                return 1;
            }
            if (this.major < other.major) {
                return -1;
            }
            if (this.minor > other.minor) {
                return 1;
            }
            if (this.minor < other.minor) {
                return -1;
            }
            if (this.revision > other.revision) {
                return 1;
            }
            if (this.revision < other.revision) {
                return -1;
            }
            return 0;
        }
    }
    
    /**
     * Any non-numeric part becomes a RuntimeException rather than a sort key. This includes an
     * empty part, such as the minor part of "1..2".
     */
    int stringToInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            throw new RuntimeException("Could not get integer value of component version " + s, ex);
        }
    }

    Version toVersion(String v) {
        String major = "0";
        String minor = "0";
        String revision = "0";
        
        if (v.contains(".")) {
            major = v.substring(0, v.indexOf("."));
            String restMinorRev = v.substring(v.indexOf(".")+1, v.length());
            if (restMinorRev.contains(".")) {
                minor = restMinorRev.substring(0, restMinorRev.indexOf("."));
                revision = restMinorRev.substring(restMinorRev.indexOf(".")+1, restMinorRev.length());
            } else {
                minor = restMinorRev;
            }
        } else {
            major = v;
        }
        return new Version(stringToInt(major), stringToInt(minor), stringToInt(revision));
    }

    int compareVersions(String s1, String s2) {
        Version v1 = toVersion(s1);
        Version v2 = toVersion(s2);
                
        return v1.compare(v2);
    }

    @Override
    public int compare(ToolPackSupportInfo o1, ToolPackSupportInfo o2) {
        // Null entries are rejected with a NullPointerException, as the Comparator contract
        // allows.
        if (o1 == null || o2 == null) {
            throw new NullPointerException();
        }
        if (!(o1 instanceof ToolPackSupportInfo) || !(o2 instanceof ToolPackSupportInfo)) {
            throw new ClassCastException("Not a file in ToolPackSupportInfo");
        }
        
        IComponent component1 = o1.getComponent();
        IComponent component2 = o2.getComponent();
        String stringVersion1 = component1.getCversion();
        String stringVersion2 = component2.getCversion();
        
        return compareVersions(stringVersion1, stringVersion2);
    }
    
}
