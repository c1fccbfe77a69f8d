package com.microchip.mplab.mdbcore.objectfileparsing.coff;

/**
 * One record of a COFF symbol table. The same bytes are kept both as a symbol (the n_ getters)
 * and as every auxiliary-entry layout (the x_ and aux_ fields); the reader of the table knows from
 * the preceding symbol which view applies.
 */
public abstract class CoffSymbolEntry {

    // auxiliary entry views of the record
    public long x_offset;
    public long x_incline;
    public long x_scnlen;
    public int x_nreloc;
    public int x_nlinno;
    public int x_size;
    public long x_endndx;
    public long x_tagndx;
    public long x_lnnoptr;
    public int x_lnno;
    /**
     * Allocated once per entry object; since initSymEntry reuses the object, each decoded record
     * overwrites these four slots.
     */
    public int[] x_dimen = new int[4];
    public long aux_fcn_size;
    public int aux_eobf_lnno;
    public long aux_bobf_endndx;
    public int aux_var_size;

    /**
     * Decodes the record starting at recOffset of the buffer into this entry, so one entry object
     * can be reused for many records.
     */
    public abstract void initSymEntry(byte[] coffSymEntryBuf, int recOffset);

    public abstract byte[] getNameBytes();

    public abstract String getStringName();

    public abstract long getN_zeroes();

    public abstract long getN_offset();

    public abstract int getN_value();

    public abstract int getN_scnum();

    public abstract long getN_type();

    public abstract int getN_sclass();

    /**
     * Number of auxiliary records after this symbol; those records are read through the x_ and
     * aux_ views above.
     */
    public abstract char getN_numaux();
}
