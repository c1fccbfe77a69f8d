/*
 * Maps the numeric tag codes of DWARF debugging information entries to named constants and back.
 * Each constant carries its code. A static table, built once from values(), lets get() look up the
 * constant for a code, and any code not in the table gives DW_TAG_unknown.
 */
package com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts;

import java.util.HashMap;

/**
 * DWARF debugging information entry tags (DWARF 5, 7.5.3, plus GNU extensions). DW_TAG_unknown stands for codes not listed.
 */
public enum TAG {
    DW_TAG_null(0x0),
    DW_TAG_array_type(0x1),
    DW_TAG_class_type(0x2),
    DW_TAG_entry_point(0x3),
    DW_TAG_enumeration_type(0x4),
    DW_TAG_formal_parameter(0x5),
    DW_TAG_imported_declaration(0x8),
    DW_TAG_label(0xa),
    DW_TAG_lexical_block(0xb),
    DW_TAG_member(0xd),
    DW_TAG_pointer_type(0xf),
    DW_TAG_reference_type(0x10),
    DW_TAG_compile_unit(0x11),
    DW_TAG_string_type(0x12),
    DW_TAG_structure_type(0x13),
    DW_TAG_subroutine_type(0x15),
    DW_TAG_typedef(0x16),
    DW_TAG_union_type(0x17),
    DW_TAG_unspecified_parameters(0x18),
    DW_TAG_variant(0x19),
    DW_TAG_common_block(0x1a),
    DW_TAG_common_inclusion(0x1b),
    DW_TAG_inheritance(0x1c),
    DW_TAG_inlined_subroutine(0x1d),
    DW_TAG_module(0x1e),
    DW_TAG_ptr_to_member_type(0x1f),
    DW_TAG_set_type(0x20),
    DW_TAG_subrange_type(0x21),
    DW_TAG_with_stmt(0x22),
    DW_TAG_access_declaration(0x23),
    DW_TAG_base_type(0x24),
    DW_TAG_catch_block(0x25),
    DW_TAG_const_type(0x26),
    DW_TAG_constant(0x27),
    DW_TAG_enumerator(0x28),
    DW_TAG_file_type(0x29),
    DW_TAG_friend(0x2a),
    DW_TAG_namelist(0x2b),
    DW_TAG_namelist_item(0x2c),
    DW_TAG_packed_type(0x2d),
    DW_TAG_subprogram(0x2e),
    DW_TAG_template_type_param(0x2f),
    DW_TAG_template_value_param(0x30),
    DW_TAG_thrown_type(0x31),
    DW_TAG_try_block(0x32),
    DW_TAG_variant_part(0x33),
    DW_TAG_variable(0x34),
    DW_TAG_volatile_type(0x35),
    DW_TAG_dwarf_procedure(0x36),
    DW_TAG_restrict_type(0x37),
    DW_TAG_interface_type(0x38),
    DW_TAG_namespace(0x39),
    DW_TAG_imported_module(0x3a),
    DW_TAG_unspecified_type(0x3b),
    DW_TAG_partial_unit(0x3c),
    DW_TAG_imported_unit(0x3d),
    DW_TAG_condition(0x3f),
    DW_TAG_shared_type(0x40),
    DW_TAG_type_unit(0x41),
    DW_TAG_rvalue_reference_type(0x42),
    DW_Tag_template_alias(0x43),
    DW_TAG_coarray_type(0x44),
    DW_TAG_generic_subrange(0x45),
    DW_TAG_dynamic_type(0x46),
    DW_TAG_atomic_type(0x47),
    DW_TAG_call_site(0x48),
    DW_TAG_call_site_parameter(0x49),
    DW_TAG_skeleton_unit(0x4a),
    DW_TAG_immutable_type(0x4b),
    DW_TAG_GNU_template_parameter_pack(0x4107),
    DW_TAG_GNU_formal_parameter_pack(0x4108),
    DW_TAG_GNU_call_site(0x4109),
    DW_TAG_GNU_call_site_parameter(0x410a),
    DW_TAG_unknown(-1);

    /**
     * The numeric tag code as it appears in the debug data. DW_TAG_unknown holds -1, which no
     * other constant uses.
     */
    private final int value;
    /**
     * This field is declared after the constants, so it already exists when the static block below
     * fills it. Enum constants are created before the rest of the enum's static initialisation
     * runs.
     */
    private static final HashMap<Integer, TAG> map = new HashMap<>();

    static {
        for (TAG e : values()) {
            // putIfAbsent keeps the first constant declared for a code, so if two constants ever
            // shared a code, get() would return the earlier one. DW_TAG_unknown is entered too,
            // under -1.
            map.putIfAbsent(e.value, e);
        }
    }

    TAG(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The constant for a code; unknown codes give DW_TAG_unknown. */
    public static TAG get(int value) {
        // Example: get(0x2e) finds DW_TAG_subprogram. get(0x3e), which no constant carries, finds
        // nothing and falls back to DW_TAG_unknown. get(-1) gives the same constant through the
        // map itself.
        TAG e = map.get(value);
        return (e != null) ? e : DW_TAG_unknown;
    }
}
