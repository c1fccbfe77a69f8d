/*
 * Narrows a register's implemented bits using the ModuleExclude entries of a module reference
 * node. The constructor builds a map from register offset to an implemented-bit mask. apply looks
 * up the mask for a register's offset, recursing into joined registers. excludeBits then rewrites
 * the register's impl, access, por and mclr attributes and reshapes its mode fields: fully
 * excluded fields become gaps, and partly excluded ones are trimmed.
 */
package com.microchip.crownking.edc;

import com.microchip.crownking.Pair;
import com.microchip.crownking.Stream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class ModuleRefReducer extends edcDendron {
    Map<Long, Long> reductions;

    public ModuleRefReducer(Node Module_ref_node) {
        this.node = Module_ref_node;
        reductions = new HashMap<Long, Long>();
        for (Node ModuleExclude_node : children(Module_ref_node, "ModuleExclude")) {
            long offset = getAsLong(ModuleExclude_node, "offset");
            long impl = getAsLong(ModuleExclude_node, "impl");
            // Several entries for one offset are ANDed together: 0xF0 and 0x3C at offset 4 leave
            // 0x30.
            if (reductions.containsKey(offset) == false)
                reductions.put(offset, impl);
            else
                reductions.put(offset, reductions.get(offset) & impl);
        }
    }

    public void apply(Node reg_node, long offset, PIC pic) {
        if (isJoinedReg(reg_node)) {
            // Each SFRDef part is reduced at its own offset; the running offset grows by the value
            // the PIC gives for each part.
            long suboffset = offset;
            for (Node subreg_node : children(reg_node, "SFRDef")) {
                apply(subreg_node, suboffset, pic);
                suboffset += pic.getDataEntityOffset(subreg_node);
            }
            return;
        }

        // Registers with no entry at their offset are left untouched.
        if (reductions.containsKey(offset) == false)
            return;
        excludeBits(reg_node, reductions.get(offset));
    }

    private void excludeBits(Node SFRDef_node, long newImpl) {
        long impl = getAsLong(SFRDef_node, "impl") & newImpl;
        put(SFRDef_node, "impl", "0x" + Long.toHexString(impl));
        String access = get(SFRDef_node, "access");
        put(SFRDef_node, "access", excludify(access, newImpl));
        String por = get(SFRDef_node, "por");
        put(SFRDef_node, "por", excludify(por, newImpl));
        String mclr = get(SFRDef_node, "mclr");
        put(SFRDef_node, "mclr", excludify(mclr, newImpl));

        // Replacement waits until every mode has been walked, so no node is taken out of its
        // parent while the sibling walk still stands on it. The AdjustPoint's offset equals the
        // removed width, which keeps later fields at the same bit place.
        List<Pair<Long, Node> > doomedNodes = new ArrayList<Pair<Long, Node> >();
        Register register = new Register(SFRDef_node);
        for (Node mode_node : register.getModes()) {
            // don't touch the simulator's view of things!... 
            if (get(mode_node, "id").startsWith("SIM"))
                continue;

            // The bit place starts at 0 and advances by every thing's width, gaps included, so
            // each field's mask lines up with the register bits.
            Long thingPlace = 0L;
            for (Node thingNode = first(mode_node, new IsThing());
                 thingNode != null;
                 thingNode = next(thingNode, new IsThing()))
              {
                Long thingWidth = edcDendron.getThingWidth(thingNode);
                if (!edcDendron.isGap(thingNode)) {
                    Long mask = Bitmask.make(thingPlace, thingWidth);
                    if ((mask & newImpl) == 0) {
                        // exclude this field; it gets replaced by a gap of the same width
                        doomedNodes.add(new Pair<Long, Node>(thingWidth, thingNode));
                    } else
                    if ((mask & newImpl) != mask) {
                        // trim this field's mask to the implemented bits
                        Stream.println(0, String.format("Warning: Module field '%s.%s' was excluded partially, but will be retained.",
                            register.getName(), get(thingNode, "cname")));

                        // The field's own mask, or the full mask shifted down when it has none, is
                        // ANDed with the implemented bits shifted to the field. For example, mask
                        // 0xF0 at place 4 with newImpl 0x3F overlaps only partly (0x30), so the
                        // field mask becomes 0xF & 0x3 = 0x3.
                        Long newMask = getAsLongElse(thingNode, "mask", mask >> thingPlace) & (newImpl >> thingPlace);
                        put(thingNode, "mask", "0x" + Long.toHexString(newMask));
                    }
                }
                thingPlace += thingWidth;
            }
        }

        // replace the excluded field nodes by gaps
        for (Pair<Long, Node> pair : doomedNodes) {
            Long doomedWidth = pair.first;
            Node doomedNode = pair.second;
            Node AdjustPoint_node = make("AdjustPoint");
            put(AdjustPoint_node, "offset", "0x" + Long.toHexString(doomedWidth));
            doomedNode.getParentNode().replaceChild(AdjustPoint_node, doomedNode);
        }
    }
}
