/*
 * Builds eight int tables, once at class initialization, that turn an enum constant's ordinal into
 * a fixed case number, so a lookup like SWITCH_MAP_TAG[tag.ordinal()] gives the same number
 * whatever ordinals the loaded enum assigns. Each table is sized by its enum's values().length, so
 * any ordinal of that enum is in bounds. Slots not written keep Java's default 0, which matches
 * none of the assigned numbers. Each write has its own NoSuchFieldError catch, so an absent
 * constant leaves its slot 0 and the remaining writes still run.
 */
package com.microchip.mplab.mdbcore.program.processors;

import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.MicrochipPicOSABI;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATE;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATTR;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.FORM;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.TAG;

/**
 * Maps enum ordinals to switch case indices for the enum switches in ProgramFileElfDefault.
 * Constants missing at run time are skipped.
 */
class ProgramFileElfDefaultSwitchMaps {
    /**
     * This final field and the next five have no initializer, so the static block must assign each
     * exactly once. A lookup with a null constant throws NullPointerException from ordinal()
     * before any table is read.
     */
    static final int[] SWITCH_MAP_OSABI;
    static final int[] SWITCH_MAP_TAG;
    static final int[] SWITCH_MAP_FUNDAMENTAL_TYPE;
    /**
     * The JVM runs the static block once, under its class-initialization lock, so another thread
     * that reads these tables sees them only after every write below has finished.
     */
    static final int[] SWITCH_MAP_MAGIC;
    static final int[] SWITCH_MAP_ATTR;
    static final int[] SWITCH_MAP_ATE;
    static final int[] SWITCH_MAP_FORM;
    /**
     * Java runs field initializers and static blocks in textual order. This array therefore exists
     * before the static block starts, which is why the block can fill it first without creating
     * it.
     */
    static final int[] SWITCH_MAP_SYMBOL_MEMORY = new int[ISymbol.eSymbolMemory.values().length];

    static {
        // Every entry follows this pattern. Resolving a constant that the loaded enum lacks raises
        // NoSuchFieldError before the array store, so nothing is written and that slot stays 0.
        // Other errors, such as a missing enum class, are not caught here and stop class
        // initialization.
        try {
            // Example: if FILE_REGISTER had ordinal 2, slot 2 would become 1, so a lookup of
            // FILE_REGISTER yields case 1; memory kinds outside these four yield 0.
            SWITCH_MAP_SYMBOL_MEMORY[ISymbol.eSymbolMemory.FILE_REGISTER.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_SYMBOL_MEMORY[ISymbol.eSymbolMemory.IFILE_REGISTER.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_SYMBOL_MEMORY[ISymbol.eSymbolMemory.PROGRAM.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_SYMBOL_MEMORY[ISymbol.eSymbolMemory.EEPROM.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        // FORM entries get case numbers 1 to 18 in the listed order, not in FORM's declaration
        // order. Only these eighteen forms, the block, data, reference and string forms, get
        // nonzero slots.
        SWITCH_MAP_FORM = new int[FORM.values().length];
        try {
            // If DW_FORM_block were missing, its catch would swallow the error and DW_FORM_block1
            // would still get 2. The numbering is fixed here and does not shift to close the gap.
            SWITCH_MAP_FORM[FORM.DW_FORM_block.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FORM[FORM.DW_FORM_block1.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FORM[FORM.DW_FORM_block2.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FORM[FORM.DW_FORM_block4.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FORM[FORM.DW_FORM_data1.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FORM[FORM.DW_FORM_data2.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FORM[FORM.DW_FORM_data4.ordinal()] = 7;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FORM[FORM.DW_FORM_data8.ordinal()] = 8;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FORM[FORM.DW_FORM_sdata.ordinal()] = 9;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FORM[FORM.DW_FORM_udata.ordinal()] = 10;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FORM[FORM.DW_FORM_ref1.ordinal()] = 11;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FORM[FORM.DW_FORM_ref2.ordinal()] = 12;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FORM[FORM.DW_FORM_ref4.ordinal()] = 13;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FORM[FORM.DW_FORM_ref8.ordinal()] = 14;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FORM[FORM.DW_FORM_ref_udata.ordinal()] = 15;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FORM[FORM.DW_FORM_ref_addr.ordinal()] = 16;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FORM[FORM.DW_FORM_string.ordinal()] = 17;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FORM[FORM.DW_FORM_strp.ordinal()] = 18;
        } catch (NoSuchFieldError ex) {}
        // The ATE table gives the nine listed base-type encodings the numbers 1 to 9. Any other
        // ATE constant reads 0.
        SWITCH_MAP_ATE = new int[ATE.values().length];
        try {
            SWITCH_MAP_ATE[ATE.DW_ATE_address.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATE[ATE.DW_ATE_boolean.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATE[ATE.DW_ATE_complex_float.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATE[ATE.DW_ATE_float.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATE[ATE.DW_ATE_signed.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATE[ATE.DW_ATE_signed_char.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATE[ATE.DW_ATE_unsigned.ordinal()] = 7;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATE[ATE.DW_ATE_unsigned_char.ordinal()] = 8;
        } catch (NoSuchFieldError ex) {}
        try {
            // DW_ATE_unknown gets its own number, 9, so it can be told apart from encodings that
            // are not listed and read 0.
            SWITCH_MAP_ATE[ATE.DW_ATE_unknown.ordinal()] = 9;
        } catch (NoSuchFieldError ex) {}
        // The ATTR table numbers 32 attributes from 1 to 32, from DW_AT_name through
        // DW_AT_entry_pc. An attribute outside this list reads 0 and matches no listed case.
        SWITCH_MAP_ATTR = new int[ATTR.values().length];
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_name.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_type.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_external.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_location.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_data_member_location.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_const_value.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_byte_size.ordinal()] = 7;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_bit_offset.ordinal()] = 8;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_bit_size.ordinal()] = 9;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_abstract_origin.ordinal()] = 10;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_declaration.ordinal()] = 11;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_specification.ordinal()] = 12;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_accessibility.ordinal()] = 13;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_decl_line.ordinal()] = 14;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_decl_file.ordinal()] = 15;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_low_pc.ordinal()] = 16;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_high_pc.ordinal()] = 17;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_ranges.ordinal()] = 18;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_call_line.ordinal()] = 19;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_frame_base.ordinal()] = 20;
        } catch (NoSuchFieldError ex) {}
        try {
            // DW_AT_MIPS_linkage_name is mapped like the standard attributes, with number 21. A
            // lookup treats it no differently from the others.
            SWITCH_MAP_ATTR[ATTR.DW_AT_MIPS_linkage_name.ordinal()] = 21;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_sibling.ordinal()] = 22;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_inline.ordinal()] = 23;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_artificial.ordinal()] = 24;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_return_addr.ordinal()] = 25;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_lower_bound.ordinal()] = 26;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_upper_bound.ordinal()] = 27;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_count.ordinal()] = 28;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_address_class.ordinal()] = 29;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_encoding.ordinal()] = 30;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_containing_type.ordinal()] = 31;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_ATTR[ATTR.DW_AT_entry_pc.ordinal()] = 32;
        } catch (NoSuchFieldError ex) {}
        // The MAGIC table has one slot per MDBMagic constant but sets only three: EM_DSPIC30F to
        // 1, EM_MIPS to 2 and EM_MCHP_PIC to 3. Any other machine constant reads 0.
        SWITCH_MAP_MAGIC = new int[MDBMagic.values().length];
        try {
            SWITCH_MAP_MAGIC[MDBMagic.EM_DSPIC30F.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_MAGIC[MDBMagic.EM_MIPS.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_MAGIC[MDBMagic.EM_MCHP_PIC.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        // Of the fundamental types, only the four aggregate-like kinds, ST_ENUM, ST_STRUCT,
        // ST_UNION and ST_CLASS, get numbers 1 to 4. Every other eFundamentalType constant reads
        // 0.
        SWITCH_MAP_FUNDAMENTAL_TYPE = new int[SymbolType.eFundamentalType.values().length];
        try {
            SWITCH_MAP_FUNDAMENTAL_TYPE[SymbolType.eFundamentalType.ST_ENUM.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FUNDAMENTAL_TYPE[SymbolType.eFundamentalType.ST_STRUCT.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FUNDAMENTAL_TYPE[SymbolType.eFundamentalType.ST_UNION.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_FUNDAMENTAL_TYPE[SymbolType.eFundamentalType.ST_CLASS.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        // The TAG table numbers 31 tags from 1 to 31 in the order listed below. The list covers
        // scopes, variables, parameters and type tags, and ends with DW_TAG_unknown and
        // DW_TAG_null.
        SWITCH_MAP_TAG = new int[TAG.values().length];
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_compile_unit.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_inlined_subroutine.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_subprogram.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_lexical_block.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_variable.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_unspecified_parameters.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_formal_parameter.ordinal()] = 7;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_label.ordinal()] = 8;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_imported_declaration.ordinal()] = 9;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_base_type.ordinal()] = 10;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_typedef.ordinal()] = 11;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_volatile_type.ordinal()] = 12;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_const_type.ordinal()] = 13;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_pointer_type.ordinal()] = 14;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_ptr_to_member_type.ordinal()] = 15;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_array_type.ordinal()] = 16;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_subroutine_type.ordinal()] = 17;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_enumeration_type.ordinal()] = 18;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_namespace.ordinal()] = 19;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_template_type_param.ordinal()] = 20;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_template_value_param.ordinal()] = 21;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_reference_type.ordinal()] = 22;
        } catch (NoSuchFieldError ex) {}
        try {
            // The field is referenced with the exact name DW_Tag_template_alias. If the loaded TAG
            // has no field of that name, the catch leaves slot 0 and DW_TAG_inheritance still
            // receives 24.
            SWITCH_MAP_TAG[TAG.DW_Tag_template_alias.ordinal()] = 23;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_inheritance.ordinal()] = 24;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_class_type.ordinal()] = 25;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_structure_type.ordinal()] = 26;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_union_type.ordinal()] = 27;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_member.ordinal()] = 28;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_enumerator.ordinal()] = 29;
        } catch (NoSuchFieldError ex) {}
        // DW_TAG_unknown and DW_TAG_null each get their own number, 30 and 31. A lookup therefore
        // distinguishes them from each other and from unlisted tags, which read 0.
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_unknown.ordinal()] = 30;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_TAG[TAG.DW_TAG_null.ordinal()] = 31;
        } catch (NoSuchFieldError ex) {}
        // The OSABI table is assigned last and numbers the six PIC OS/ABI constants listed, 1 to
        // 6. Any other MicrochipPicOSABI constant reads 0.
        SWITCH_MAP_OSABI = new int[MicrochipPicOSABI.values().length];
        try {
            // Example: EI_OSABI_PIC18 maps to 1 and EI_OSABI_PIC14E to 6, whatever their ordinals
            // in MicrochipPicOSABI.
            SWITCH_MAP_OSABI[MicrochipPicOSABI.EI_OSABI_PIC18.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_OSABI[MicrochipPicOSABI.EI_OSABI_PIC12.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_OSABI[MicrochipPicOSABI.EI_OSABI_PIC12E.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_OSABI[MicrochipPicOSABI.EI_OSABI_PIC12IE.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_OSABI[MicrochipPicOSABI.EI_OSABI_PIC14.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {}
        try {
            SWITCH_MAP_OSABI[MicrochipPicOSABI.EI_OSABI_PIC14E.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {}
    }
}
