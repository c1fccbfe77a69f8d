/*
 * Defines a named, described property with a loosely typed value and a file kind, and the enum of
 * program-file kinds that ties each kind to an MDBMagic code. A static map built from every
 * constant lets get turn a magic value back into its kind, and two helpers group the ELF and COFF
 * kinds.
 */
package com.microchip.mplab.mdbcore.program.spi;

import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;

import java.util.HashMap;

public interface IProgramFileProviderProperty {

    public String getName();
    
    public String getDescription();
    
    public Object getValue();
    
    public void setValue(Object value);
    
    public eProgramFileType getKind();
    
    public static enum eProgramFileType {

        ElfFile_C30(MDBMagic.EM_DSPIC30F),
        ElfFile_C32(MDBMagic.EM_MIPS),
        ElfFile_MCHP_PIC(MDBMagic.EM_MCHP_PIC),
        CoffFile(MDBMagic.Coff),
        CoffFileC18(MDBMagic.Coff18),
        CoffFileC18_2(MDBMagic.Coff18_2),
        CoffFileC30(MDBMagic.Coff30),
        HexFile(MDBMagic.Hex),
        SRecordFile(MDBMagic.SRecord),
        SVFFile(MDBMagic.Svf),
        Unknown(MDBMagic.Unitialized);        
        
        private final int value;        
        private eProgramFileType(MDBMagic val) {
            value = val.value();
        }
        
        /**
         * Filled in the static block, because an enum constructor cannot reach static fields while
         * the constants are being built.
         */
        private final static HashMap<Integer, eProgramFileType> hashmap = new HashMap<Integer, eProgramFileType>();
        static {
            for(eProgramFileType ept : eProgramFileType.values()) {
               hashmap.put(ept.value,ept);
            }
        }     
           
        public static eProgramFileType get(MDBMagic val) { 
            // Returns null for a magic value that no constant carries.
            return hashmap.get(val.value()); 
        }

        public int value() {
            return value;
        } 
        
        public boolean isMDBElf() {
            switch(this) {
                case ElfFile_C30:
                case ElfFile_C32:
                case ElfFile_MCHP_PIC:
                    return true;
            }
            return false;
        }
        
        public boolean isMDBCoff() {
            // Plain CoffFile is not in this group; only the C18 and C30 variants are.
            switch(this) {
                case CoffFileC18:
                case CoffFileC18_2:
                case CoffFileC30:
                    return true;
            }
            return false;
        }
    };
    
}
