/*
 * Maps DWARF attribute codes to named constants and back. Each constant stores its numeric code,
 * and get looks codes up in a static HashMap filled once when the enum class initializes. Codes
 * that are not declared, including gaps in the standard range and unlisted vendor codes, return
 * DW_AT_unknown instead of null. value() gives the code back for comparing or printing.
 */
package com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts;

import java.util.HashMap;

/**
 * DWARF attribute names (DWARF 5, 7.5.4, plus MIPS and GNU extensions). DW_AT_unknown stands for codes not listed.
 */
public enum ATTR {
    /**
     * Codes 0x4 to 0x8, 0xa, 0xe and 0xf are not declared, so get returns DW_AT_unknown for them;
     * the same holds for 0x75 further on.
     */
    DW_AT_sibling(0x1),
    DW_AT_location(0x2),
    DW_AT_name(0x3),
    DW_AT_ordering(0x9),
    DW_AT_byte_size(0xb),
    DW_AT_bit_offset(0xc),
    DW_AT_bit_size(0xd),
    DW_AT_stmt_list(0x10),
    DW_AT_low_pc(0x11),
    DW_AT_high_pc(0x12),
    DW_AT_language(0x13),
    DW_AT_discr(0x15),
    DW_AT_discr_value(0x16),
    DW_AT_visibility(0x17),
    DW_AT_import(0x18),
    DW_AT_string_length(0x19),
    DW_AT_common_reference(0x1a),
    DW_AT_comp_dir(0x1b),
    DW_AT_const_value(0x1c),
    DW_AT_containing_type(0x1d),
    DW_AT_default_value(0x1e),
    DW_AT_inline(0x20),
    DW_AT_is_optional(0x21),
    DW_AT_lower_bound(0x22),
    DW_AT_producer(0x25),
    DW_AT_prototyped(0x27),
    DW_AT_return_addr(0x2a),
    DW_AT_start_scope(0x2c),
    DW_AT_bit_stride(0x2e),
    DW_AT_upper_bound(0x2f),
    DW_AT_abstract_origin(0x31),
    DW_AT_accessibility(0x32),
    DW_AT_address_class(0x33),
    DW_AT_artificial(0x34),
    DW_AT_base_types(0x35),
    DW_AT_calling_convention(0x36),
    DW_AT_count(0x37),
    DW_AT_data_member_location(0x38),
    DW_AT_decl_column(0x39),
    DW_AT_decl_file(0x3a),
    DW_AT_decl_line(0x3b),
    DW_AT_declaration(0x3c),
    DW_AT_discr_list(0x3d),
    DW_AT_encoding(0x3e),
    DW_AT_external(0x3f),
    DW_AT_frame_base(0x40),
    DW_AT_friend(0x41),
    DW_AT_identifier_case(0x42),
    DW_AT_macro_info(0x43),
    DW_AT_namelist_item(0x44),
    DW_AT_priority(0x45),
    DW_AT_segment(0x46),
    DW_AT_specification(0x47),
    DW_AT_static_link(0x48),
    DW_AT_type(0x49),
    DW_AT_use_location(0x4a),
    DW_AT_variable_parameter(0x4b),
    DW_AT_virtuality(0x4c),
    DW_AT_vtable_elem_location(0x4d),
    DW_AT_allocated(0x4e),
    DW_AT_associated(0x4f),
    DW_AT_data_location(0x50),
    DW_AT_byte_stride(0x51),
    DW_AT_entry_pc(0x52),
    DW_AT_use_UTF8(0x53),
    DW_AT_extension(0x54),
    DW_AT_ranges(0x55),
    DW_AT_trampoline(0x56),
    DW_AT_call_column(0x57),
    DW_AT_call_file(0x58),
    DW_AT_call_line(0x59),
    DW_AT_description(0x5a),
    DW_AT_binary_scale(0x5b),
    DW_AT_decimal_scale(0x5c),
    DW_AT_small(0x5d),
    DW_AT_decimal_sign(0x5e),
    DW_AT_digit_count(0x5f),
    DW_AT_picture_string(0x60),
    DW_AT_mutable(0x61),
    DW_AT_threads_scaled(0x62),
    DW_AT_explicit(0x63),
    DW_AT_object_pointer(0x64),
    DW_AT_endianity(0x65),
    DW_AT_elemental(0x66),
    DW_AT_pure(0x67),
    DW_AT_recursive(0x68),
    DW_AT_signature(0x69),
    DW_AT_main_subprogram(0x6a),
    DW_AT_data_bit_offset(0x6b),
    DW_AT_const_expr(0x6c),
    DW_AT_enum_class(0x6d),
    DW_AT_linkage_name(0x6e),
    DW_AT_string_length_bit_size(0x6f),
    DW_AT_string_length_byte_size(0x70),
    DW_AT_rank(0x71),
    DW_AT_str_offsets_base(0x72),
    DW_AT_addr_base(0x73),
    DW_AT_rnglists_base(0x74),
    DW_AT_dwo_name(0x76),
    DW_AT_reference(0x77),
    DW_AT_rvalue_reference(0x78),
    DW_AT_macros(0x79),
    DW_AT_call_all_calls(0x7a),
    DW_AT_call_all_source_calls(0x7b),
    DW_AT_call_all_tail_calls(0x7c),
    DW_AT_call_return_pc(0x7d),
    DW_AT_call_value(0x7e),
    DW_AT_call_origin(0x7f),
    DW_AT_call_parameter(0x80),
    DW_AT_call_pc(0x81),
    DW_AT_call_tail_call(0x82),
    DW_AT_call_target(0x83),
    DW_AT_call_target_clobbered(0x84),
    DW_AT_call_data_location(0x85),
    DW_AT_call_data_value(0x86),
    DW_AT_noreturn(0x87),
    DW_AT_alignment(0x88),
    DW_AT_export_symbols(0x89),
    DW_AT_deleted(0x8a),
    DW_AT_defaulted(0x8b),
    DW_AT_loclists_base(0x8c),
    /**
     * Codes from 0x2000 up are vendor extensions. Only the ones declared here resolve; others give
     * DW_AT_unknown.
     */
    DW_AT_MIPS_linkage_name(0x2007),
    DW_AT_GNU_vector(0x2107),
    DW_AT_GNU_template_name(0x2110),
    DW_AT_GNU_call_site_value(0x2111),
    DW_AT_GNU_call_site_data_value(0x2112),
    DW_AT_GNU_call_site_target(0x2113),
    DW_AT_GNU_call_site_target_clobbered(0x2114),
    DW_AT_GNU_tail_call(0x2115),
    DW_AT_GNU_all_tail_call_sites(0x2116),
    DW_AT_GNU_all_call_sites(0x2117),
    DW_AT_GNU_all_source_call_sites(0x2118),
    DW_AT_GNU_macros(0x2119),
    DW_AT_GNU_deleted(0x211a),
    DW_AT_GNU_locviews(0x2137),
    DW_AT_GNU_entry_view(0x2138),
    /**
     * Its negative code cannot equal any declared attribute code. It is also in the table, so
     * get(-1) returns it directly.
     */
    DW_AT_unknown(-1);

    private final int value;
    /**
     * Code-to-constant table, filled only by the static initializer and read only by get.
     */
    private static final HashMap<Integer, ATTR> map = new HashMap<>();

    static {
        for (ATTR e : values()) {
            // Each code in this enum is declared once, so putIfAbsent stores every constant.
            map.putIfAbsent(e.value, e);
        }
    }

    ATTR(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The constant for a code; unknown codes give DW_AT_unknown. */
    public static ATTR get(int value) {
        // The int is boxed for the HashMap lookup. A missing key gives null, which the next line
        // replaces with DW_AT_unknown.
        ATTR e = map.get(value);
        return (e != null) ? e : DW_AT_unknown;
    }
}
