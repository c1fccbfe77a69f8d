package com.microchip.mplab.mdbcore.program;

import java.util.ArrayList;

/**
 * Plain record for one ELF debug type entry; all fields are public and set directly by the loader,
 * so no invariant is enforced here.
 */
public class ElfType {
    public long sclass = 0;
    public long   type = 0;
    public String name = "";
    public long   size = 0;
    public long bstype = 0; // unique type identifier
    public long offset = 0; // offset in file
    public long ptrclass = 0;
    public int  dvtype = 0;	// Used for populating .dv table
    public byte bitoffset = 0;
    public byte bitsize = 0;
    public long[]  dim = new long[4];
    public boolean orphanedArrayBounds = false; // identify partially captured array bounds
                                                //  for multidimensional arrays

    public boolean resolved = false;
    public long  sibling = 0; // pointer to sibling entry
    public boolean declaration = false; // if symbol is a declaration, the field is 'true'
    public boolean typeencoded = false; // true if the type information was loaded out of section word value
    public boolean isConstType = false; // true if this type is modified with const
    public ArrayList<Symbol> members = new ArrayList<Symbol>();

    public ElfType() {
        initDimensions();
    }

    /**
     * Copy constructor: dim is copied element by element, but members receives the same Symbol
     * objects, so both copies share them.
     */
    public ElfType(ElfType t) {
        this.sclass    = t.sclass;
        this.type      = t.type;
        this.name      = t.name;
        this.size      = t.size;
        this.bstype    = t.bstype;
        this.offset    = t.offset;
        this.ptrclass  = t.ptrclass;
        this.dvtype    = t.dvtype;
        this.resolved  = t.resolved;
        this.sibling   = t.sibling;
        this.declaration = t.declaration;
        this.typeencoded = t.typeencoded;
        this.bitoffset   = t.bitoffset;
        this.bitsize     = t.bitsize;
        this.isConstType = t.isConstType;
        this.orphanedArrayBounds = t.orphanedArrayBounds;
        // Copies only this.dim.length entries, so the source array must hold at least four.
        System.arraycopy(t.dim, 0, this.dim, 0, this.dim.length);
        this.members.addAll(t.members);
    }

    /**
     * Unlike the copy constructor, this leaves resolved and orphanedArrayBounds unchanged, so a
     * reused instance keeps those two flags.
     */
    public void clear() {
        sclass = 0;
        type = 0;
        name = "";
        size = 0;
        bstype = 0;
        offset = 0;
        ptrclass = 0;
        dvtype = 0;
        sibling = 0;
        declaration = false;
        typeencoded = false;
        isConstType = false;
        bitoffset = 0;
        bitsize = 0;
        members.clear();
        initDimensions();
    }

    public void initDimensions() {
        for (int i=0; i<dim.length; i++) {
            dim[i] = 0;
        }
    }

    // Orders by bstype, then by offset.
    public int compareTo(ElfType e) {
        // The bstype sign decides first; the offset sign only settles entries
        // whose bstype values are equal.
        int bst = this.bstype > e.bstype ? 1 : this.bstype < e.bstype ? -1 : 0;
        int offs = this.offset > e.offset ? 1 : this.offset < e.offset ? -1 : 0;
        return bst != 0 ? bst : offs;
    }
}
