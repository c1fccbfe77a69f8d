/*
 * A file input stream whose equality and hash depend on the file and its modification time when
 * opened, not on the stream object. Two streams opened on the same unchanged file compare equal.
 */
package com.microchip.mplab.libs.toolpacksupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Objects;

public class EquatableFileInputStream extends FileInputStream {

    private final File file;
    private final long lastModified;

    public EquatableFileInputStream(File file) throws FileNotFoundException {
        super(file);
        this.file = file;
        // Read once, after the file is opened, so later changes to the file do not alter this
        // stream's identity.
        this.lastModified = file.lastModified();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EquatableFileInputStream other = (EquatableFileInputStream) obj;
        if (this.lastModified != other.lastModified) {
            return false;
        }
        return Objects.equals(this.file, other.file);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 37 * hash + Objects.hashCode(this.file);
        // Folds the 64-bit timestamp into 32 bits by XORing its high and low halves.
        hash = 37 * hash + (int) (this.lastModified ^ (this.lastModified >>> 32));
        return hash;
    }
    
    
}
