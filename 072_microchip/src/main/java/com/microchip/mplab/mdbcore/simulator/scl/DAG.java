package com.microchip.mplab.mdbcore.simulator.scl;

/**
 * The purpose of this DAG class is to represent Tree objects using Directed
 * Acyclic Graphs (DAGs). Simplification has been kept as primary focus for
 * this class.
 *
 */
public class DAG {

    /**
     * Shared tables set by init; constructDAG needs all of them, so init must run first.
     */
    protected static SCLMessageHandler messageHandler = null;
    protected static SCLDataStore sclDataStore = null;

    protected static SymbolTable symbolTableIdentifier = null;
    protected static SymbolTable symbolTableLiteral = null;

    protected static TypeTable typeTable = null;

    protected boolean emitted;

    protected Tree.TreeOperator opCode;
    protected int opSize;
    protected int count;

    /**
     * A node holds up to three symbol operands and two kids; the arrays are fixed at these
     * lengths, so indexes above 2 and 1 throw.
     */
    protected Symbol[] symbols = {null, null, null};

    protected DAG[] kids = {null, null};

    public DAG() {
        emitted = false;
        opCode = Tree.TreeOperator.ARGUMENT;
        opSize = 0;
        count = 0;
    }

    /**
     * This constructor leaves emitted false, opSize 0 and count 0 through the field defaults.
     */
    public DAG(Tree.TreeOperator opCode, DAG kid0, DAG kid1, Symbol symbol0) {
        this.opCode = opCode;
        kids[0] = kid0;
        kids[1] = kid1;
        symbols[0]  = symbol0;
    }

    public int getCount() {
        return count;
    }

    public boolean getEmitted() {
        return emitted;
    }

    public DAG getKid(int k) {
        return kids[k];
    }

    public Tree.TreeOperator getOpCode() {
        return opCode;
    }

    public int getOpSize() {
        return opSize;
    }

    public Symbol getSymbol(int s) {
        return symbols[s];
    }

    public void setCount(int c) {
        count = c;
    }

    public void setEmitted(boolean e) {
        emitted = e;
    }

    public void setKid(int k, DAG kid) {
        kids[k] = kid;
    }

    public void setOpCode(Tree.TreeOperator code) {
        opCode = code;
    }
    public void setOpSize(int size) {
        opSize = size;
    }

    public void setSymbol(int s, Symbol symbol) {
        symbols[s] = symbol;
    }

    public static void init(SCLDataStore dataStore) {
        sclDataStore = dataStore;

        symbolTableIdentifier = sclDataStore.getSymbolTableIdentifier();
        symbolTableLiteral = sclDataStore.getSymbolTableLiteral();

        typeTable = sclDataStore.getTypeTable();

        messageHandler = sclDataStore.getSCLMessageHandler();
    }

    /**
     * Builds a DAG for statement, caching it in the Tree so shared subtrees are built once. A
     * nonzero trueLabel or falseLabel is only valid for comparisons, and for RIGHT, which forwards
     * them; nodes that are statements in their own right are pushed onto the current forest.
     */
    public static DAG constructDAG(Tree statement, int trueLabel, int falseLabel) {

        DAG newDAG = null;

        DAG leftDAG = null;
        DAG rightDAG = null;
        DAG tempDAG = null;

        // If we have been called with a null reference, return null.
        if (statement == null) {
            return null;
        }

        // If there is already a DAG for this statement, we are done.
        DAG statementDAG = statement.getDAG();
        // Returning the cached DAG is what keeps shared subexpressions as one node, giving a DAG
        // rather than a tree.
        if (statementDAG != null) {
            return statementDAG;
        }

        Symbol currentProcess = sclDataStore.getCurrentProcess();
        ProcessDescriptor currentProcessDescriptor = currentProcess.getValue().getProcessDescriptor();

        // Determine the statement operator size.
        Type statementType = statement.getType();
        int opSize = 0;
        if (statementType != null) {
            opSize = statementType.getSize();
            // An array yields an address, so it takes the size of the void type rather than the
            // size of the whole array.
            if (statementType.isArray()) {
                opSize = typeTable.getType("<void>").getSize();
            }
        }

        Tree.TreeOperator statementOperator = statement.getOperator();
        Symbol statementSymbol = statement.getSymbol();

        Tree statementKid0 = statement.getKid(0);
        Tree statementKid1 = statement.getKid(1);

        // A switch statement to perform creation of DAG based upon the operator.
        switch (statementOperator) {

            case EQUALITY:
            case INEQUALITY:

            case GREATER_THAN_OR_EQUAL:
            case GREATER:

            case LESS_THAN:
            case LESS_THAN_OR_EQUAL:
                if (statement.getSymbol() != null) {
                    messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
                }
                // A comparison needs exactly one target label; both zero is reported and yields a
                // null DAG.
                if (trueLabel == 0 && falseLabel == 0) {
                    messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
                    break;
                }
                // Pick which label to jump to based on which label parameter is not zero.
                int label;
                // With only a false label the operator is inverted, so the jump is taken when the
                // original test fails; for example a < b jumping to falseLabel becomes a >= b.
                if (trueLabel != 0) {
                    label = trueLabel;
                } else {
                    label = falseLabel;
                    switch (statementOperator) {
                        case EQUALITY:              statementOperator = Tree.TreeOperator.INEQUALITY; break;    // == => !=

                        case INEQUALITY:            statementOperator = Tree.TreeOperator.EQUALITY; break;      // != => ==

                        case GREATER_THAN_OR_EQUAL: statementOperator = Tree.TreeOperator.LESS_THAN; break;     // >= => <

                        case GREATER:               statementOperator = Tree.TreeOperator.LESS_THAN_OR_EQUAL; break;  // >  => <=

                        case LESS_THAN:             statementOperator = Tree.TreeOperator.GREATER_THAN_OR_EQUAL; break;  // <  => >=

                        case LESS_THAN_OR_EQUAL:    statementOperator = Tree.TreeOperator.GREATER; break;            // <= => >

                        default:
                    }
                }

                // Construct the left and right side DAGs of the current Tree.
                leftDAG = constructDAG(statementKid0, 0, 0);
                rightDAG = constructDAG(statementKid1, 0, 0);

                // Retrieve or create the jump label symbol.
                Symbol labelSymbol = currentProcessDescriptor.retrieveLabel(label);
                // Labels are made on first reference, so a forward jump gets its symbol before the
                // label is placed.
                if (labelSymbol == null) {
                    labelSymbol = currentProcessDescriptor.addLabel(label);
                }

                // Create the current DAG jump statement.
                tempDAG = new DAG();
                tempDAG.setOpCode(statementOperator);
                // Depends on the left operand existing; a comparison with no left kid would throw
                // here.
                tempDAG.setOpSize(leftDAG.getOpSize());  // Size is passed up from left side.

                tempDAG.setKid(0, leftDAG);
                tempDAG.setKid(1, rightDAG);

                tempDAG.setSymbol(0, labelSymbol);

                // Add this DAG to the current forest.
                DAGForest.addToCurrentForest(tempDAG);
                break;

            case ADDITION:
            case DIVISION:
            case MULTIPLICATION:
            case SUBTRACTION:
                if (trueLabel != 0 || falseLabel != 0) {
                    messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
                    break;
                }

                // Construct the left and right side DAGs of the current Tree.
                leftDAG = constructDAG(statementKid0, 0, 0);
                rightDAG = constructDAG(statementKid1, 0, 0);

                // Create the current DAG statement.
                newDAG = new DAG();
                newDAG.setOpCode(statementOperator);
                newDAG.setOpSize(opSize);

                newDAG.setKid(0, leftDAG);
                newDAG.setKid(1, rightDAG);

                newDAG.setSymbol(0, statementSymbol);
                break;

            case CONVERT_PHYSICAL:
                if (trueLabel != 0 || falseLabel != 0) {
                    messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
                    break;
                }

                // Construct the left side DAG of the current Tree.
                leftDAG = constructDAG(statementKid0, 0, 0);

                // Create the current DAG statement.
                newDAG = new DAG();
                newDAG.setOpCode(statementOperator);
                newDAG.setOpSize(opSize);

                newDAG.setKid(0, leftDAG);

                newDAG.setSymbol(0, statementSymbol);
                break;

            case BITWISE_COMPLIMENT:
            case NEGATE:
                if (trueLabel != 0 || falseLabel != 0) {
                    messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
                    break;
                }

                // Construct the left side DAG of the current Tree.
                leftDAG = constructDAG(statementKid0, 0, 0);

                // Create the current DAG statement.
                newDAG = new DAG();
                newDAG.setOpCode(statementOperator);
                newDAG.setOpSize(opSize);

                newDAG.setKid(0, leftDAG);

                newDAG.setSymbol(0, statementSymbol);
                break;


            case ASSIGNMENT:
                if (trueLabel != 0 || falseLabel != 0) {
                    messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
                    break;
                }

                // Construct the left and right side DAGs of the current Tree.
                leftDAG = constructDAG(statementKid0, 0, 0);
                rightDAG = constructDAG(statementKid1, 0, 0);

                // Symbolize the size of the second argument.
                int kid1Size = statement.getKid(1).getType().getSize();
                int kid1Align = statement.getKid(1).getType().getAlign();

                Symbol symbol0 = symbolTableLiteral.retrieveSymbol(Integer.toString(kid1Size));
                if (symbol0 == null) {
                    symbol0 = Symbol.createNewIntLiteral(kid1Size);
                }

                Symbol symbol1 = symbolTableLiteral.retrieveSymbol(Integer.toString(kid1Align));
                if (symbol1 == null) {
                    symbol1 = Symbol.createNewIntLiteral(kid1Align);
                }

                // Create the current DAG assignment statement.
                tempDAG = new DAG();
                tempDAG.setOpCode(statementOperator);
                tempDAG.setOpSize(leftDAG.getOpSize());  // Size is passed up from left side.

                tempDAG.setKid(0, leftDAG);
                tempDAG.setKid(1, rightDAG);

                tempDAG.setSymbol(0, symbol0);
                tempDAG.setSymbol(1, symbol1);

                // Add this DAG to the current forest.
                DAGForest.addToCurrentForest(tempDAG);

                newDAG = constructDAG(statementKid1, 0, 0);
                break;

            case ARGUMENT:
                if (trueLabel != 0 || falseLabel != 0) {
                    messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
                    break;
                }

                // Construct the left side DAG of the current Tree.
                leftDAG = constructDAG(statementKid0, 0, 0);

                // Symbolize the size
                int size = statement.getType().getSize();
                int align = statement.getType().getAlign();

                symbol0 = symbolTableLiteral.retrieveSymbol(Integer.toString(size));
                if (symbol0 == null) {
                    symbol0 = Symbol.createNewIntLiteral(size);
                }

                symbol1 = symbolTableLiteral.retrieveSymbol(Integer.toString(align));
                if (symbol1 == null) {
                    symbol1 = Symbol.createNewIntLiteral(align);
                }

                tempDAG = new DAG();
                tempDAG.setOpCode(statementOperator);
                tempDAG.setOpSize(leftDAG.getOpSize());  // Size is passed up from left side.

                tempDAG.setKid(0, leftDAG);

                tempDAG.setSymbol(0, symbol0);
                tempDAG.setSymbol(1, symbol1);

                // Add this DAG to the current forest.
                DAGForest.addToCurrentForest(tempDAG);

                // The second kid is built only for its side effects on the forest; its result is
                // discarded.
                constructDAG(statementKid1, 0, 0);
                break;

            case ADDRESS_GLOBAL:
                if (trueLabel != 0 || falseLabel != 0) {
                    messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
                    break;
                }

                newDAG = new DAG();
                newDAG.setOpCode(statementOperator);
                // An address always has the size of the void type, whatever symbol it names.
                newDAG.setOpSize(typeTable.getType("<void>").getSize());

                newDAG.setSymbol(0, statementSymbol);
                break;

            // No label check here; labels passed in are ignored. The index symbol is wrapped as an
            // ADDRESS_GLOBAL right child with no size set.
            case ELEMENT:
                // Construct the left side DAG of the current Tree.
                leftDAG = constructDAG(statementKid0, 0, 0);

                // Build the Symbol for kid 1 which is the ELEMENT symbol(s)
                rightDAG = new DAG();
                rightDAG.setOpCode(Tree.TreeOperator.ADDRESS_GLOBAL);

                // Create the right child as an ADDRESS_GLOBAL with symbol attribute
                rightDAG.setSymbol(0, statementSymbol);

                // Create the current DAG element statement.
                newDAG = new DAG();
                newDAG.setOpCode(statementOperator);

                newDAG.setKid(0, leftDAG);
                newDAG.setKid(1, rightDAG);

                break;

            case RIGHT:
                // Allow sequence points with the pattern (INDIRECT=>STAR, I => ASSIGNMENT)
                // or (ELEMENT, I => ASSIGNMENT(ELEMENT)) to be constructed.

                if ((statementKid0 != null && statementKid1 != null) && (
                        (statementKid1.getOperator() == Tree.TreeOperator.ASSIGNMENT)
                            &&
                        (
                            ((statementKid0.getOperator() == Tree.TreeOperator.INDIRECT)
                                &&
                                (statementKid0.getKid(0) == statementKid1.getKid(0))
                            )
                            ||
                            ((statementKid0.getOperator() == Tree.TreeOperator.ELEMENT)
                                &&
                                statementKid0 == statementKid1.getKid(0)
                            )
                        )
                    )) {

                    if (trueLabel != 0 || falseLabel != 0) {
                        messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
                        break;
                    }

                    // Now we actually have a sequence point here. Only the left-hand side can be IND_STAR or ELEMENT.
                    // So, we have to construct the statement in a condition-dependent manner.
                    if (statementKid0.getOperator() == Tree.TreeOperator.INDIRECT) {
                        newDAG = constructDAG(statementKid0, 0, 0);
                        // Add this DAG to the current forest.
                        DAGForest.addToCurrentForest(newDAG);
                        constructDAG(statementKid1, 0, 0);
                    } else {
                        // We have to walk down one more level to evaluate the pointer/index for an addressof/element.
                        if (statementKid0.getKid(0).getOperator() == Tree.TreeOperator.INDIRECT) {
                            // Not expected
                            messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
                        }
                        // For an element, its base is pushed first so that it is evaluated before
                        // the assignment changes it.
                        tempDAG = constructDAG(statementKid0.getKid(0), 0, 0);
                        // Add this DAG to the current forest.
                        DAGForest.addToCurrentForest(tempDAG);

                        newDAG = constructDAG(statementKid0, 0, 0);
                        constructDAG(statementKid1, 0, 0);
                    }

                // All other RIGHT statements are independent, but if they are in a series, pass only the
                // right-if-exists statement for labels.
                } else if (statementKid1 != null) {
                    constructDAG(statementKid0, 0, 0);
                    newDAG = constructDAG(statementKid1, trueLabel, falseLabel);
                } else {
                    newDAG = constructDAG(statementKid0, trueLabel, falseLabel);
                }
                break;

            case CALL:
                if (trueLabel != 0 || falseLabel != 0) {
                    messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
                    break;
                }

                // Construct the left and right side DAGs of the current Tree.
                leftDAG = constructDAG(statementKid0, 0, 0);
                rightDAG = constructDAG(statementKid1, 0, 0);

                // Create the current DAG statement.
                newDAG = new DAG();
                newDAG.setOpCode(statementOperator);

                newDAG.setKid(0, leftDAG);
                newDAG.setKid(1, rightDAG);

                // Create a temporary for the CALL return value when applicable.
                if (statementKid0.getType().isPointer() && statementKid0.getType().getOperand().isSubProgram()) {
                    // Only a non-void return type gets a temporary.
                    Type returnType = statementKid0.getType().getOperand().getOperand();
                    if (returnType != typeTable.getType("<void>")) {
                        newDAG.setSymbol(0, Symbol.createNewTemporary(Symbol.ObjectStorageClass.VARIABLE, returnType));
                    }
                } else {
                    messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
                    break;
                }

                // Add this DAG to the current forest.
                DAGForest.addToCurrentForest(newDAG);
                break;

            case INDIRECT:
                if (trueLabel != 0 || falseLabel != 0) {
                    messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
                    break;
                }

                // Construct the left side DAG of the current Tree.
                leftDAG = constructDAG(statementKid0, 0, 0);

                // Create the current DAG statement.
                newDAG = new DAG();
                newDAG.setOpCode(statementOperator);
                newDAG.setOpSize(opSize);

                newDAG.setKid(0, leftDAG);

                newDAG.setSymbol(0, statementSymbol);
                break;

            default:
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
                break;
        }

        // Set the new DAG construct back into the Tree.
        statement.setDAG(newDAG);

        return newDAG;
    }

    // Emits each node bottom-up, recursively; nodes already emitted are skipped.
    public DAGList emitCode() {

        DAGList kidsDAGList = null;
        DAGList newDAGList = null;

        if (!emitted) {

            // Set before visiting kids so a node reached again during this walk is not emitted
            // twice.
            emitted = true;

            newDAGList = new DAGList();

            // Emit code for each existing kid first.
            for (int k = 0; k < 2; k++) {
                if (kids[k] != null) {
                    kidsDAGList = kids[k].emitCode();
                    if (kidsDAGList != null) {
                        newDAGList.addAll(kidsDAGList);
                    }
                }
            }

            // Include primary node for post-order.
            newDAGList.add(this);
        }

        return newDAGList;
    }

    /**
     * Prints this node indented five spaces per level, then its kids one level deeper; symbols
     * print only as a contiguous prefix starting at index 0.
     */
    public void dump(int currentLevel) {

        StringBuilder string = new StringBuilder();

        for (int cl = 0; cl < currentLevel; cl++) {
            string.append("     ");
        }
        string.append(opCode.toString() + "(");
        if (symbols[0] != null) {
            string.append(symbols[0].getName());
            if (symbols[1] != null) {
                string.append("," + symbols[1].getName());
                if (symbols[2] != null) {
                    string.append("," + symbols[2].getName());
                }
            }
        }
        string.append(")");

        messageHandler.message(string.toString());

        if (kids[0] != null) {
            kids[0].dump(currentLevel + 1);
        }
        if (kids[1] != null) {
            kids[1].dump(currentLevel + 1);
        }
    }

}
