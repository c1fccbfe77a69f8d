package com.microchip.mplab.mdbcore.simulator.scl;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Ordered list of Code objects for one unit; the optimizations below inspect and trim it from the
 * end backwards.
 */
public class CodeList implements Iterable<Code> {

    /**
     * Shared by every instance; init must run before emitCode's callers, optimizations that report
     * errors, or dump, or those calls fail on null.
     */
    protected static SCLDataStore sclDataStore = null;

    protected static SCLMessageHandler messageHandler = null;

    protected ArrayList<Code> codeList;

    public CodeList() {
        codeList = new ArrayList<>();
    }

    public void add(Code code) {
        codeList.add(code);
    }

    /**
     * Appends the other list's entries in order; the Code objects are shared, not copied.
     */
    public void addAll(CodeList newCodeList) {
        codeList.addAll(newCodeList.codeList);
    }

    public Code get(int c) {
        return codeList.get(c);
    }

    public int indexOf(Code code) {
        return codeList.indexOf(code);
    }

    public int size() {
        return codeList.size();
    }

    @Override
    public Iterator<Code> iterator() {
        return codeList.iterator();
    }

    /**
     * Must be called once before use, since dataStore supplies the message handler used on error
     * paths.
     */
    public static void init(SCLDataStore dataStore) {
        sclDataStore = dataStore;
        messageHandler = sclDataStore.getSCLMessageHandler();
    }

    /**
     * Concatenates each Code's emitted DAGs in list order; a Code returning null contributes
     * nothing, and START never emits.
     */
    public DAGList emitCode() {
        DAGList dagList = new DAGList();
        DAGList codeDAGList = null;

        // Iterate through each code object, excluding the beginning START code object.
        for (Code code : codeList) {
            if (code.getOpcode() == Code.Opcode.START) {
                // skip
            } else {
                codeDAGList = code.emitCode();
                if (codeDAGList != null) {
                    dagList.addAll(codeDAGList);
                }
            }
        }

        return dagList;
    }

    // Optimizations

    // jumpToJump: JUMP,LABEL => JUMP
    public void removeJumpsToJumps(Symbol labelSymbol) {

        Code code = null;

        // We start at the second to last element of the list.
        int curIndex = codeList.size() - 2;
        // A list of zero or one element has no candidate before the last entry, so nothing is
        // done.
        if (curIndex < 0) {
            return;
        }

        // Walk backwards until we find a non-label Code object.
        code = codeList.get(curIndex);
        // Skips every opcode whose ordinal is at or below LABEL, so this relies on the Code.Opcode
        // declaration order; reordering that enum changes which entries are passed over.
        while (code.getOpcode().ordinal() <= Code.Opcode.LABEL.ordinal()) {
            curIndex--;
            if (curIndex < 0) {
                return;
            }
            code = codeList.get(curIndex);
        }

        // Expecting a forest with at least one DAG.

        DAGForest forest = code.getForest();
        // Without a forest holding a first DAG there is no jump target to inspect, so the list is
        // left unchanged.
        if (forest == null || forest.size() < 1) {
            return;
        }

        DAG dag0 = forest.get(0);
        if (dag0 == null) {
            return;
        }

        DAG kid0;
        kid0 = dag0.getKid(0);

        // Check for a single jump to jump pattern.
        while (code.getOpcode() == Code.Opcode.JUMP
                && kid0 != null && kid0.getOpCode() == Tree.TreeOperator.ADDRESS_GLOBAL
                && kid0.getSymbol(0) == labelSymbol) {

            // We also need to make sure the jump target's label matches the label being defined.
            if (kid0.getSymbol(0).getValue().getLabel() != labelSymbol.getValue().getLabel()) {
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
                return;
            }

            // Label will not be first or last element of list.
            if (curIndex == 0 || curIndex == codeList.size() - 1) {
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
                return;
            }

            // Remove the Code object, and move to the previous element of the list.
            codeList.remove(code);
            curIndex--;
            if (curIndex < 0) {
                return;
            }

            // Now we walk backwards, passing any other label Code objects
            while (codeList.get(curIndex).getOpcode().ordinal() <= Code.Opcode.LABEL.ordinal()) {
                curIndex--;
                if (curIndex < 0) {
                    return;
                }
            }
            code = codeList.get(curIndex);
            forest = code.getForest();
            if (forest == null || forest.size() < 1) {
                return;
            }

            dag0 = forest.get(0);
            if (dag0 == null) {
                return;
            }

            // Move to the next DAG if applicable.
            kid0 = dag0.getKid(0);
        }
    }

    // removeRedundantJumps: LABEL,LABEL,LABEL => LABEL
    public void removeRedundantJumps(Symbol labelSymbol) {

        Code code = null;

        // We start at the second to last element of the list.
        int curIndex = codeList.size() - 2;
        if (curIndex < 0) {
            return;
        }

        // Walk backwards past Code objects ordered before LABEL.
        code = codeList.get(curIndex);
        // Strictly below LABEL here, so a LABEL entry stops the walk and can be examined by the
        // loop that follows.
        while (code.getOpcode().ordinal() < Code.Opcode.LABEL.ordinal()) {
            curIndex--;
            if (curIndex < 0) {
                return;
            }
            code = codeList.get(curIndex);
        }

        // Expecting a forest with at least one DAG.

        DAGForest forest = code.getForest();
        if (forest == null || forest.size() < 1) {
            return;
        }

        DAG dag0 = forest.get(0);

        if (dag0 == null) {
            return;
        }

        // Check for a series of labels.
        while (code.getOpcode() == Code.Opcode.LABEL
                && dag0.getOpCode() == Tree.TreeOperator.LABEL
                && !dag0.getSymbol(0).labelsEqual(labelSymbol)) {

            // Equating is done before the removal so references to the removed label resolve to
            // labelSymbol.
            dag0.getSymbol(0).getValue().setEquatedTo(labelSymbol);

            // Label will not be first or last element of list.
            if (curIndex == 0 || curIndex == codeList.size() - 1) {
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
                return;
            }

            // Remove the Code object, and move to the previous element of the list.
            codeList.remove(code);
            curIndex--;
            if (curIndex < 0) {
                return;
            }

            // Now we walk backwards, passing any Code objects ordered before LABEL
            while (codeList.get(curIndex).getOpcode().ordinal() < Code.Opcode.LABEL.ordinal()) {
                curIndex--;
                if (curIndex < 0) {
                    return;
                }
            }
            code = codeList.get(curIndex);
            forest = code.getForest();
            if (forest == null || forest.size() < 1) {
                return;
            }

            dag0 = forest.get(0);
            if (dag0 == null) {
                return;
            }
        }

        // When we are not either a jump or a switch, change the last statement to a jump.
        if (code.getOpcode() != Code.Opcode.JUMP
                && code.getOpcode() != Code.Opcode.SWITCH) {
            codeList.get(codeList.size() - 1).setOpcode(Code.Opcode.JUMP);
        } else {
            codeList.remove(codeList.size() - 1);
        }
    }

    public void dump() {

        // Output only happens with debugging on; the entry index printed starts at 0.
        if (sclDataStore.getSimulatorDataStore().getDebugOn()) {

            messageHandler.message("codelist");

            int c = 0;
            for (Code code : codeList) {
                messageHandler.message(String.format("   %d.  %s", c, code.getOpcode().toString()));
                DAGForest forest = code.getForest();
                if (forest != null) {
                    for (DAG dag : forest) {
                        if (dag != null) {
                            dag.dump(2);
                        }
                    }
                }
                c++;
            }
        }
    }
}
