/*
 * Wraps a field-definition XML node, reads its name, description, width, mask and hidden flag from
 * attributes, and lazily builds two lists of its option child nodes: every option, and one option
 * for each distinct "when" value. The option child name is taken from the node's own local name on
 * first use and cached. Both option lists are filled together in one pass, so calling either
 * getter fills both.
 */
package com.microchip.crownking.edc;

import com.microchip.crownking.Pair;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class Field extends edcDendron {
    String strOptionLocalName;
    protected List<Node> vOption;
    protected List<Node> vUniqueOption;

    public Field(Node node) {
        this.node = node;
    }

    public String getName() {
        return get(node, "cname");
    }

    public String getDesc() {
        return get(node, "desc");
    }

    public Long getWidth() {
        return getAsLong(node, "nzwidth");
    }

    public Long getMask() {
        return getAsLong(node, "mask");
    }

    public Boolean isHidden() {
        return getAsBooleanElse(node, "ishidden", false);
    }

    /**
     * The name stays null, and is worked out again on every call, when the node is neither an
     * SFRFieldDef nor a DCRFieldDef.
     */
    public String getOptionLocalName() {
        if (strOptionLocalName == null)
            initLocalNames();
        return strOptionLocalName;
    }

    private void initLocalNames() {
        if (node.getLocalName().contentEquals("SFRFieldDef"))
            strOptionLocalName = "SFRFieldSemantic";
        else
        if (node.getLocalName().contentEquals("DCRFieldDef"))
            strOptionLocalName = "DCRFieldSemantic";
    }

    public List<Node> getOptions() {
        if (vOption == null)
            initOptionLists();
        return vOption;
    }

    public List<Node> getUniqueOptions() {
        if (vUniqueOption == null)
            initOptionLists();
        return vUniqueOption;
    }

    /**
     * An option goes into the unique list only if no earlier option parsed to an equal "when"
     * pair, as List.contains judges it through Pair.equals; for options whose "when" values parse
     * to A, B, A, the unique list holds the first two.
     */
    private void initOptionLists() {
        vOption = children(node, getOptionLocalName());
        vUniqueOption = new ArrayList<Node>();
        List<Pair<Long, Long> > vWhen = new ArrayList<Pair<Long, Long> >();
        for (Node nodeOption : vOption) {
            Pair<Long, Long> When = parseWhen(get(nodeOption, "when"));
            if (vWhen.contains(When) == false) {
                vUniqueOption.add(nodeOption);
            }
            vWhen.add(When);
        }
    }   
}
