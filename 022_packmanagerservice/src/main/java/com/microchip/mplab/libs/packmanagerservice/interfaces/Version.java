/*
 * Holds a three-part major.minor.build version, built from integers or from a dotted string, and
 * orders versions numerically part by part. Every constructor sets all three fields, so equals,
 * hashCode and compareTo read them without null checks.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

import java.util.Objects;

public class Version implements Comparable<Version> {

    private Integer major;
    private Integer minor;
    private Integer build;

    public Version() {
        this(0, 0, 0);
    }

    public Version(String versionString) {
        if (versionString == null) {
            throw new IllegalArgumentException("VersionString cannot be null");
        }
        // Splits on literal dots and uses the first three tokens, ignoring any extra ones. Missing
        // parts become 0, and any token that is not an integer also becomes 0, so "1.2.3-beta.4"
        // parses as 1.2.0 and "5" as 5.0.0.
        final String[] tokens = versionString.split("\\.");
        if (tokens.length >= 3) {
            major = tryParseInt(tokens[0]);
            minor = tryParseInt(tokens[1]);
            build = tryParseInt(tokens[2]);
        } else if (tokens.length == 2) {
            major = tryParseInt(tokens[0]);
            minor = tryParseInt(tokens[1]);
            build = 0;            
        } else {
            major = tryParseInt(tokens[0]);
            minor = 0;
            build = 0;
        }
    }

    public Version(int major) {
        this(major, 0, 0);
    }

    public Version(int major, int minor) {
        this(major, minor, 0);
    }

    public Version(int major, int minor, int build) {
        this.major = major;
        this.minor = minor;
        this.build = build;
    }

    private Integer tryParseInt(String token) {
        try {
            return Integer.parseInt(token);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    @Override
    public int hashCode() {
        int hash = 13;
        hash = 47 * hash + Objects.hashCode(this.major);
        hash = 47 * hash + Objects.hashCode(this.minor);
        hash = 47 * hash + Objects.hashCode(this.build);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Version)) {
            return false;
        }

        Version toCompare = (Version) obj;
        return major.equals(toCompare.major)
                && minor.equals(toCompare.minor)
                && build.equals(toCompare.build);
    }

    /**
     * Compares major, then minor, then build as integers and returns the first nonzero result, so
     * 1.10.0 is greater than 1.9.5 because minor 10 beats 9; a null argument throws
     * NullPointerException.
     */
    @Override
    public int compareTo(Version toCompare) {
        
        if (this.equals(toCompare)) {
            return 0;
        }
        if (major.compareTo(toCompare.major) != 0) {
            return major.compareTo(toCompare.major);
        } else if (minor.compareTo(toCompare.minor) != 0) {
            return minor.compareTo(toCompare.minor);
        } else {
            return build.compareTo(toCompare.build);
        }
    }
}
