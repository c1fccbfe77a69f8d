/*
 * Carries one type description from debug data: its kind, name, size, base type, offset within an
 * enclosing structure, pointer class, up to four array dimensions and member symbols. It can be
 * copied, cleared, or ordered by base type and then offset.
 */
package com.microchip.mplab.mdbcore.program;

import java.util.ArrayList;

public class ElfType {
	public long sclass= 0;
	public long type = 0;
	public String name = "";
	public long size = 0;
	public long bstype = 0;
    public long offset  = 0;  /* offset within the structure .eg. 0, 4, 8, 12 etc. */
    public long ptrclass = 0;
    public int dvtype = 0;
	/**
	 * Fixed at four dimensions; the copy constructor and initDimensions both rely on dim.length.
	 */
	public long[] dim = new long[4];

    /* indicates this is a resolved type */
    public boolean resolved = false;
    public long sibling = 0;

    public boolean declaration = false;
    public boolean typeencoded = false;

	public ArrayList<Symbol> members = new ArrayList<Symbol>();
	public ElfType() {
		initDimensions();
	}

    public ElfType(ElfType type)
    {
	    this.sclass = type.sclass;
		this.type = type.type;
		this.name = type.name;
		this.size = type.size;
		this.bstype = type.bstype;
	    this.offset = type.offset;
	    this.ptrclass = type.ptrclass;
	    this.dvtype = type.dvtype;
        this.resolved = type.resolved;
	    this.sibling = type.sibling;
        this.declaration = type.declaration;
        this.typeencoded = type.typeencoded;
	    // Copies all four dimension values. The members list is a new list, but it holds the same
	    // Symbol objects as the source.
	    System.arraycopy(type.dim, 0, this.dim, 0, this.dim.length);
	    this.members.addAll(type.members);
    }
	public void clear(){
        sclass= 0;
        type = 0;
        name = "";
        size = 0;
        bstype = 0;
        offset  = 0;  /* offset within the structure .eg. 0, 4, 8, 12 etc. */
        ptrclass = 0;
        dvtype = 0;

        sibling = 0;
        declaration = false;
        typeencoded = false;
        members.clear();
        initDimensions();
    }

	public void initDimensions() {
        for(int i = 0; i < dim.length; i++) {
			this.dim[i] = (long)0;
		}
	}

	/**
	 * Orders by bstype, then by offset.
	 */
	public int compareTo(ElfType e) {

        // Using comparisons instead of subtraction gives -1, 0 or 1 without the overflow that
        // casting a long difference to int could cause.
        int bst = bstype > e.bstype ? 1 : bstype < e.bstype ? -1 : 0;
        int offs = offset > e.offset ? 1 : offset < e.offset ? -1 : 0;
        return bst != 0 ? bst : offs;
    }
}
