/*
 * Identifies a pack release by name, version and vendor, all required to be non-null, plus a
 * mutable location that starts empty. Equality and hashing use only the three identity fields and
 * ignore case. Contexts therefore work as map and set keys whatever case callers use, and setting
 * a location never changes which key a context matches.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

import java.util.Objects;

public class MPLABPackContext {
    
    String name;
    String version;
    String vendor;
    private String location;

    public MPLABPackContext(String name, String version, String vendor) {
        this.name = Objects.requireNonNull(name, "Pack Name cannot be null");
        this.version = Objects.requireNonNull(version, "Pack Version caanot be null");
        this.vendor = Objects.requireNonNull(vendor, "Pack Vendor cannot be null");
        location = "";
    }

    public String getName() {
        return this.name;
    }

    public String getVersion() {
        return this.version;
    }

    public String getVendor() {
        return this.vendor;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also returns false for null before any field is read.
        if (!(obj instanceof MPLABPackContext)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        
        MPLABPackContext toCompare = (MPLABPackContext) obj;
        return getName().equalsIgnoreCase(toCompare.getName())
                && getVersion().equalsIgnoreCase(toCompare.getVersion())
                && getVendor().equalsIgnoreCase(toCompare.getVendor());
    }

    @Override
    public int hashCode() {
        // Hashing folds case the same way as equalsIgnoreCase, so equal contexts hash alike.
        int hash = 5;
        hash = 11 * hash + foldedHash(this.name);
        hash = 11 * hash + foldedHash(this.version);
        hash = 11 * hash + foldedHash(this.vendor);
        return hash;
    }

    /**
     * Hashes like String.hashCode but on case-folded characters; for "Ab" it gives 31*97+98 =
     * 3105, the same as for "aB" or "ab".
     */
    private static int foldedHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String packLocation) {
        location = packLocation;
    }
    
}
