package com.microchip.mplab.mdbcore.objectfileparsing.dwarf;

import com.microchip.mplab.mdbcore.objectfileparsing.CompilationUnit;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATTR;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.TAG;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfAttribute;
import java.util.ArrayList;
import java.util.List;

/**
 * One debugging information entry (DIE) of .debug_info. A list of children ends with a null entry
 * (tag DW_TAG_null), which is kept as the last child so that walkers can see where a scope ends.
 */
public class DwarfEntry {

    private final CompilationUnit unit;
    private final long offset;
    private final TAG tag;
    private final int tagCode;
    private final List<DwarfAttribute> attributes = new ArrayList<>();
    private final List<DwarfEntry> children = new ArrayList<>();
    private DwarfEntry parent;
    private DwarfEntry sibling;
    /** True for a null entry, the end of a list of children. */
    public boolean bLastAbbreviontblEntry;

    public DwarfEntry(CompilationUnit unit, long offset, int tagCode, DwarfEntry parent) {
        this.unit = unit;
        this.offset = offset;
        this.tagCode = tagCode;
        // Code 0 is the null entry that closes a list of children; all other codes are looked up
        // through TAG.get.
        this.tag = (tagCode == 0) ? TAG.DW_TAG_null : TAG.get(tagCode);
        this.parent = parent;
        this.bLastAbbreviontblEntry = (tagCode == 0);
    }

    public void addAttribute(DwarfAttribute a) {
        attributes.add(a);
    }

    public void addChild(DwarfEntry child) {
        // The previous child's sibling link is set only when the next child arrives. A null entry
        // is never linked as a sibling, so the last real child of a scope keeps sibling null.
        if (!children.isEmpty()) {
            children.get(children.size() - 1).sibling = child.isEndOfScope() ? null : child;
        }
        children.add(child);
    }

    public TAG getTag() {
        return tag;
    }

    /** Same as getTag(). */
    public TAG getKind() {
        return tag;
    }

    public int getTagCode() {
        return tagCode;
    }

    /** Offset of this entry in .debug_info. */
    public long getFileRefference() {
        return offset;
    }

    /** Offset in .debug_info of this entry's compilation unit (the base of unit references). */
    public long getUnitRefference() {
        return unit.unit_offset;
    }

    public CompilationUnit getCompilationUnit() {
        return unit;
    }

    public List<DwarfAttribute> getAllAttributes() {
        return attributes;
    }

    public boolean hasAttribute(ATTR attr) {
        for (DwarfAttribute a : attributes) {
            if (a.attrName == attr) {
                return true;
            }
        }
        return false;
    }

    /** The attribute's value, or null when this entry does not have it. */
    public Object getAttributeValue(ATTR attr) {
        for (DwarfAttribute a : attributes) {
            if (a.attrName == attr) {
                return a.value;
            }
        }
        return null;
    }

    /**
     * The attribute's value; with inherit true, an attribute this entry lacks is looked up on
     * its abstract origin and specification entries.
     */
    public Object getAttributeValue(ATTR attr, boolean inherit) {
        Object v = getAttributeValue(attr);
        if (v == null && inherit) {
            DwarfEntry origin = getAbstractOrigin();
            // Each inherited lookup passes inherit false, so only one level is followed; chains of
            // origins are not walked, and reference cycles cannot recurse.
            if (origin != null && origin != this) {
                v = origin.getAttributeValue(attr, false);
            }
            // The abstract origin is tried before the specification, so its value wins when both
            // have the attribute.
            if (v == null) {
                DwarfEntry spec = getSpecification();
                if (spec != null && spec != this) {
                    v = spec.getAttributeValue(attr, false);
                }
            }
        }
        return v;
    }

    /** The form the attribute was encoded in, or null. */
    public DwarfAttribute getAttribute(ATTR attr) {
        for (DwarfAttribute a : attributes) {
            if (a.attrName == attr) {
                return a;
            }
        }
        return null;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /** Direct children, ending with the null entry. */
    public List<DwarfEntry> getChildren() {
        return children;
    }

    /** All descendants in file order, null entries included. */
    public List<DwarfEntry> getExpandedChildren() {
        List<DwarfEntry> list = new ArrayList<>();
        expand(list);
        return list;
    }

    private void expand(List<DwarfEntry> list) {
        for (DwarfEntry c : children) {
            list.add(c);
            if (c.hasChildren()) {
                c.expand(list);
            }
        }
    }

    public DwarfEntry getParent() {
        return parent;
    }

    /** The next entry at the same level, or null for the last one. */
    public DwarfEntry getSibling() {
        return sibling;
    }

    public boolean isEndOfScope() {
        return tagCode == 0;
    }

    public String getName() {
        Object v = getAttributeValue(ATTR.DW_AT_name);
        return (v instanceof String) ? (String) v : null;
    }

    /**
     * The name qualified by the enclosing namespaces, classes, structures and unions, joined with
     * "::" (e.g. "ns::Cls::member"); null when the entry has no name.
     */
    public String getQualifiedName() {
        String name = getName();
        // An unnamed entry takes the qualified name of its specification or, failing that, its
        // abstract origin. This order is the reverse of getAttributeValue(attr, true).
        if (name == null) {
            DwarfEntry spec = getSpecification();
            if (spec == null) {
                spec = getAbstractOrigin();
            }
            return (spec != null && spec != this) ? spec.getQualifiedName() : null;
        }
        StringBuilder sb = new StringBuilder(name);
        // Walks every ancestor, but only namespaces, classes, structures and unions add a prefix.
        // Subprograms and blocks are skipped, and an unnamed namespace adds nothing.
        for (DwarfEntry p = parent; p != null; p = p.parent) {
            TAG t = p.getTag();
            if (t == TAG.DW_TAG_namespace || t == TAG.DW_TAG_class_type || t == TAG.DW_TAG_structure_type
                    || t == TAG.DW_TAG_union_type) {
                String pn = p.getName();
                if (pn != null) {
                    sb.insert(0, pn + "::");
                }
            }
        }
        return sb.toString();
    }

    private DwarfEntry referenced(ATTR attr) {
        DwarfAttribute a = getAttribute(attr);
        // A missing attribute or a non-numeric value cannot be resolved and gives null.
        if (a == null || !(a.value instanceof Number)) {
            return null;
        }
        long ref = ((Number) a.value).longValue();
        // DW_FORM_ref_addr is an offset from the start of .debug_info, so it is looked up across
        // all units when the whole Dwarf is available. ref1, ref2, ref4 and ref_udata are relative
        // to the unit, so unit_offset is added; e.g. a unit at 0x100 with ref4 0x2A names the
        // entry at 0x12A.
        switch (a.valueForm) {
            case DW_FORM_ref_addr:
                return unit.getDwarf() != null ? unit.getDwarf().getEntryAtOffset(ref) : unit.getEntry(ref);
            case DW_FORM_ref1:
            case DW_FORM_ref2:
            case DW_FORM_ref4:
            case DW_FORM_ref_udata:
                return unit.getEntry(unit.unit_offset + ref);
            // Any other reference form is not resolved.
            default:
                return null;
        }
    }

    /** The entry named by DW_AT_specification, or null. */
    public DwarfEntry getSpecification() {
        return referenced(ATTR.DW_AT_specification);
    }

    /** The entry named by DW_AT_abstract_origin, or null. */
    public DwarfEntry getAbstractOrigin() {
        return referenced(ATTR.DW_AT_abstract_origin);
    }

    public boolean hasAbastractOrigin() {
        return hasAttribute(ATTR.DW_AT_abstract_origin);
    }

    public boolean isDeclaration() {
        // Only a Boolean TRUE counts; a missing attribute or a value of another type reads as
        // false.
        return Boolean.TRUE.equals(getAttributeValue(ATTR.DW_AT_declaration));
    }

    public boolean isExternal() {
        // Inherited, so an entry with only an abstract origin or specification still reports that
        // entry's external flag.
        return Boolean.TRUE.equals(getAttributeValue(ATTR.DW_AT_external, true));
    }

    @Override
    public String toString() {
        return String.format("<0x%X> %s %s", offset, tag, getName());
    }
}
