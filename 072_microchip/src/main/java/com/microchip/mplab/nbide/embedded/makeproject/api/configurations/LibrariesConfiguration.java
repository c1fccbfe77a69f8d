/*
 * A list setting of library items with no parent, whose dirty state comes from the inherited
 * getDirty.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import java.util.ArrayList;

/**
 * Container to keep references to libraries.
 */
public class LibrariesConfiguration extends VectorConfiguration<LibraryItem> {

    public LibrariesConfiguration() {
        super(null);
    }

    public boolean isDirty() {
        return getDirty();
    }

    @Override
    public LibrariesConfiguration clone() {
        LibrariesConfiguration clone = new LibrariesConfiguration();
        // Copying into a new ArrayList lets the clone gain or lose entries without touching the
        // original. The items themselves are shared.
        clone.setValue(new ArrayList<LibraryItem>(getValue()));

        return clone;
    }
}
