/*
 * Holds a fixed lookup table that pairs language tool nodes with an option id and the flag string
 * to emit for it. The table is grouped by option kind. The static block fills it once, at class
 * load, through addOptionForNode, which files each entry under its own node. getTrueEmissionForId
 * then reads the table for one node and collects every entry defined for that node across all
 * kinds. Callers get back the option ids and flags that apply to that tool.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MP8FalseOption {
    /**
     * The trailing comments give the usual flag for each kind, but not the only one: the assembler
     * nodes use --gdwarf-2 for debug symbols.
     */
    public enum CXXStyleOption {
        ALL_WARNINGS, // -Wall
        GENERATE_DEBUG_SYMBOLS, // -g
        PRINT_MEMORY_TABLE; // --report-mem
    }

    /**
     * EnumMap iterates in enum declaration order, so results come back as ALL_WARNINGS,
     * GENERATE_DEBUG_SYMBOLS, PRINT_MEMORY_TABLE, whatever order the static block inserts them in.
     */
    private static final Map<CXXStyleOption, Map<MP8LanguageToolNode, OptionToNode>> optionToValue = new EnumMap<CXXStyleOption, Map<MP8LanguageToolNode, OptionToNode>>(CXXStyleOption.class);

    static {
        Map<MP8LanguageToolNode, OptionToNode> nodeToOption;
        String trueEmission;
        String optionId;

        // Each kind needs a fresh map, because reusing the previous one would merge two kinds'
        // entries under both keys.
        nodeToOption = new EnumMap<MP8LanguageToolNode, MP8FalseOption.OptionToNode>(MP8LanguageToolNode.class);
        trueEmission = "-g";
        optionId = "enable-symbols";
        addOptionForNode(MP8LanguageToolNode.C30, optionId, trueEmission, nodeToOption);
        addOptionForNode(MP8LanguageToolNode.C32, optionId, trueEmission, nodeToOption);
        addOptionForNode(MP8LanguageToolNode.XC16_COMPILER, optionId, trueEmission, nodeToOption);
        addOptionForNode(MP8LanguageToolNode.XC32_COMPILER, optionId, trueEmission, nodeToOption);
        // The option id stays enable-symbols, and only the flag changes for the assembler nodes.
        trueEmission = "--gdwarf-2";
        addOptionForNode(MP8LanguageToolNode.ASM32, optionId, trueEmission, nodeToOption);
        addOptionForNode(MP8LanguageToolNode.XC32_ASSEMBLER, optionId, trueEmission, nodeToOption);
        optionToValue.put(CXXStyleOption.GENERATE_DEBUG_SYMBOLS, nodeToOption);

        nodeToOption = new EnumMap<MP8LanguageToolNode, MP8FalseOption.OptionToNode>(MP8LanguageToolNode.class);
        trueEmission = "-Wall";
        optionId = "enable-all-warnings";
        addOptionForNode(MP8LanguageToolNode.C30, optionId, trueEmission, nodeToOption);
        addOptionForNode(MP8LanguageToolNode.XC16_COMPILER, optionId, trueEmission, nodeToOption);
        // The flag stays -Wall, but the 32-bit compilers record it under a different option id.
        optionId = "additional-warnings";
        addOptionForNode(MP8LanguageToolNode.C32, optionId, trueEmission, nodeToOption);
        addOptionForNode(MP8LanguageToolNode.XC32_COMPILER, optionId, trueEmission, nodeToOption);
        optionToValue.put(CXXStyleOption.ALL_WARNINGS, nodeToOption);

        nodeToOption = new EnumMap<MP8LanguageToolNode, MP8FalseOption.OptionToNode>(MP8LanguageToolNode.class);
        trueEmission = "--report-mem";
        optionId = "report-memory-usage";
        addOptionForNode(MP8LanguageToolNode.LINK30, optionId, trueEmission, nodeToOption);
        addOptionForNode(MP8LanguageToolNode.XC16_LINK, optionId, trueEmission, nodeToOption);
        addOptionForNode(MP8LanguageToolNode.LINK32, optionId, trueEmission, nodeToOption);
        addOptionForNode(MP8LanguageToolNode.XC32_LINKER, optionId, trueEmission, nodeToOption);
        optionToValue.put(CXXStyleOption.PRINT_MEMORY_TABLE, nodeToOption);
    }

    /**
     * The key is read back from the built option, so the key and the entry's node always match;
     * adding the same node twice for one kind replaces the earlier entry.
     */
    private static void addOptionForNode(final MP8LanguageToolNode node, final String optionId, final String positiveEmission,
            final Map<MP8LanguageToolNode, OptionToNode> nodeToOption) {
        OptionToNode option = new OptionToNode(node, optionId, positiveEmission);
        nodeToOption.put(option.getNode(), option);
    }

    public static class OptionToNode {

        private final String optionId;
        private final String emission;
        private final MP8LanguageToolNode node;

        public OptionToNode(final MP8LanguageToolNode node, final String optionId, final String emission) {
            this.node = node;
            this.optionId = optionId;
            this.emission = emission;
        }

        public String getOptionId() {
            return optionId;
        }

        public String getEmission() {
            return emission;
        }

        public MP8LanguageToolNode getNode() {
            return node;
        }
    }

    /**
     * Example: C30 yields enable-all-warnings/-Wall, then enable-symbols/-g. LINK30 yields only
     * report-memory-usage. A node absent from every kind yields a new empty list.
     */
    public static List<OptionToNode> getTrueEmissionForId(final MP8LanguageToolNode node) {
        List<OptionToNode> trueValues = new ArrayList<OptionToNode>();
        Set<Entry<CXXStyleOption, Map<MP8LanguageToolNode, OptionToNode>>> entrySet = optionToValue.entrySet();
        for (Entry<CXXStyleOption, Map<MP8LanguageToolNode, OptionToNode>> entry : entrySet) {
            Map<MP8LanguageToolNode, OptionToNode> map = entry.getValue();
            OptionToNode opt = map.get(node);
            if (opt != null) {
                trueValues.add(opt);
            }
        }
        return trueValues;
    }

}
