/*
 * Builds and rewrites the expression trees of the SCL language, where each node holds an operator,
 * a type, optional symbol, record element and DAG links, and two kid slots. A variable read is an
 * INDIRECT node over an ADDRESS_GLOBAL leaf; getLValue and getRValue move between the two forms,
 * and the factory methods strip and re-add that wrapper as they type-check operands through
 * Type.validateAssignment and cast. Assignment trees are handed to DAG.constructDAG, while
 * condition trees are walked to collect signal sensitivity lists and program-counter trigger
 * values. The static fields filled by init are shared by every tree and must be set before any
 * method that reports errors or reads the data store.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

import java.util.ArrayList;

/**
 * A binary expression node; unary operators use kid 0 only and leave kid 1 null, and leaves such
 * as ADDRESS_GLOBAL have no kids.
 */
public class Tree {

    /**
     * Node kinds; the six relational operators are the only ones isConditional accepts.
     */
    public enum TreeOperator {
        ARGUMENT,
        ASSIGNMENT,
        INDIRECT,        // Type:referent (lvalue for local/global operand as kid[0])
        CONVERT_PHYSICAL,
        NEGATE,
        CALL,
        ADDRESS_GLOBAL, // Symbol(signal or variable)
        PIN,
        ADDITION,
        SUBTRACTION,
        BITWISE_COMPLIMENT,
        DIVISION,
        MULTIPLICATION,
        EQUALITY,
        GREATER_THAN_OR_EQUAL,
        GREATER,
        LESS_THAN_OR_EQUAL,
        LESS_THAN,
        INEQUALITY,
        JUMP,
        LABEL,
        RIGHT,
        ELEMENT,
        SIGNAL;

        /**
         * True only for the six comparison operators, so ADDITION or ASSIGNMENT give false;
         * isCondition and relationComparison rely on this to tell a comparison from a plain
         * expression.
         */
        public boolean isConditional() {
            return this == TreeOperator.EQUALITY ||
                   this == TreeOperator.GREATER_THAN_OR_EQUAL ||
                   this == TreeOperator.GREATER ||
                   this == TreeOperator.LESS_THAN_OR_EQUAL ||
                   this == TreeOperator.LESS_THAN ||
                   this == TreeOperator.INEQUALITY;
        }
    }
    
    // the following fields are instance variables (recursively referenced)
    protected DAG dag = null;
    /**
     * The two-argument and Symbol constructors write into this array without allocating one, so
     * they depend on this initializer; index 0 is the left or only operand, index 1 the right, and
     * any other index throws ArrayIndexOutOfBoundsException.
     */
    protected Tree[] kids = {null, null};
    protected TreeOperator operator = null;
    protected Type type = null;
    /**
     * For ADDRESS_GLOBAL the referenced symbol; arithmetic and conversion nodes get a temporary
     * symbol that names their result.
     */
    protected Symbol symbol = null;
    /**
     * Set only by makeRecordElementTree on ELEMENT nodes; copy and makePointerTree do not carry it
     * into the new node.
     */
    protected RecordElement element = null;

    // the following fields are static members shared by all trees, set by init
    protected static SCLDataStore sclDataStore = null;
    /**
     * All static fields stay null until init runs, so an error report before then throws
     * NullPointerException.
     */
    protected static SCLMessageHandler messageHandler = null;
    protected static SymbolTable symbolTableLiteral = null;
    /**
     * Read by createSimplifiedTree to form the names of its temporary symbols.
     */
    protected static int tempSymbolNum = 0;
    protected static TypeTable typeTable = null;

    /**
     * Produces a blank node with every field null and both kids null, to be filled through the
     * setters.
     */
    public Tree() {
        this.kids = new Tree[2];
        this.kids[0] = null;
        this.kids[1] = null;
    }

    /**
     * Stores the given kids directly into the field-initialized array; the symbol, element and DAG
     * stay null.
     */
    public Tree(TreeOperator operator, Type type, Tree left, Tree right) {
        this.operator = operator;
        this.type = type;
        this.kids[0] = left;
        this.kids[1] = right;
    }

    /**
     * A null symbol and an ALIAS symbol both leave a blank node. An ENUM symbol becomes a bare
     * ADDRESS_GLOBAL leaf. A pin-typed signal takes over the top node of its literal tree. Any
     * other symbol becomes ADDRESS_GLOBAL, then is wrapped in INDIRECT when it is a scalar that is
     * neither constant nor type definition.
     */
    public Tree(Symbol s) {
        if (s != null) {
            Symbol.ObjectStorageClass objectStorageClass = s.getObjectStorageClass();

            if (objectStorageClass == Symbol.ObjectStorageClass.ENUM) {
                operator = TreeOperator.ADDRESS_GLOBAL;
                type = s.getType();
                symbol = s;

            } else if (objectStorageClass != Symbol.ObjectStorageClass.ALIAS) {
                // Needs init to have run, as the pin type is fetched from the data store and
                // compared by reference.
                if (objectStorageClass == Symbol.ObjectStorageClass.SIGNAL
                    && s.getType() == sclDataStore.getTypeTable().getType("pin")) {
                    /*===================================================================
                    /* If the symbol is a signal, its internal representation has changed
                     *===================================================================
                     */
                    Tree tempTree = s.getValue().getLiteralTree();
                    // When the signal has no literal tree the node stays blank, with every field
                    // null.
                    if (tempTree != null) {
                        this.dag = tempTree.dag;
                        this.operator = tempTree.operator;
                        this.symbol = tempTree.symbol;
                        this.type = tempTree.type;
                        // The kids are shared with the literal tree rather than deep-copied, so
                        // changes below either node show in both.
                        this.kids[0] = tempTree.kids[0];
                        this.kids[1] = tempTree.kids[1];
                    }
                } else {
                    /*======================================
                     * The normal case
                     *======================================
                     */
                    operator = TreeOperator.ADDRESS_GLOBAL;
                    type = s.getType();
                    symbol = s;
                    /*============================================
                     * Don't do this if we want to use a simple address!
                     * (e.g. constant parameters and variables with constant values)
                     *============================================
                     */
                    if (s.getObjectStorageClass() != Symbol.ObjectStorageClass.CONSTANT &&
                            s.getObjectStorageClass() != Symbol.ObjectStorageClass.TYPE_DEF &&
                            !type.isArray() && !type.isRecord() && !type.isSubProgram() &&
                            !type.isEnum() && !type.isPointer() && !type.isFile()) {
                        // The copy is taken while this node is still the ADDRESS_GLOBAL leaf, so
                        // kid 0 keeps the symbol and type; this node then turns into the INDIRECT
                        // read. For an integer variable x the result is INDIRECT of x's type over
                        // ADDRESS_GLOBAL(x), with the symbol kept on both nodes.
                        kids[0] = Tree.copy(this);
                        operator = TreeOperator.INDIRECT; // kids[1] = null
		    }
		}
	    }
	}
    }

    /**
     * Must run before trees are built, because the constructors and factories read these cached
     * objects.
     */
    public static void init(SCLDataStore dataStore) {
        sclDataStore = dataStore;
        messageHandler = sclDataStore.getSCLMessageHandler();
        symbolTableLiteral = sclDataStore.getSymbolTableLiteral();
        typeTable = sclDataStore.getTypeTable();
    }

    public DAG getDAG() { return this.dag; }

    public RecordElement getElement() { return this.element; }

    /**
     * k must be 0 or 1.
     */
    public Tree getKid(int k) { return this.kids[k]; }

    public TreeOperator getOperator() { return this.operator; }

    public Symbol getSymbol() { return this.symbol; }

    public Type getType() { return this.type; }

    public void setDAG(DAG dag) { this.dag = dag; }

    public void setElement(RecordElement element) { this.element = element; }

    public void setKid(int k, Tree kid) { this.kids[k] = kid; }

    public void setOperator(TreeOperator operator) { this.operator = operator; }

    public void setSymbol(Symbol symbol) { this.symbol = symbol; }

    public void setType(Type type) { this.type = type; }

    // getLValue assumes that this tree is a variable reference (AddressGlobal or Indirect)
    public Tree getLValue() {
        // An INDIRECT read yields its ADDRESS_GLOBAL kid and an ADDRESS_GLOBAL node yields itself;
        // any other operator reports SCL004 but still returns this node, so callers go on with the
        // original tree.
        if (this.operator == TreeOperator.INDIRECT) {
            return this.kids[0]; // lvalue is the kid of indirect
        } else if (this.operator != TreeOperator.ADDRESS_GLOBAL) {
            messageHandler.error(SCLMessageHandler.SCLErrorType.SCL004_UNDEFINED_LVAL);
        }

        return this;
    }

    // getRValue takes this (which is a variable reference -- AddressGlobal)
    public Tree getRValue() {
        // Only ADDRESS_GLOBAL can be read: it is wrapped in INDIRECT whose type is the
        // dereferenced type. Other operators report SCL004 and return null, which callers such as
        // makeRecordElementTree and the arithmetic factories pass on as their operand.
        Tree rValue = null;

        if (this.operator == TreeOperator.ADDRESS_GLOBAL) {
            rValue = new Tree(TreeOperator.INDIRECT, this.type.dereference(), this, null );
        } else {
            messageHandler.error(SCLMessageHandler.SCLErrorType.SCL004_UNDEFINED_LVAL);
        }

        return rValue;
    }

    public boolean isSignal() {
        /*================================================================
         * This determines if we are rooted in a signal -- and if so, must
         * return true -- it is not responsible for determining if the
         * current location in the tree is that reference!
         *================================================================
         */
        boolean isSignal = false; // assumed not
        // Starts from the node itself and strips one INDIRECT level, so a read of a signal is
        // judged by the signal's address leaf.
        Tree localTree = this;

        if (this.operator == TreeOperator.INDIRECT) {
            localTree = getLValue();
        }

        switch (localTree.getOperator()) {
            case ADDITION:{
                // Only the left operand decides, so a signal address plus an offset still counts
                // as rooted in a signal.
                isSignal = localTree.getKid(0).isSignal();  // must be the left
            }
            break;

            case ADDRESS_GLOBAL: {
                // Requires a non-null symbol on every ADDRESS_GLOBAL node reached.
                isSignal = (localTree.getSymbol().getObjectStorageClass() == Symbol.ObjectStorageClass.SIGNAL);
            }
            break;

            case ELEMENT: {
                // Steps to the record prefix, dropping one INDIRECT read, so for ELEMENT over
                // INDIRECT over ADDRESS_GLOBAL(s) the answer comes from s's storage class.
                localTree = localTree.getKid(0);
                if (localTree.getOperator() == Tree.TreeOperator.INDIRECT) {
                    localTree = localTree.getKid(0);
                }

                isSignal = localTree.isSignal();
            }
            break;

            // A PIN node counts as a signal without looking at its kids.
            case PIN:
                isSignal = true;
                break;

            // Any other operator, comparisons included, gives false here; constructSensitivityList
            // then descends into the kids.
            default:
                break;
        }

        return isSignal;
    }

    /**
     * Gives back the input tree unchanged for every accepted pair except physical to physical,
     * which gains a CONVERT_PHYSICAL node. A function type is compared by its operand, so a call
     * returning an integer cast to another integral type comes back as the same call tree.
     */
    public static Tree cast(Tree fromTree, Type toType) {
        Type fromType = fromTree.type;

        if (fromType.isFunction()) {
            fromType = fromType.getOperand();
        }

        if (fromType == toType) {
            return fromTree;
        }

        if (fromType.isIntegral() && toType.isIntegral()) {
            return fromTree;
        }
        if (fromType.isEnum() && toType.isIntegral()) {
            return fromTree;
        }

        if (fromType.isArray() && toType.isArray()) {
            return fromTree;
        }
        // Any source is accepted for a pin target without a conversion node.
        if (toType == sclDataStore.getTypeTable().getType("pin")) {
            return fromTree;
        }

        if (fromType.isPhysical() && toType.isPhysical()) {
            // The conversion node gets a temporary symbol through createSimplifiedTree, as
            // CONVERT_PHYSICAL is one of its arithmetic cases.
            return createSimplifiedTree(TreeOperator.CONVERT_PHYSICAL, toType, fromTree, null);
        }

        // should never happen
        messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
        // After SCL017 the unconverted tree is returned so the caller can keep building.
        return fromTree;
    }

    /**
     * Fills a blank node through the setters; arithmetic and conversion operators also get a new
     * VARIABLE temporary, while comparison nodes built by relationComparison get no symbol.
     * createArithmeticTree differs in using Symbol.createNewTemporary and passing divisions
     * through foldDivide.
     */
    public static Tree createSimplifiedTree(
         TreeOperator newOperator, Type newType, Tree kid0, Tree kid1) {
        Tree retTree = new Tree();

        retTree.setOperator(newOperator);
        retTree.setType(newType);
        retTree.setKid(0,kid0);
        retTree.setKid(1,kid1);

        if (newOperator == TreeOperator.DIVISION) {
        }

        switch (newOperator) {
            case ADDITION: // fall through!
            case SUBTRACTION:
            case MULTIPLICATION:
            case DIVISION:
            case BITWISE_COMPLIMENT: // unary -- fall through without kid[1]
            case CONVERT_PHYSICAL: {
                Symbol tempSymbol = new Symbol();
                tempSymbol.setType(newType);
                tempSymbol.setSignature(Symbol.Signature.SYMBOL);
                // The name comes from the current counter value, so a value of 3 gives
                // "tempSymbol3".
                tempSymbol.setName(String.format("tempSymbol%d", tempSymbolNum));
                tempSymbol.setObjectStorageClass(Symbol.ObjectStorageClass.VARIABLE);
                retTree.setSymbol(tempSymbol);
            }
            break;

            default:
                break;
        }

        return retTree;
    }

    /**
     * Kid 0 holds this argument and kid 1 the argument tree passed in, so repeated calls chain
     * arguments through kid 1 into a list.
     */
    public static Tree createNewArgumentTree(Type targetType, Tree argument, Tree argumentTree) {
        Tree newArgumentTree = new Tree();
        newArgumentTree.operator = TreeOperator.ARGUMENT;
        newArgumentTree.type = targetType;
        newArgumentTree.kids[0] = argument;
        newArgumentTree.kids[1] = argumentTree;
        return newArgumentTree;
    }

    /**
     * A record procedure type reports SCL017 and yields null. With arguments, a RIGHT node carries
     * the argument list in kid 0 and the procedure in kid 1, and the CALL node sits above it;
     * without arguments the CALL node sits directly above the procedure tree.
     */
    public static Tree createCallTree(Tree procedureTree, Type procedureType, Tree argumentTree) {
        Tree callTree = null;

        if (procedureType.isRecord()) {
            messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
        } else {
            Tree preliminaryTree = procedureTree;

            if (argumentTree != null) {
                preliminaryTree = new Tree();
                preliminaryTree.setOperator(TreeOperator.RIGHT);
                preliminaryTree.setType(procedureTree.getType());
                preliminaryTree.setKid(0, argumentTree);
                preliminaryTree.setKid(1, procedureTree);
            }

            Type returnType = procedureType;

            // An enum procedure type is replaced by its operand as the call's result type.
            if (returnType.isEnum()) {
                returnType = returnType.getOperand();
            }

            callTree = new Tree();

            callTree.setOperator(TreeOperator.CALL);
            callTree.setType(returnType);
            callTree.setKid(0, preliminaryTree);
            // The call takes kid 0's symbol, which is the procedure's symbol only when there are
            // no arguments, since the RIGHT node is given none.
            callTree.setSymbol(preliminaryTree.getSymbol());
        }

        return callTree;
    }

    /**
     * Builds a bare ADDRESS_GLOBAL leaf, without the INDIRECT wrapper the Symbol constructor might
     * add.
     */
    public static Tree makePinLiteralTree(Symbol pinSymbol) {
        Tree pinTree = new Tree();

        pinTree.operator = TreeOperator.ADDRESS_GLOBAL;
        pinTree.type = pinSymbol.getType();
        pinTree.symbol = pinSymbol;

        return pinTree;
    }

    /**
     * Deep-copies the kid structure recursively, while the DAG, symbol and type objects are shared
     * by reference and the element is not carried over; null gives null.
     */
    public static Tree copy(Tree otherTree) {
        Tree newTree = null;

        if (otherTree != null) {
            newTree = new Tree();

            newTree.dag = otherTree.dag;
            newTree.operator = otherTree.operator;
            newTree.symbol = otherTree.symbol;
            newTree.type = otherTree.type;
            newTree.kids[0] = copy(otherTree.kids[0]);
            newTree.kids[1] = copy(otherTree.kids[1]);
        }

        return newTree;
    }

    /**
     * Only a subprogram-typed tree is changed: a copy of its top node gets a new pointer type with
     * the fixed name, size and alignment shown; any other tree, and null, come back unchanged.
     */
    public static Tree makePointerTree(Tree seedTree) {
        Tree pointerTree = seedTree;

        if (seedTree != null && seedTree.type.isSubProgram()) {
            Type pointerType = new Type();

            pointerType.setOperator(Type.Operator.POINTER);
            pointerType.setOperand(seedTree.type);
            pointerType.setName("T*");
            pointerType.setSize(16);
            pointerType.setAlign(2);
            // The pointer type's symbol is looked up by the same name in the identifier table.
            pointerType.setSymbol(sclDataStore.getSymbolTableIdentifier().retrieveSymbol("T*"));

            // Each call registers another pointer type, so repeated calls add one entry per call.
            typeTable.addType(pointerType);

            pointerTree = new Tree();

            pointerTree.operator = seedTree.operator;
            pointerTree.type = pointerType;
            pointerTree.kids[0] = seedTree.kids[0];
            pointerTree.kids[1] = seedTree.kids[1];
            pointerTree.dag = seedTree.dag;
            pointerTree.symbol = seedTree.symbol;
        }

        return pointerTree;
    }

    /**
     * Looks up suffix in the prefix record's element list. An element off a byte boundary becomes
     * an ELEMENT node over a read of the prefix; a byte-aligned non-array element becomes a read
     * of the prefix; a byte-aligned array leaves the prefix as is; an unknown name reports SCL023
     * and yields null.
     */
    public static Tree makeRecordElementTree(Tree prefix, String suffix) {
        if (prefix == null || suffix == null) {
            messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
        }

        Type prefixType = prefix.getType();

        if (! prefixType.isRecord()) {
            messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
        }

        RecordElement recordElement = prefixType.getElementList().getElement(suffix);
        if(recordElement != null) {
            Type elementType = recordElement.getType();
            // Only the operand of this pointer type, the element type, is used below.
            prefixType= Type.makePointerType(elementType);

            // Any other LSB value marks an element that needs its own ELEMENT node, carrying the
            // element and a temporary symbol for it.
            if (recordElement.getLSB() != Integer.MAX_VALUE) { // MAX_VALUE means byte boundary
                prefix = new Tree(TreeOperator.ELEMENT, prefixType.getOperand(),
                    prefix.getRValue(), null);
                prefix.element = recordElement;
                prefix.symbol = Symbol.createTempRecordElementSymbol(recordElement);
            } else if (! elementType.isArray()) { // array type prefix is an lvalue
                prefix = prefix.getRValue();
            }
        } else { // bad record suffix name
            // The prefix name appears in the message only for a plain global reference, so rec
            // with suffix foo gives "rec.foo" and any other prefix gives "unknown.foo".
            String prefixString = "unknown";

            if (prefix.getOperator() == TreeOperator.ADDRESS_GLOBAL) {
                prefixString = prefix.getSymbol().getName();
            }

            messageHandler.error(SCLMessageHandler.SCLErrorType.SCL023_NOT_ELEMENT,
                 prefixString + "." + suffix);
            prefix = null;
        }

        return prefix;
    }

    /**
     * Returns this node itself, so isCondition tests the root operator.
     */
    public Tree rightmostKid() {
        return this;
    }

    /**
     * A signal-rooted condition that is not the program counter yields a one-item list with a copy
     * of it; a signal-rooted PC yields null. Otherwise the kids are searched in order and their
     * lists joined, giving an empty list when none is found, and a non-signal leaf gives null.
     */
    public static ArrayList<Tree> constructSensitivityList(Tree condition) {
        ArrayList<Tree>sensitivityList = null;

        // A signal subtree is taken whole and not searched further. For sigA == 5 the EQUALITY
        // root is not a signal, kid 0 gives [sigA] and the literal kid gives null, so the result
        // is [sigA].
        if(condition.isSignal()) { // do simple comparison if at top of list
            if(!condition.isPC()) {
                sensitivityList = Tree.allocateTreeList(sensitivityList);
                sensitivityList.add(Tree.copy(condition));
            }
        } else if(condition.hasKids()) {
            sensitivityList = Tree.allocateTreeList(sensitivityList);

            // Both kid slots are visited, left first, so list order follows the tree from left to
            // right.
            for(int k = 0; k < 2; k++) {
                if(condition.kids[k] != null) {
                    ArrayList<Tree> subList = Tree.constructSensitivityList(condition.kids[k]);

                    if(subList != null) {
                        sensitivityList.addAll(subList);
                    }
                }
            }
        }

        return sensitivityList;
    }

    /**
     * For A == B with one side the program counter, the other side is copied into the list; if
     * neither side is, both kids are searched and their results joined. Any other operator yields
     * null, reporting SCL028 when the node or a direct kid is the program counter.
     */
    public static ArrayList<Tree> constructPCTriggerList(Tree condition) {
        ArrayList<Tree> pcTriggerList = null;

        if(condition.operator  == TreeOperator.EQUALITY) { // do simple comparison
            /*============================================================
             * this is the case where condition is "A == B"
             *============================================================
             */
            if(condition.kids[0].isPC()) {
                // EQUALITY nodes are expected to have both kids, as kid 0 and kid 1 are tested
                // without a null check.
                pcTriggerList = Tree.allocateTreeList(pcTriggerList);
                pcTriggerList.add(Tree.copy(condition.kids[1]));
            } else if(condition.kids[1].isPC()) {
                pcTriggerList = Tree.allocateTreeList(pcTriggerList);
                pcTriggerList.add(Tree.copy(condition.kids[0]));
            } else { // more detail - parse deeper
                // Nested equalities are searched only through EQUALITY nodes; other operators
                // below report a misplaced program counter instead of being searched.
                ArrayList<Tree>tempList = null;

                tempList = constructPCTriggerList(condition.kids[0]);

                if(tempList != null) {
                    pcTriggerList = Tree.allocateTreeList(pcTriggerList);
                    pcTriggerList.addAll(tempList);
                }

                tempList = constructPCTriggerList(condition.kids[1]);

                if(tempList != null) {
                    pcTriggerList = Tree.allocateTreeList(pcTriggerList);
                    pcTriggerList.addAll(tempList);
                }
            }
        } else { // anything else then we're not in PC range
            // This branch does not recurse, so a program counter deeper than one level under a
            // non-equality goes unreported.
            if(condition.isPC()) {
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL028_PC_NOT_IN_RELATION);
            }

            if(condition.kids[0] != null && condition.kids[0].isPC()) {
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL028_PC_NOT_IN_RELATION);
            }

            if(condition.kids[1] != null && condition.kids[1].isPC()) {
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL028_PC_NOT_IN_RELATION);
            }
        }

        return pcTriggerList;
    }

    public boolean hasKids() {
        return this.kids[0] != null || this.kids[1] != null;
    }

    /**
     * Lets callers allocate only when something is added, so a null result means nothing was
     * collected.
     */
    protected static ArrayList<Tree> allocateTreeList(ArrayList<Tree> list) {
        if(list == null) {
            list = new ArrayList<Tree>();
        }

        return list;
    }

    /**
     * Strips one INDIRECT level and reads the program-counter flag from the ADDRESS_GLOBAL symbol;
     * any other operator gives false.
     */
    public boolean isPC() {
        boolean retVal = false; // assume not

        Tree thisTree = this;

        if(thisTree.operator == TreeOperator.INDIRECT) {
            thisTree = thisTree.getLValue();
        }

        if(thisTree.operator == TreeOperator.ADDRESS_GLOBAL) {
            retVal = thisTree.symbol.getIsPC();
        }

        return retVal;
    }

    /**
     * Only an ADDRESS_GLOBAL of universal integer type yields its symbol's value; everything else
     * gives 0, the same as a literal zero.
     */
    public long intValue() {
        long retVal = 0;

        if(this.operator == TreeOperator.ADDRESS_GLOBAL&&
                this.type.getOperator() == Type.Operator.UNIVINT) {
            retVal = this.symbol.getValue().getValueLong();
        }

        return retVal;
    }

    /**
     * this.symbol must be non-null, since its type is read before the operator test.
     */
    public boolean negatable() {
        Type symbolType = this.symbol.getType();

        // only a universal integer literal can be negated
        return (this.operator == TreeOperator.ADDRESS_GLOBAL &&
                symbolType != null && symbolType.getOperator() == Type.Operator.UNIVINT);
    }

    /**
     * Replaces the literal's symbol with a negated copy that is also added to the literal table;
     * the same node is returned, so every holder of it sees the new value. A null or non-negatable
     * input yields null.
     */
    public static Tree Negate(Tree unary) {
        Tree retTree = null;

        if(unary != null && unary.negatable()) {
            Symbol newSymbol = Symbol.createNegatedSymbol(unary.getSymbol());
            symbolTableLiteral.addSymbol(newSymbol);
            unary.setSymbol(newSymbol);

            retTree = unary;
        }

        return retTree;
    }

    /**
     * An enum or pin address, or an enum element, is wrapped in a BITWISE_COMPLIMENT node.
     * Anything else reports SCL019 and is returned unwrapped.
     */
    public static Tree Not(Tree primary) {
        boolean ok = false; // assume bad
        Tree retTree = primary;

        switch (retTree.operator) {
            case ADDRESS_GLOBAL:
                if (retTree.type != null) {
                    switch (retTree.type.getOperator()) {
                        case ENUM:
                            // The wrapper goes through createArithmeticTree, so it keeps the
                            // operand's type and receives a temporary symbol.
                            retTree = createArithmeticTree(TreeOperator.BITWISE_COMPLIMENT,
                                retTree.type, retTree, null);
                            ok = true;

                        break;
                        case PIN:
                            retTree = createArithmeticTree(TreeOperator.BITWISE_COMPLIMENT,
                                retTree.type, retTree, null);
                            ok = true;
                            break;

                        default:
                            break;
                    }
                }

                break;

            case ELEMENT:
                if (retTree.type != null) {
                    switch (retTree.type.getOperator()) {
                        case ENUM:
                            retTree = createArithmeticTree(TreeOperator.BITWISE_COMPLIMENT,
                                retTree.type, retTree, null);
                            ok = true;

                            break;

                        default:
                            break;

                    }
                }

                break;

            default:
                break;
        }

        if (! ok) {
            messageHandler.error(SCLMessageHandler.SCLErrorType.SCL019_INVALID_ASSIGNMENT_TYPE);
        }

        return retTree;
    }

    /**
     * Builds a bare ADDRESS_GLOBAL leaf for the symbol with its type, without the INDIRECT
     * wrapper.
     */
    public static Tree createSubtypeIndicationTree(Symbol symbol) {
        Tree retTree = new Tree();
        retTree.setSymbol(symbol);
        retTree.setOperator(TreeOperator.ADDRESS_GLOBAL);
        retTree.setType(symbol.getType());
        return retTree;
    }

    /**
     * An ADDRESS_GLOBAL node must carry a symbol here, as its storage class is read unchecked.
     */
    public boolean isTypeDef() {
        return this.operator == TreeOperator.ADDRESS_GLOBAL
               && this.symbol.getObjectStorageClass() == Symbol.ObjectStorageClass.TYPE_DEF;
    }

    /**
     * Validates the source against the target type, casts it, strips the target's read wrapper,
     * builds the ASSIGNMENT node and hands it to DAG.constructDAG. A mismatch reports SCL019 and
     * yields null without building a DAG.
     */
    protected static Tree constructAssignmentTree(Tree target, Tree source) {
        Tree assignmentTree = null;

        Type targetType = Type.validateAssignment(target.getType(), source); // source syntax checked

        if (targetType != null) {
            // adjust source to the target type
            source = Tree.cast(source, targetType);

            // ELEMENT targets and pin-typed targets are kept as built; other targets lose their
            // INDIRECT so kid 0 is the variable's address.
            if (target.getOperator() != TreeOperator.ELEMENT && target.getType() != typeTable.getType("pin")) {
                target = target.getLValue(); // strip rvalue conversion
            }

            assignmentTree = new Tree();
            assignmentTree.setOperator(TreeOperator.ASSIGNMENT);
            assignmentTree.setType(targetType);
            assignmentTree.setKid(0, target);
            assignmentTree.setKid(1, source);

            DAG.constructDAG(assignmentTree, 0, 0);

            if(sclDataStore.getCurrentForest().DAGCountThresholdMet()) {
                // allocate new forest if space remaining is lower than a threshold
                sclDataStore.getYaccUtil().moveCurrentForestToCurrentProcess();
            }
        } else { // expression type didn't match target
            messageHandler.error(SCLMessageHandler.SCLErrorType.SCL019_INVALID_ASSIGNMENT_TYPE);
        }

        return assignmentTree;
    }

    /**
     * True only for an ADDRESS_GLOBAL node whose symbol has a PHYSICAL type; a non-global node or
     * a missing symbol reports SCL009, any other type SCL007, and each false path reports exactly
     * one error.
     */
    public boolean isUnits() {
        if (this.operator != TreeOperator.ADDRESS_GLOBAL) {
            messageHandler.error(SCLMessageHandler.SCLErrorType.SCL009_UNKNOWN_UNITS);
            return false;
        }

        if(this.symbol == null) {
            messageHandler.error(SCLMessageHandler.SCLErrorType.SCL009_UNKNOWN_UNITS);
            return false;
        }

        Type unitsType = this.symbol.getType();

        if (unitsType != null && unitsType.getOperator() == Type.Operator.PHYSICAL) {
            return true;
        }


        messageHandler.error(SCLMessageHandler.SCLErrorType.SCL007_ID_ISNT_UNIT);

        return false;
    }

    public boolean isCondition() {
        return rightmostKid().getOperator().isConditional();
    }

    /**
     * A plain expression e becomes EQUALITY(true literal, e); then the right side is validated
     * against the left side's type and cast. On a mismatch SCL024 is reported and the comparison
     * is returned uncast.
     */
    public static Tree createConditionalTree(Tree condition) {
        Tree copyCondition = condition;

        if(!copyCondition.isCondition()) {
            // turn a plain expression into "true == expression"
            Symbol trueSymbol = symbolTableLiteral.retrieveOrAddLiteral(Boolean.valueOf(true), "boolean");
            copyCondition = Tree.relationComparison(TreeOperator.EQUALITY, new Tree(trueSymbol), copyCondition);
        }

        Tree left = copyCondition.getKid(0);
        Tree right = copyCondition.getKid(1);

        Type conditionType = Type.validateAssignment(left.getType(), right);

        if (conditionType != null) {
            copyCondition.setKid(1,cast(right, conditionType));
        } else {
            messageHandler.error(SCLMessageHandler.SCLErrorType.SCL024_CONDITION_TYPE);
            conditionType = null;
        }

        return copyCondition;
    }

    /**
     * The comparison takes the left operand's type; null operands or a non-relational operator
     * give null.
     */
    public static Tree relationComparison(TreeOperator treeOperator, Tree left, Tree right) {
        if(left != null && right != null && treeOperator.isConditional()) {
            Type type = left.getType();
            return(Tree.createSimplifiedTree(treeOperator, type, left, right));
        } else {
            return(null);
        }
    }

    /**
     * Both operands lose one INDIRECT level so the operator tests below see the addresses.
     * Physical with physical, or integral with integral, turns non-constant addresses back into
     * reads, casts the right side to the validated type and builds the node; a floating pair
     * reports SCL001 and any other pairing SCL010, yielding null.
     */
    public static Tree createAdditionRelation(TreeOperator operator, Tree left, Tree right) {
        Tree newTree = null;

        left = left.dereference();
        right = right.dereference();

        // A function-typed operand is judged by its result type.
        Type leftType = left.targetType();
        Type rightType = right.targetType();

        if (leftType.isPhysical()) {
            if (rightType.isPhysical()) {
                // Constant symbols stay as addresses, matching the Symbol constructor, which never
                // wraps constants in INDIRECT.
                if (left.getOperator() == TreeOperator.ADDRESS_GLOBAL
                    && left.getSymbol().getObjectStorageClass() != Symbol.ObjectStorageClass.CONSTANT) {
                    left = left.getRValue();
                }

                if (right.getOperator() == TreeOperator.ADDRESS_GLOBAL
                    && right.getSymbol().getObjectStorageClass() != Symbol.ObjectStorageClass.CONSTANT) {
                    right = right.getRValue();
                }

                Type resultType = Type.validateAssignment(leftType, right);

                if (resultType != null) {
                    right = cast(right, resultType);
                }

                newTree = createArithmeticTree(operator, resultType, left, right);
            } else {
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL010_BAD_TIMEOUT);
            }
        } else if (leftType.isIntegral()) {
            if (rightType.isIntegral()) {
                if (left.getOperator() == TreeOperator.ADDRESS_GLOBAL
                    && left.getSymbol().getObjectStorageClass() != Symbol.ObjectStorageClass.CONSTANT) {
                    left = left.getRValue();
                }

                if (right.getOperator() == TreeOperator.ADDRESS_GLOBAL
                    && right.getSymbol().getObjectStorageClass() != Symbol.ObjectStorageClass.CONSTANT) {
                    right = right.getRValue();
                }

                Type resultType = Type.validateAssignment(leftType, right);

                if (resultType != null) {
                    right = cast(right, resultType);
                }

                newTree = createArithmeticTree(operator, resultType, left, right);
            } else {
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL010_BAD_TIMEOUT);
            }
        } else if (leftType.isFloating()) {
            if (rightType.isFloating()) {
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL001_UNSUPPORTED_FEATURE);
            } else {
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL010_BAD_TIMEOUT);
            }
        } else {
            messageHandler.error(SCLMessageHandler.SCLErrorType.SCL010_BAD_TIMEOUT);
        }

        return newTree;
    }

    /**
     * Only integral times integral builds a MULTIPLICATION node. Combinations with a physical or
     * floating operand that the language allows report SCL001, and other type pairs report SCL034,
     * each yielding null.
     */
    public static Tree createMultiplicationRelation(Tree left, Tree right) {
        Tree newTree  = null;

        left = left.dereference();
        right = right.dereference();

        Type leftType = left.targetType();
        Type rightType = right.targetType();

        if (leftType.isPhysical()) {
            if (rightType.isIntegral() || rightType.isFloating()) {
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL001_UNSUPPORTED_FEATURE);
            } else {
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL034_BAD_MULT_TYPE);
            }
        } else if (leftType.isIntegral()) {
            if (rightType.isIntegral()) {
                if (left.getOperator() == TreeOperator.ADDRESS_GLOBAL
                    && left.getSymbol().getObjectStorageClass() != Symbol.ObjectStorageClass.CONSTANT) {
                    left = left.getRValue();
                }

                if (right.getOperator() == TreeOperator.ADDRESS_GLOBAL
                    && right.getSymbol().getObjectStorageClass() != Symbol.ObjectStorageClass.CONSTANT) {
                    right = right.getRValue();
                }

                Type resultType = Type.validateAssignment(leftType, right);

                if (resultType != null) {
                    right = cast(right, resultType);
                }

                newTree = createArithmeticTree(TreeOperator.MULTIPLICATION, resultType, left, right);
            } else if (rightType.isPhysical()) {
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL001_UNSUPPORTED_FEATURE);
            } else {
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL034_BAD_MULT_TYPE);
            }
        } else if (leftType.isFloating()) {
            if (rightType.isFloating() || rightType.isPhysical()) {
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL001_UNSUPPORTED_FEATURE);
            } else {
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL034_BAD_MULT_TYPE);
            }
        } else {
            messageHandler.error(SCLMessageHandler.SCLErrorType.SCL034_BAD_MULT_TYPE);
        }

        return newTree;
    }

    /**
     * Physical divided by integral or floating builds a DIVISION node of the left's physical type
     * without casting the right side; integral by integral casts as in multiplication. Physical by
     * physical and floating pairings report SCL001, and other pairs SCL034, yielding null.
     */
    public static Tree createDivisionRelation(Tree left, Tree right) {
        Tree newTree = null;

        left = left.dereference();
        right = right.dereference();

        Type leftType = left.targetType();
        Type rightType = right.targetType();

        if (leftType.isPhysical()) {
            if (rightType.isIntegral() | rightType.isFloating()) {
                if(left.getOperator() == TreeOperator.ADDRESS_GLOBAL
                    && left.getSymbol().getObjectStorageClass() != Symbol.ObjectStorageClass.CONSTANT) {
                    left = left.getRValue();
                }

                if(right.getOperator() == TreeOperator.ADDRESS_GLOBAL
                    && right.getSymbol().getObjectStorageClass() != Symbol.ObjectStorageClass.CONSTANT) {
                    right = right.getRValue();
                }

                newTree = createArithmeticTree(TreeOperator.DIVISION, leftType, left, right);
            } else if(rightType.isPhysical()) {
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL001_UNSUPPORTED_FEATURE);
            } else {
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL034_BAD_MULT_TYPE);
            }
        } else if (leftType.isIntegral()) {
            if (rightType.isIntegral()) {
                if (left.getOperator() == TreeOperator.ADDRESS_GLOBAL
                    && left.getSymbol().getObjectStorageClass() != Symbol.ObjectStorageClass.CONSTANT) {
                    left = left.getRValue();
                }

                if (right.getOperator() == TreeOperator.ADDRESS_GLOBAL
                    && right.getSymbol().getObjectStorageClass() != Symbol.ObjectStorageClass.CONSTANT) {
                    right = right.getRValue();
                }

                Type resultType = Type.validateAssignment(leftType, right);

                if (resultType != null) {
                    right = cast(right, resultType);
                }

                newTree = createArithmeticTree(TreeOperator.DIVISION, resultType, left, right);
            } else {
                messageHandler.error(SCLMessageHandler.SCLErrorType.SCL034_BAD_MULT_TYPE);
            }
        } else if (leftType.isFloating()) {
                if (rightType.isFloating() || rightType.isPhysical()) {
                    messageHandler.error(SCLMessageHandler.SCLErrorType.SCL001_UNSUPPORTED_FEATURE);
                } else {
                    messageHandler.error(SCLMessageHandler.SCLErrorType.SCL034_BAD_MULT_TYPE);
                }
        } else {
            messageHandler.error(SCLMessageHandler.SCLErrorType.SCL034_BAD_MULT_TYPE);
        }

        return newTree;
    }

    /**
     * Strips exactly one INDIRECT level; any other node is returned as is.
     */
    protected Tree dereference() {
        Tree retVal = this;

        if (this.operator == TreeOperator.INDIRECT) {
            retVal = this.getLValue();
        }

        return retVal;
    }

    /**
     * A function type gives its operand, so a call is judged by its result type.
     */
    protected Type targetType() {
        Type retVal = this.type;

        if (this.type.isFunction()) {
            retVal = retVal.getOperand();
        }

        return retVal;
    }

    /**
     * Builds the node through the general constructor, lets divisions pass through foldDivide,
     * then gives arithmetic and conversion nodes a new VARIABLE temporary of the node's type.
     */
    protected static Tree createArithmeticTree(TreeOperator operator, Type type, Tree left, Tree right) {
        Tree newTree = new Tree(operator, type, left, right);

        if(operator == TreeOperator.DIVISION) {
            newTree = foldDivide(newTree);
        }

        switch (operator) {
            case ADDITION: // fall through!
            case SUBTRACTION:
            case MULTIPLICATION:
            case DIVISION:
            case BITWISE_COMPLIMENT: // unary -- fall through without kid[1]
            case CONVERT_PHYSICAL: {
                newTree.symbol = Symbol.createNewTemporary(Symbol.ObjectStorageClass.VARIABLE, type);
            }
            break;

            default:
            break;
        }

        return newTree;
    }

    /**
     * For two literal operands with a physical left and an integral or floating right, reports
     * SCL033 on a zero divisor and creates a literal of the left's type holding the quotient; the
     * division node passed in is what comes back.
     */
    protected static Tree foldDivide(Tree divisionTree) {
        Tree retVal = divisionTree;
        Long lresult;

        Tree left = divisionTree.kids[0];
        Tree right = divisionTree.kids[1];

        if(left != null && left.isLiteral() && right != null && right.isLiteral()) {
            if(left.type.isPhysical()) {
                if(right.type.isIntegral()) {
                    long divisor = right.symbol.getValue().getLiteralLong();
                    if(divisor == 0L) {
                        messageHandler.error(SCLMessageHandler.SCLErrorType.SCL033_DIVIDE_BY_ZERO);
                        // Substituting 1 lets the long division below run without an
                        // ArithmeticException once the error is reported.
                        divisor = 1L;
                    }

                    SymbolValue result = new SymbolValue();
                    // Long division truncates toward zero, so 10 divided by 3 gives 3.
                    result.setLiteralLong(left.symbol.getValue().getLiteralLong() / divisor);
                    Symbol.createNewLiteral(result, left.type);
                } else if(right.type.isFloating()) {
                    Double divisor = right.symbol.getValue().getLiteralDouble();
                    if(divisor == 0.0) {
                        messageHandler.error(SCLMessageHandler.SCLErrorType.SCL033_DIVIDE_BY_ZERO);
                        divisor = 1.0;
                    }

                    SymbolValue result = new SymbolValue();
                    Long dividend = left.symbol.getValue().getLiteralLong();
                    // The dividend is divided as a double and then truncated by longValue, so 7
                    // divided by 2.0 gives 3.5 and then 3.
                    Double dresult = dividend.longValue() / divisor;
                    lresult = dresult.longValue();
                    result.setLiteralLong(lresult);
                    Symbol.createNewLiteral(result, left.type);
                } else if(right.type.isPhysical()) {
                }
            } else if (left.type.isIntegral() || left.type.isFloating()) {
            }
        }

        return retVal;
    }

    /**
     * The result depends only on the operator and symbol: any ADDRESS_GLOBAL node with a symbol
     * counts, variables included.
     */
    public boolean isLiteral() {
        if (this.symbol != null) {
            symbolTableLiteral.retrieveSymbol(this.symbol.getName());
        }
        return  this.operator == TreeOperator.ADDRESS_GLOBAL && this.symbol != null;
    }

    /**
     * Prints nothing unless the simulator's debug flag is on.
     */
    public void dump() {
        if(sclDataStore.getSimulatorDataStore().getDebugOn()) {
            dumpInternal(0);
        }
    }

    /**
     * Prints the tree in preorder, five spaces per level, each line as OPERATOR(symbol name
     * followed by element name){type name}, kid 0 before kid 1. Every node reached must have an
     * operator, as its toString is called unchecked.
     */
    protected void dumpInternal(int currentLevel) {
        StringBuilder string = new StringBuilder();

        for(int cl = 0; cl < currentLevel; cl++) {
            string.append("     ");
        }

        string.append(this.operator.toString() + "(");

        if(this.symbol != null) {
            string.append(this.symbol.getName());
        }

        if(this.element != null) {
            string.append(this.element.getName());
        }

        string.append(")");

        if(this.type != null) {
            string.append("{");
            string.append(this.type.getName());
            string.append("}");
        }

        messageHandler.message(string.toString());

        if(this.kids[0] != null) {
            this.kids[0].dumpInternal(currentLevel + 1);
        }

        if(this.kids[1] != null) {
            this.kids[1].dumpInternal(currentLevel + 1);
        }
    }
}
