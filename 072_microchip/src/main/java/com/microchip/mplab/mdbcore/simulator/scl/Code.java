/*
 * Represents one intermediate-code instruction as an opcode plus a forest of DAGs. For GEN, JUMP
 * and LABEL, emitCode() flattens the forest into a DAGList by collecting each DAG's emitted code,
 * and other opcodes emit nothing. The static init() must run first so the shared message handler
 * exists for the error branch.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

public class Code {
    
    // Shared by all Code instances; set by init()
    protected static SCLDataStore sclDataStore = null;
    protected static SCLMessageHandler messageHandler = null;

    public static void init(SCLDataStore dataStore) {
        sclDataStore = dataStore;
        messageHandler = sclDataStore.getSCLMessageHandler();
    }

    public enum Opcode {
        BLOCK_BEGIN,
        BLOCK_END,
        LOCAL,
        ADDRESS,
        DEF_POINT,
        LABEL,
        START,
        GEN,
        JUMP,
        SWITCH
    }

    protected Opcode opcode = null;
    /**
     * Starts as an empty forest so createDAGList sees size 0 rather than null; the two-argument
     * constructor replaces it.
     */
    protected DAGForest forest = new DAGForest();
    public Code() {
    }
    
    public Code(Opcode opcode, DAGForest forest) {
        this.opcode = opcode;
        this.forest = forest;
    }

    public Opcode getOpcode() {
        return opcode;
    }

    public DAGForest getForest() {
        return forest;
    }

    public void setOpcode(Opcode code) {
        opcode = code;
    }

    public void setForest(DAGForest forest) {
        this.forest = forest;
    }

    /**
     * Returns null for opcodes that produce no code, so callers must check the result before using
     * it.
     */
    public DAGList emitCode() {
        DAGList newDAGList  = null;
        switch(opcode) {
            case ADDRESS:
            case BLOCK_BEGIN:
            case BLOCK_END:
            case DEF_POINT:
            case LOCAL:
            case SWITCH:
            case START: break;
            case GEN:
            case JUMP:
            case LABEL:
                newDAGList = createDAGList();
                break;
            default:
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
        }
        return newDAGList;      
    }

    /**
     * DAGs are visited from last to first, so a forest [A, B] yields B's code followed by A's; an
     * empty forest returns null rather than an empty list.
     */
    protected DAGList createDAGList() {
        DAG dag  = null;
        DAGList newDAGList  = null;
        
        if (forest.size() > 0) {
            newDAGList = new DAGList();
            for (int d = forest.size() - 1; d >= 0; d--) {
                dag = forest.get(d);
                newDAGList.addAll(dag.emitCode());
            }
        }
        return newDAGList;
    }

}
