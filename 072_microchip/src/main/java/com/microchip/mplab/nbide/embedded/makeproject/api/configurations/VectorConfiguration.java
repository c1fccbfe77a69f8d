/*
 * Holds a list that falls back to its master's list while its own is empty; setValue, add and
 * reset each mark it dirty until setDirty clears the flag.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import java.util.ArrayList;
import java.util.List;

/**
 * A list-valued configuration item: its own list, else its master's.
 */
public class VectorConfiguration<E> implements Cloneable {

    private final VectorConfiguration<E> master;
    private List<E> value = new ArrayList<>();
    private boolean dirty;

    public VectorConfiguration(VectorConfiguration<E> master) {
        this.master = master;
    }

    public List<E> getValue() {
        // An empty own list counts as unset, so reset, or setting an empty list, lets the master's
        // list show through again.
        if (value.isEmpty() && master != null) {
            return master.getValue();
        }
        return value;
    }

    public void setValue(List<E> value) {
        this.value = value;
        dirty = true;
    }

    public void add(E e) {
        value.add(e);
        dirty = true;
    }

    public void reset() {
        value = new ArrayList<>();
        dirty = true;
    }

    public boolean getDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public VectorConfiguration<E> clone() {
        VectorConfiguration<E> copy = new VectorConfiguration<>(master);
        // The copy gets its own list, so adding to it leaves this one untouched; it keeps the same
        // master and starts not dirty.
        copy.value = new ArrayList<>(value);
        return copy;
    }
}
