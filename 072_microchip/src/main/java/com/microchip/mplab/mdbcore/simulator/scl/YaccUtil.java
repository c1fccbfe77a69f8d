package com.microchip.mplab.mdbcore.simulator.scl;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.scl.Attribute.AttributeID;
import com.microchip.mplab.mdbcore.simulator.scl.BuiltInSubProgramDescriptors.BuiltInSubProgramIDs;
import com.microchip.mplab.mdbcore.simulator.scl.Code.Opcode;
import com.microchip.mplab.mdbcore.simulator.scl.Range.RangeDirection;
import com.microchip.mplab.mdbcore.simulator.scl.SCLMessageHandler.SCLErrorType;
import com.microchip.mplab.mdbcore.simulator.scl.Symbol.ObjectStorageClass;
import com.microchip.mplab.mdbcore.simulator.scl.Tree.TreeOperator;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * The user facing interface to Yacc.
 * These methods are semantic actions that occur after recognition of a given production.
 */
public class YaccUtil {

    // the global datastore
    protected SCLDataStore dataStore = null;

    // for if...else machinery
    protected FlowStack ifFlowStack = new FlowStack();

    // for loop ... end loop machinery
    protected FlowStack loopFlowStack = new FlowStack();

    protected SCLMessageHandler messageHandler = null;

    protected SymbolTable symbolTableIdentifier = null;

    protected SymbolTable symbolTableLiteral = null;

    protected TypeTable typeTable = null;

    /**
     * Takes the symbol tables, the type table and the message handler from the data store
     * and registers itself in the data store.
     * @param dataStore
     */
    public YaccUtil(SCLDataStore dataStore) {
        this.dataStore = dataStore;
        this.symbolTableIdentifier = dataStore.getSymbolTableIdentifier();
        this.symbolTableLiteral = dataStore.getSymbolTableLiteral();
        this.typeTable = dataStore.getTypeTable();
        this.messageHandler = dataStore.getSCLMessageHandler();
        dataStore.setYaccUtil(this);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC SEMANTIC ACTIONS
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * numeric_literal: abstract_literal
     * @param literalObject
     * @return
     */
    public Symbol abstractLiteral(Object literalObject, String type) {
        return this.symbolTableLiteral.retrieveOrAddLiteral(literalObject, type);
    }

    /**
     * abstract_literal: CHARACTER_LITERAL
     * @param literalObject
     * @return
     */
    public Symbol characterLiteral(Object literalObject) {
        return this.symbolTableLiteral.retrieveOrAddLiteral(literalObject, "CharacterLiteral");
    }

    /**
     * literal: STRING_LITERAL
     * @param literalObject
     * @return
     */
    public Symbol stringLiteral(Object literalObject) {
        return this.symbolTableLiteral.retrieveOrAddLiteral(literalObject, "string");
    }

    /**
     * Accept this and keep going. The expectation is that we don't actually have a grammar rule
     * for this feature, but might someday. For now, we just error and move on.
     * @return
     */
    public Object unsupportedFeature() {
        this.messageHandler.error(SCLErrorType.SCL001_UNSUPPORTED_FEATURE);
        return null;
    }

    /**
     * enumeration_literal: identifier
     * @param literalName
     * @return
     */
    public Symbol enumerationLiteral(String literalName) {
        return this.symbolTableIdentifier.retrieveOrAddLiteral(literalName, "enum");
    }

     /**
     * enumeration_literal: identifier
     * @param listObject
     * @param literalObject
     * @return
     */
    public ArrayList<Symbol> enumerationLiterals(Object listObject, Object literalObject) {
        ArrayList<Symbol> retList = null;
        // A null literal gives null, dropping the list built so far.
        if (literalObject == null) {
            return null;
        }
        Symbol newSymbol = Validator.isSymbol(literalObject);
        retList = Validator.isSymbolList(listObject);
        if (retList == null) {
            retList = new ArrayList<Symbol>();
        }
        // A duplicate enum literal is reported and left out, so the list keeps the first
        // occurrence only.
        if (retList.contains(newSymbol) == false) {
            retList.add(newSymbol);
        } else {
            this.messageHandler.error(SCLErrorType.SCL006_DUPLICATE_ENUM_LITERAL, newSymbol.getName());
        }

        return retList;
    }

    /**
     * identifier_list: identifier {COMMA identifier}
     * @param listObject
     * @return
     */
    public TypeDefinition enumerationTypeDefinition(Object listObject) {
        ArrayList<Symbol> symbolList = Validator.isSymbolList(listObject);
        TypeDefinition newTypeDef = null;
        if (symbolList != null) {
            newTypeDef = TypeDefinition.createEnumTypeDefinition(symbolList);
        }
        return newTypeDef;
    }

    /**
     * full_type_declaration: type_identifier IS type_definition SEMICOLON
     * @param subargObject
     * @param argObject
     * @return
     */
    public Type fullTypeDeclaration(Object subargObject, Object argObject) {
        // arg1 = type identifier
        Symbol typeSymbol = Validator.isSymbol(subargObject);
        // arg2 = type definition
        TypeDefinition typeDef = Validator.isTypeDefinition(argObject);
        Type newType = null;
        if (typeSymbol != null && typeDef != null) {
            newType = new Type(typeSymbol, typeDef);
            typeSymbol.setType(newType);
            // insert into the type table
            this.typeTable.addType(newType);
        }
        return newType;
    }

     /**
     * identifier_list: identifier {COMMA identifier}
     * @param listObject
     * @param idObject
     * @return
     */
    public ArrayList<String> identifierList(Object listObject, String idObject) {
        ArrayList<String> retList = Validator.isStringList(listObject);
        if (retList == null) {
            retList = new ArrayList<String>();
        }
        retList.add(idObject);
        return retList;
    }

    /**
     * unit_declaration: primary_unit_declaration
     * @param unitname
     * @return
     */
    public Symbol primaryUnitDeclaration(String unitname) {
        Symbol returnValue = null;
        // Only an existing PHYSICAL symbol of that name counts as a redefinition; null is returned
        // in that case.
        Symbol newSymbol = this.symbolTableIdentifier.retrieveSymbol(unitname, ObjectStorageClass.PHYSICAL);
        if (newSymbol != null) {
            // symbol redefined
            this.messageHandler.error(SCLErrorType.SCL003_REDEFINED_ID, unitname);
        } else {
            returnValue = Symbol.createPhysicalSymbol(unitname);
            this.symbolTableIdentifier.addSymbol(returnValue);
        }
        return returnValue;
    }

    
    /**
     * simple_name: identifier
     * @param nameObject
     * @return
     */
    public Symbol simpleName(String nameObject) {
        Symbol returnValue = this.symbolTableIdentifier.retrieveSymbol(nameObject);
        if (returnValue == null) {
            // symbol not defined, make one (ahead of time)
            this.messageHandler.error(SCLErrorType.SCL002_UNDEFINED_ID, nameObject);
            returnValue = Symbol.createSimpleNameSymbol(nameObject);
            this.symbolTableIdentifier.addSymbol(returnValue);
        }
        return returnValue;
    }

    /**
     * type_identifier: identifier | character_literal
     * @param unitName
     * @return
     */
    public Symbol typeIdentifier(String unitName) {
        if (this.symbolTableIdentifier.retrieveSymbol(unitName) != null) {
            this.messageHandler.error(SCLErrorType.SCL003_REDEFINED_ID, unitName);
            // A redefined type name is reported and renamed with an auto name so both symbols can
            // stay in the table.
            unitName = Symbol.getAutoName(unitName);
        }
        Symbol returnValue = new Symbol(unitName, ObjectStorageClass.TYPE_DEF);
        this.symbolTableIdentifier.addSymbol(returnValue);
        return returnValue;
     }

    /**
     * name: simple_name
     * @param simpleNameObject
     * @return
     */
    public Tree nameFromSimpleName(Object simpleNameObject) {
        Tree nameTree = null;
        Symbol simpleName = Validator.isSymbol(simpleNameObject);
        if (simpleName != null) {
            nameTree = new Tree(simpleName);
        }
        return nameTree;
    }

    /**
     * primary: literal
     * @param literalObject
     * @return
     */
    public Tree makePrimaryFromLiteral(Object literalObject) {
        Tree primary = null;
        Symbol literal = Validator.isSymbol(literalObject);
        if (literal != null) {
            primary = new Tree(literal);
        }
        return primary;
    }

    /**
     * range_constraint:
     * @param directionObject
     * @param leftObject
     * @param rightObject
     * @return
     */
    public Range rangeConstraint(Object directionObject, Object leftObject, Object rightObject) {
        Range newRange = null;

        RangeDirection direction = Validator.isRangeDirection(directionObject);
        Tree leftBoundTree = Validator.isTree(leftObject);
        Tree rightBoundTree = Validator.isTree(rightObject);
        if (direction != null && leftBoundTree != null && rightBoundTree != null) {
            // Bounds come from the trees' int values, so they are limited to the int range.
            long leftBound = leftBoundTree.intValue();
            long rightBound = rightBoundTree.intValue();
            if (direction == RangeDirection.TO) {
                // Bounds must be strictly increasing for TO and strictly decreasing otherwise;
                // equal or reversed bounds give null with no error. E.g. 0 TO 10 is kept, 10 TO 0
                // is null.
                if (rightBound > leftBound) {
                    newRange = new Range(direction, leftBound, rightBound);
                }
            } else {
                if (leftBound > rightBound) {
                    newRange = new Range(direction, leftBound, rightBound);
                }
            }
        }
        return newRange;
    }

    /**
     * numeric_type_definition: range
     * @param rangeObject
     * @return
     */
    public TypeDefinition numericTypeDefinition(Object rangeObject) {
        TypeDefinition newTypeDef = null;
        Range range = Validator.isRange(rangeObject);
        if (range != null) {
            newTypeDef = TypeDefinition.createNumericTypeDefinition(range);
        }
        return newTypeDef;
    }

    /**
     * unary_expression: MINUS primary
     * @param unaryObject
     * @return
     */
    public Tree expressionNegate(Object unaryObject) {
        Tree retTree = null;
        Tree unary = Validator.isTree(unaryObject);
        if (unary != null) {
            retTree = Tree.Negate(unary);
        }
        return retTree;
    }

    /**
     * subtype_indication: simple_name
     * @param nameObject
     * @return
     */
    public SubtypeIndication subTypeIndication(String nameObject) {
        SubtypeIndication newSti = null;
        newSti = SubtypeIndication.createSubtypeIndication(nameObject);
        return newSti;
    }

    /**
     * type_mark: name
     * @param nameObject
     * @return
     */
    public Tree typeMark(Object nameObject) {
        Tree retTree = null;
        Tree name = Validator.isTree(nameObject);
        if (name != null && name.isTypeDef() == true) {
            // all the previous type defs have set the symbol value.
            retTree = name;
        }
        return retTree;
    }

    /**
     * index_subtype_definition: type_mark RANGE BOX
     * @param listObject
     * @param subTypeArgObject
     * @return
     */
    public ArrayList<Tree> indexSubtypeDefinitions(Object listObject, Object subTypeArgObject) {
        Tree subTypeDef = Validator.isTree(subTypeArgObject);
        ArrayList<Tree> retList = Validator.isTreeList(listObject);
        if (retList == null) {
            retList = new ArrayList<Tree>();
        }
        if (subTypeDef != null) {
            retList.add(subTypeDef);
        }
        return retList;
     }

    /**
     * unconstrained_array_definition: ARRAY LPAREN index_subtype_definitions RPAREN
     * @param indexObject
     * @param subTypeObject
     * @return
     */
    public TypeDefinition unconstrainedArrayDefinition(Object indexObject, Object subTypeObject) {
        ArrayList<Tree> indexDefs = Validator.isTreeList(indexObject);
        SubtypeIndication subType = Validator.isSubtypeIndication(subTypeObject);
        return TypeDefinition.createArrayTypeDefinition(indexDefs, subType);
    }
    
    /**
     * physical_literal: [abstract_literal] name
     * @param arg1Object
     * @param arg2Object
     * @param arg3Object
     * @return
     */
    public SecondaryUnitDeclaration secondaryUnitDeclaration(String arg1Object, Object arg2Object, String arg3Object) {
        SecondaryUnitDeclaration secondaryUnitDeclaration = null;
        Symbol identifier = Validator.isSymbol(arg2Object);
        if(arg1Object != null && identifier != null && arg3Object != null) {
            // arg1 is the identifier
            Symbol id = primaryUnitDeclaration(arg1Object);
            if(id != null)
                secondaryUnitDeclaration = new SecondaryUnitDeclaration(id,identifier, arg3Object);
        }
        return secondaryUnitDeclaration;
    }

    /**
     * secondary_unit_declaration: identifier EQUALS abstract_literal unit_name SEMICOLON
     * @param listObject
     * @param argObject
     * @return
     */
    public ArrayList<SecondaryUnitDeclaration> secondaryUnitsDeclaration (Object listObject,
                                                                                    Object argObject) {
        SecondaryUnitDeclaration unitDeclaration = Validator.isSecondaryUnitDeclaration(argObject);
        ArrayList<SecondaryUnitDeclaration> secondaryUnitDecList = Validator.isSecondaryUnitDeclarationList(listObject);
        if(secondaryUnitDecList == null) {
            secondaryUnitDecList = new ArrayList<SecondaryUnitDeclaration>();
        }
        secondaryUnitDecList.add(unitDeclaration);
        return secondaryUnitDecList;
    }

   /**
    * physical_type_definition: range_constraint UNITS base_unit_declaration {secondary_unit_declaration} END UNITS
    * @param range
    * @param baseUnit
    * @param listObject
    * @return
    */
   public TypeDefinition physicalTypeDefinition (Object range,Object baseUnit, Object listObject ) {
      TypeDefinition newTypeDefinition = null;
      Range r = Validator.isRange(range);
      Symbol symbol = Validator.isSymbol(baseUnit);
      ArrayList<SecondaryUnitDeclaration> unitDecList = Validator.isSecondaryUnitDeclarationList(listObject);
      if(r != null && symbol != null){
         newTypeDefinition = TypeDefinition.createPhysicalTypeDefintion(r, symbol, unitDecList);
      }
      return newTypeDefinition;
   }

   /**
    * access_type_definition: ACCESS subtype_indication
    * @param argObject
    * @return
    */
   public TypeDefinition accessTypeDefinition (Object argObject) {
      TypeDefinition newTypeDefinition = null;
      SubtypeIndication subTypeIndication = Validator.isSubtypeIndication(argObject);
      if(subTypeIndication != null){
         newTypeDefinition = TypeDefinition.createAccessTypeDefintion(subTypeIndication);
      }
      return newTypeDefinition;
   }

   /**
    * file_type_definition: FILE OF type_mark
    * @param argObject
    * @return
    */
   public TypeDefinition fileTypeDefinition (Object argObject) {
      TypeDefinition newTypeDefinition = null;
      Tree typeMark = Validator.isTree(argObject);
      if(typeMark != null){
         newTypeDefinition = TypeDefinition.createFileTypeDefintion(typeMark);
      }
      return newTypeDefinition;
   }

   /**
    * signal_assignment_statement: target LE waveform SEMICOLON
    * target: name
    * waveform: wave_element {COMMA wave_element}
    * wave_element: expression
    * @param lhs
    * @param rhs
    * @return
    */
    public Tree signalAssignmentStatement(Object lhs, Object rhs) {
        Tree retVal = null;
        Tree left = Validator.isTree(lhs);
        Tree right = Validator.isTree(rhs);

        if (left == null || right == null) {
            return null;
        }

        if (left.isSignal()) {
            retVal = Tree.constructAssignmentTree(left, right);
        } else {
            this.messageHandler.error(SCLErrorType.SCL020_ASSIGNMENT_NEEDS_SIGNAL);
        }
        return retVal;
    }

    /**
     * process_statement: [process_identifier COLON] PROCESS [LPAREN sensitivity_list RPAREN] process_declarative_part begin process_statement_part END PROCESS [process_identifier] SEMICOLON
     * sensitivity_list: name
     * process_declarative_part: {process_declarative_item}
     * process_declarative_item: variable_declaration
     * begin: BEGIN
     * process_statement_part: {sequential_statement}
     * sequential_statement: ...
     * @param processIdentifier
     * @param processSensitivityListObject
     * @return
     */
    public Symbol processIdentifier(String processIdentifier, Object processSensitivityListObject) {
        // Creates the process symbol, makes it current and opens its first forest; later statement
        // actions append code to it until processStatement closes it.
        Symbol processSymbol = new Symbol();
        if (processIdentifier == null) {
            processIdentifier  = Symbol.getAutoName("process");
        }
        if (this.symbolTableIdentifier.retrieveSymbol(processIdentifier) != null) {
            this.messageHandler.error(SCLErrorType.SCL003_REDEFINED_ID, processIdentifier);
            processIdentifier = Symbol.getAutoName("process");
        }
        processSymbol.setName(processIdentifier);
        Type procType = this.typeTable.getType(processIdentifier);
        if (procType == null) {
            procType = Type.createProcessType(processIdentifier, processSymbol);
        }
        processSymbol.setType(procType);
        ProcessDescriptor processDescriptor = new ProcessDescriptor();
        processSymbol.getValue().setProcessDescriptor(processDescriptor);
        this.symbolTableIdentifier.addSymbol(processSymbol);
        // New code goes into the forest of the descriptor's first code entry.
        this.dataStore.setCurrentForest(processDescriptor.getCodeList().get(0).getForest());
        this.dataStore.setCurrentProcess(processSymbol);

        // define a symbol for a process specific timeout variable
        this.symbolTableIdentifier.addSymbol(
                new Symbol("timedOut" + processSymbol.getName(), ObjectStorageClass.SIGNAL));

        // Note that we do a defineLabel instead of an insert branch. This is because each wait (because of how we
        // check conditions) has a label in it. The first wait is the natural entry point into the
        // process.
        defineLabel(processDescriptor.getIDLabel());
        return processSymbol;
    }

   /**
    * physical_literal: [abstract_literal] name
    * @param abstractLiteralObject
    * @param nameObject
    * @return
    */
   public Symbol physicalLiteral(Object abstractLiteralObject, Object nameObject) {
       Symbol newSymbol = null;
       Symbol abstractLiteral = Validator.isSymbol(abstractLiteralObject);
       Tree name = Validator.isTree(nameObject);
       if (abstractLiteral != null && name != null) {
           // A name that arrives as an indirect tree is unwrapped to its first kid before checking
           // for units.
           if (name.getOperator() == TreeOperator.INDIRECT) {
               name = name.getKid(0);
           }
            if (name.isUnits() == true && abstractLiteral.getType() != null) {
                long units = name.getSymbol().getValue().getValueLong();
                SymbolValue sval = new SymbolValue();
                switch (abstractLiteral.getType().getOperator()) {
                    case UNIVINT:
                        // The literal value is scaled by the unit's value and stored as a literal
                        // of the unit's type. If the unit has value 1000, a literal 5 gives 5000.
                        sval.setValueLong(units * abstractLiteral.getValue().getValueLong());
                        newSymbol = this.symbolTableLiteral.retrieveOrAddLiteral(sval, name.getSymbol().getType());
                       break;

                    case UNIVREAL:
                        sval.setValueDouble((double)units * abstractLiteral.getValue().getValueDouble());
                        newSymbol = this.symbolTableLiteral.retrieveOrAddLiteral(sval, name.getSymbol().getType());
                        break;

                    default:
                        this.messageHandler.error(SCLErrorType.SCL008_BAD_PHYSICAL_LITERAL);
                        break;
                }
            } else {
               // The primary may come from a variable followed by a unit name. The parser can't tell
               // that here, so no error is reported; it has to be checked at the variable assignment
               // statement level.
            }
        }
        return newSymbol;
    }

   /**
    * wait_statement: WAIT [sensitivity_clause] [condition_clause] [timeout_clause] SEMICOLON
    * sensitivity_clause: sensitivity_list
    * condition_clause: UNTIL condition
    * timeout_clause: FOR time_expression
    * @param sensitivityClause
    * @param conditionClause
    * @param timeoutClause
    */
    public void waitStatement(Object sensitivityClause, Object conditionClause, Object timeoutClause) {
        // check to see that we are in a process
        if (this.dataStore.getCurrentProcess() == null) {
            this.messageHandler.error(SCLErrorType.SCL008_BAD_PHYSICAL_LITERAL);
            return;
        }
        ArrayList<Tree>arguments = new ArrayList<Tree>();
        // first we'll try to get a sensitivity list and a condition
        ArrayList<Tree>sensitivity = Validator.isTreeList(sensitivityClause);
        Tree condition = Validator.isTree(conditionClause);
        Tree timeout = Validator.isTree(timeoutClause);
        // a type for CYCLE
        final Type TYPE_CYCLE = this.typeTable.getType("cycle");

        // a type for TIME
        final Type TYPE_TIME = this.typeTable.getType("time");

        // the procedure WAIT
        final Symbol SYMBOL_WAIT = this.symbolTableIdentifier.retrieveSymbol("wait");

        // tag this process as one that has waits
        this.dataStore.getCurrentProcess().getType().setHasWait(true);

        // if we have a condition clause, but no sensitivity clause, then
        // we need to make up a sensitivity list
        if (condition != null && sensitivity == null) {
            sensitivity = Tree.constructSensitivityList(condition);
        }

        // the arguments to Wait must be the sensitivity list first
        arguments.addAll(createSensitivityList(sensitivity));

        // timeout must be represented by cycles so convert if a real time value is given
        if (timeout != null) {
            // An indirect tree is replaced by its lvalue so the symbol's type can be read.
            if (timeout.getOperator() == TreeOperator.INDIRECT) {
                timeout = timeout.getLValue();
            }
            Type timeoutType = timeout.getSymbol().getType();
            if (timeoutType == this.typeTable.getType("time")) {
                // Timeouts given in time units are converted to cycles; a timeout of any other
                // type besides cycle is reported and dropped.
                timeout = Tree.createSimplifiedTree(TreeOperator.CONVERT_PHYSICAL, TYPE_CYCLE, timeout, null);
            } else if (timeoutType != TYPE_CYCLE) {
                this.messageHandler.error(SCLErrorType.SCL010_BAD_TIMEOUT);
                timeout = null;
            }
        }

        // if we don't have a timeout use the HIGH attribute of TIME as the timeout
        if (timeout == null) {
            // Without a usable timeout, the HIGH attribute of time is used, so the wait is
            // effectively unbounded.
            Symbol cycleHigh = TYPE_TIME.getSymbol().getAttributeList().getAttribute(
                    AttributeID.HIGH).getSymbol();
            timeout = new Tree(cycleHigh);
        }
        arguments.add(timeout);

        // we may have a condition list
        if (condition != null) {
            // if we have a non null entry
            ArrayList<Tree> pcTriggerList = Tree.constructPCTriggerList(condition);
            if (pcTriggerList != null) {
                arguments.addAll(pcTriggerList);
            }
        }

        // construct a call to WAIT
        moveCurrentForestToCurrentProcess();
        Tree waitTree = new Tree(SYMBOL_WAIT);
        Tree callTree = createCallTree(waitTree, arguments);
        
        if (callTree != null) {
            DAG.constructDAG(callTree, 0, 0);
            // Once the forest holds enough DAGs it is flushed into the process code list.
            if (this.dataStore.getCurrentForest().DAGCountThresholdMet()) {
                moveCurrentForestToCurrentProcess();
            }
        }

        // With a condition, keep waiting until either the wait timed out (the wait
        // procedure sets "__timedout__") or the condition holds:
        //  firstCallToWaitExit:  jump to outOfWaitWithoutTimeout if __timedout__ == true
        //                        jump to outOfWaitWithoutTimeout if condition
        //                        wait()
        //                        jump firstCallToWaitExit
        //  outOfWaitWithoutTimeout:
        if (condition != null) {
            // instructions for branching to the next section
            int firstCallToWaitExit = Symbol.uniqueNumber();
            // instruction to branch to after the entire construct
            int outOfWaitWithoutTimeout = Symbol.uniqueNumber();
            // Loop head label: after the first wait, control returns here to re-check the timeout
            // flag and the condition.
            defineLabel(firstCallToWaitExit);
            
            // construct the if statement
            Symbol trueSymbol = this.symbolTableLiteral.retrieveOrAddLiteral(true, "boolean");
            Tree trueTree1 = new Tree(this.symbolTableIdentifier.retrieveSymbol("__timedout__", "boolean"));
            Tree trueTree2 = new Tree(trueSymbol);
            Tree comparisonTree = relationComparison(TreeOperator.EQUALITY, trueTree1, trueTree2);
            Tree conditionalTree = createConditionalTree(comparisonTree);
            // The timeout check comes before the condition, so a timed-out wait leaves the loop
            // even if the condition is false.
            moveTreeToCurrentProcess(conditionalTree, outOfWaitWithoutTimeout, 0);
            
            // construct the if statement
            conditionalTree = createConditionalTree(condition);
            moveTreeToCurrentProcess(conditionalTree, outOfWaitWithoutTimeout, 0);

            // The repeated wait takes no arguments, unlike the first call.
            callTree = createCallTree(waitTree, null);
            if (callTree != null) {
                DAG.constructDAG(callTree, 0, 0);
                if (this.dataStore.getCurrentForest().DAGCountThresholdMet()) {
                    moveCurrentForestToCurrentProcess();
                }
            }
            insertBranch(firstCallToWaitExit);
            defineLabel(outOfWaitWithoutTimeout);
        }
    }

    /**
     * Builds the conditional tree for a branch on the given condition.
     * @param condition
     * @return
     */
    protected Tree createConditionalTree(Tree condition) {
        return Tree.createConditionalTree(condition);
    }

    /**
     * The array returned will have at least one element in it, which will be the number of
     * sensitivities
     * @param sensitivities
     * @return
     */
    protected ArrayList<Tree> createSensitivityList(ArrayList<Tree> sensitivities) {
        // The first element is always the count literal, even when there are no sensitivities, so
        // wait always gets at least one argument.
        ArrayList<Tree> sensitivityList = new ArrayList<Tree>();
        long numSensitivies = 0;
        if (sensitivities != null) {
            numSensitivies= sensitivities.size();
        }
        Symbol waitSubProg = this.symbolTableIdentifier.retrieveSymbol("wait");
        // The count is stored in the wait symbol's value; createCallTree reads it back to decide
        // which arguments are signals. This must run before the call tree is built.
        waitSubProg.getValue().setValueLong(numSensitivies);
        Symbol numSensitiviesSymbol = this.symbolTableLiteral.retrieveOrAddLiteral(numSensitivies, "UniversalInteger");
        sensitivityList.add(new Tree(numSensitiviesSymbol));
        if (numSensitivies > 0) {
            for (Tree sensitivity : sensitivities) {
                // Non-signal entries are reported and skipped, but the count literal still
                // reflects the original list size.
                if (sensitivity.isSignal()) {
                    sensitivityList.add(sensitivity);
                } else {
                    this.messageHandler.error(SCLErrorType.SCL025_SENSITIVITY_NOT_SIGNAL);
                }
            }
        }
        return sensitivityList;
    }

    /**
     * Builds a call tree for a procedure, checking argument count and each argument against its
     * formal. Returns null, with an error, when the symbol is not a procedure.
     */
    protected Tree createCallTree(Tree procedureCall, ArrayList<Tree> arguments) {
        Tree callTree = null;
        Symbol gprVariable = null;
        long pc = 0;

        Symbol procedureSymbol = procedureCall.getSymbol();
        Type procedureType = procedureSymbol.getType();
        ArrayList<FormalParameter> formalParameters = procedureType.getParameters();
        Type typeVoid = this.typeTable.getType("<void>");
        BuiltInSubProgramIDs procedureSubProgramID = procedureType.getSubProgramID();

        if (procedureType.isProcedure() == false) {
            messageHandler.error(SCLErrorType.SCL011_EXPECTED_A_PROCEDURE, procedureCall.getType().getName());
            return null;
        }

        // We are going to point to this procedure, so we key in on that.
        procedureCall = Tree.makePointerTree(procedureCall);
        int numFormalParams = 0;
        if (formalParameters != null) {
            numFormalParams = formalParameters.size();
        }
        int numActualArgs = 0;
        if (arguments != null) {
            numActualArgs = arguments.size();
        }
        // Extra actual arguments are reported and then ignored, so the loop never reads past the
        // formal list; fewer actuals than formals are not reported here.
        if (numActualArgs > numFormalParams) {
            messageHandler.error(SCLErrorType.SCL012_INVALID_PARAM_COUNT,
                    String.format("%s (expected:%d, actual:%d)",
                    procedureSymbol.getName(), numFormalParams, numActualArgs));
            numActualArgs = numFormalParams;
        }

        Tree argumentTree = null;
        Tree actualParameter;
        FormalParameter formalParameter;
        int specialFormalOffset = 0;
        for (int a = 0; a < numActualArgs; a++) {
            // The index can drop below a only for wait, where specialFormalOffset is -1 after the
            // first argument.
            formalParameter = formalParameters.get(a + specialFormalOffset);
            actualParameter = arguments.get(a);
            // A void-typed formal stops the argument list; the remaining actuals are dropped after
            // one error.
            if (formalParameter.getType() == typeVoid) {
                messageHandler.error(SCLErrorType.SCL012_INVALID_PARAM_COUNT);
                break;
            }
            argumentTree = addArgumentToTree(actualParameter, argumentTree, procedureSymbol, formalParameter, a);

            // special case: the wait procedure has an arbitrary number of scalar signal or constant
            // parameters. The first argument is the number of sensitivities; the following
            // sensitivity arguments are signals, the rest are constants.
            if (procedureSubProgramID == BuiltInSubProgramIDs.WAIT) {
                // For wait, the offset becomes -1 from the second argument on, so every later
                // argument reuses the formal at index a - 1; this is how a fixed formal list
                // accepts any number of sensitivities and trigger values.
                if (a > 0) {
                    // after the first time we don't increment
                    specialFormalOffset = -1;
                } else {
                    // On the first pass the offset is still 0, so the storage class is set on the
                    // formal at index 1, the one that the second argument will use once the offset
                    // is -1.
                    formalParameter = formalParameters.get(a + 1);
                }
                // The wait procedure's value holds the sensitivity count set by
                // createSensitivityList; arguments at positions 1..count are signals and the rest
                // are constants. With count 2, positions 1 and 2 become SIGNAL and positions 3 and
                // up become CONSTANT.
                if (a + 1>= (1 + procedureSymbol.getValue().getValueInt())) {
                    // maxed out
                    formalParameter.setObjectStorageClass(ObjectStorageClass.CONSTANT);
                } else {
                    formalParameter.setObjectStorageClass(ObjectStorageClass.SIGNAL);
                }
            } else if (procedureSubProgramID == BuiltInSubProgramIDs.TRIGGEROUTGPR
                    || procedureSubProgramID == BuiltInSubProgramIDs.TRIGGERINGPR ) {
                // any trigger with a gpr
                if (a == 2) {
                    // gpr is 3rd argument
                    gprVariable = argumentTree.getKid(0).getSymbol();
                } else if (a == 3) {
                    // pc is 4th argument
                    pc = argumentTree.getKid(0).getSymbol().getValue().getValueLong();
                }
            }
        }
        callTree = Tree.createCallTree(procedureCall, procedureType, argumentTree);
        return callTree;
    }

    protected Tree addArgumentToTree(Tree actualParameter, Tree argumentTree, Symbol procedureSymbol,
            FormalParameter formalParameter, int argNum) {
        Tree argument = actualParameter;
        // take argument
        if (argument.getOperator() == TreeOperator.INDIRECT) {
            argument = argument.getLValue();
        }
        Type targetType = validateArgument(argument, formalParameter);
        if (targetType != null) {
            argument = Tree.cast(argument, targetType);
            switch (procedureSymbol.getType().getSubProgramID()) {
                case ACCESSIN:
                case ACCESSOUT:
                case TRIGGERIN:
                case TRIGGERINGPR:
                case TRIGGEROUT:
                case TRIGGEROUTGPR:
                    // For access and trigger procedures the third argument must be a global
                    // address whose matching attribute is true.
                    if (argNum == 2) {
                        // test the attribute
                        if (argument.getOperator() != TreeOperator.ADDRESS_GLOBAL) {
                            messageHandler.error(SCLErrorType.SCL016_INVALID_PARAM);
                        } else {
                            AttributeList attributeList = argument.getSymbol().getAttributeList();
                            Attribute attribute = null;
                            switch (procedureSymbol.getType().getSubProgramID()) {
                                case ACCESSIN:
                                    attribute = attributeList.getAttribute(AttributeID.ACCESSIN);
                                    break;

                                case ACCESSOUT:
                                    attribute = attributeList.getAttribute(AttributeID.ACCESSOUT);
                                    break;

                                case PACKETIN:
                                    attribute = attributeList.getAttribute(AttributeID.PACKETIN);
                                    break;

                                case TRIGGERIN:
                                    attribute = attributeList.getAttribute(AttributeID.TRIGGERIN);
                                    break;

                                case TRIGGERINGPR:
                                    attribute = attributeList.getAttribute(AttributeID.TRIGGERINGPR);
                                    break;

                                case TRIGGEROUT:
                                    attribute = attributeList.getAttribute(AttributeID.TRIGGEROUT);
                                    break;

                                case TRIGGEROUTGPR:
                                    attribute = attributeList.getAttribute(AttributeID.TRIGGEROUTGPR);
                                    break;
                            }
                            if (attribute == null || attribute.getTruthValue() == false) {
                                messageHandler.error(SCLErrorType.SCL016_INVALID_PARAM);
                            }
                        }
                    }
                    break;

                case PACKETIN:
                    if (argNum == 1) {
                        // test the attribute
                        if (argument.getOperator() != TreeOperator.ADDRESS_GLOBAL) {
                            messageHandler.error(SCLErrorType.SCL016_INVALID_PARAM);
                        } else {
                            AttributeList attributeList = argument.getSymbol().getAttributeList();
                            Attribute attribute = null;
                            attribute = attributeList.getAttribute(AttributeID.PACKETIN);
                            if (attribute == null || attribute.getTruthValue() == false) {
                                messageHandler.error(SCLErrorType.SCL016_INVALID_PARAM);
                            }
                        }
                    }
                    break;

                case TRIGGERINGPR1:
                case TRIGGEROUTGPR1:
                    // For the GPR1 triggers the second argument's address must not be beyond the
                    // file end address.
                    if (argNum == 1) {
                        // test the attribute
                        if (argument.getOperator() != TreeOperator.ADDRESS_GLOBAL) {
                            messageHandler.error(SCLErrorType.SCL016_INVALID_PARAM);
                        } else {
                            // must not be beyond the end of the file
                            if (argument.getSymbol().getValue().getValueLong()
                                    > this.dataStore.getSimulatorDataStore().getFileEndAddr()) {
                                this.messageHandler.error(SCLErrorType.SCL018_LOCATION_OUT_OF_BOUNDS);
                            }
                        }
                    }
                    break;
            }
            argumentTree = Tree.createNewArgumentTree(targetType, argument, argumentTree);
        }
        return argumentTree;
    }

    /**
     * Returns the type the argument is cast to, or null when the formal's storage class is not
     * recognized; other mismatches are reported but validation still goes on.
     */
    protected Type validateArgument(Tree argument, FormalParameter formalParameter) {
        Type retType = null;

        switch (formalParameter.getObjectStorageClass()) {
            case SIGNAL:
                if (argument.isSignal() == false) {
                    messageHandler.error(SCLErrorType.SCL013_PARAM_NOT_SIGNAL);
                }
                break;
                
            case VARIABLE:
                if (argument.getOperator() != TreeOperator.ADDRESS_GLOBAL ||
                        argument.getSymbol().getObjectStorageClass() != ObjectStorageClass.VARIABLE) {
                    messageHandler.error(SCLErrorType.SCL014_PARAM_NOT_VARIABLE);
                }
                break;

            case CONSTANT:
                break;

            case FILE:
                if (argument.getOperator() != TreeOperator.ADDRESS_GLOBAL ||
                        argument.getSymbol().getObjectStorageClass() != ObjectStorageClass.FILE) {
                    messageHandler.error(SCLErrorType.SCL015_PARAM_NOT_FILE);
                }
                break;

            default:
                messageHandler.error(SCLErrorType.SCL016_INVALID_PARAM);
                // fatal here!
                return null;
        }
        retType = Type.validateAssignment(formalParameter.getType(), argument);
        return retType;
    }

    /**
     * Builds the tree into the current forest with its true and false labels, then moves that
     * forest into the current process as one GEN code entry and clears it. With a null tree it
     * only flushes.
     */
    protected void moveTreeToCurrentProcess(Tree tree, int trueLabel, int falseLabel) {
        // record the tree
        DAG.constructDAG(tree, trueLabel, falseLabel);

        // move the current forest (DAG) into the codelist for the current process
        DAGForest currentForest = this.dataStore.getCurrentForest();
        if (currentForest != null) {
            // add it to the code stream
            Code newCode = new Code(Opcode.GEN, currentForest);
            this.dataStore.getCurrentProcess().getValue().getProcessDescriptor().addCode(newCode);
            this.dataStore.setCurrentForest(null);
        }
    }

    protected void moveCurrentForestToCurrentProcess() {
        moveTreeToCurrentProcess(null, 0, 0);
    }


    /**
     * This is a call on a procedure to display a string to the simulator log.
     * @param reportObject
     * @param severityObject
     */
    public void reportStatement(Object reportObject, Object severityObject) {
        Tree report = Validator.isTree(reportObject);
        Tree severity = Validator.isTree(severityObject);
        if (reportObject == null) {
            return;
        }
        if (severity == null) {
            severity = new Tree(this.symbolTableIdentifier.retrieveSymbol("note"));
        }
        ArrayList<Tree>arguments = new ArrayList<Tree>();
        arguments.add(report);
        arguments.add(severity);

        // construct a call to Report
        moveCurrentForestToCurrentProcess();
        Symbol reportSymbol = this.symbolTableIdentifier.retrieveSymbol("report");
        Tree reportTree = new Tree(reportSymbol);
        Tree callTree = createCallTree(reportTree, arguments);
        if (callTree != null) {
            DAG.constructDAG(callTree, 0, 0);
            if (this.dataStore.getCurrentForest().DAGCountThresholdMet()) {
                moveCurrentForestToCurrentProcess();
            }
        }
    }


    /**
     * processStatement: PROCESS [LPAREN sensitivityList RPAREN] declarativePart BEGIN statementPart end_process_statement
     * @param processSymbolObject
     */
    public void processStatement(Object processSymbolObject) {
       Symbol processSymbol = Validator.isSymbol(processSymbolObject);         
       Type processType = processSymbol.getType();
       boolean hasWait = processType.getHasWait();
       ArrayList<Tree> sensitivity = processType.getSensitivity();

       // A process must have either waits or a sensitivity list, not both and not neither; only a
       // valid process is compiled and added to the process list.
       if (hasWait == true && sensitivity != null) {
          // a process with a sensitivity list must not have a wait
          messageHandler.error(SCLErrorType.SCL021_WAIT_AND_SENSITIVITY);
       } else {
           if (hasWait == false && sensitivity == null) {
               // without a sensitivity list we must have a wait statement,
               // otherwise, where does the process get re-activated.
               messageHandler.error(SCLErrorType.SCL022_WAIT_NOR_SENSITIVITY);
          } else {
               // if we have a sensitivity list, append a wait statement with the sensitivity list.
               if (sensitivity != null) {
                   // A sensitivity list becomes a wait appended at the end of the body, placed
                   // before the closing jump to the entry label.
                   waitStatement(sensitivity, null, null);
               }
                generateCodeList(processSymbol);
                
                // The instruction dump is produced at FINE logging or lower, or when simulator
                // debug output is on.
                if((MPLABLogger.mplog.getLevel().intValue() <= Level.FINE.intValue()) || this.dataStore.getSimulatorDataStore().getDebugOn()) {
                    dumpInstructionList(processSymbol);
                }
                // append this process
                this.dataStore.getProcessSymbolList().add(this.dataStore.getCurrentProcess());
                // Clearing the current process and forest ends code generation for this process;
                // later statements have no process until the next one starts.
                this.dataStore.setCurrentProcess(null);
                this.dataStore.setCurrentForest(null);
          }
       }
   }

    /**
     * Logs each instruction as "index  opcode(name0, name1)"; both names are reset each pass so a
     * missing symbol does not show the previous instruction's name.
     */
    protected void dumpInstructionList(Symbol processSymbol) {
        InstructionList instructionList = processSymbol.getValue().getProcessDescriptor().getInstructionList();
        boolean debugOutput = this.dataStore.getSimulatorDataStore().getDebugOn();

        int i = 0;
        String name0 = null;
        String name1 = null;
        for (Instruction instruction : instructionList) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(i+"  " + instruction.getOpCode() + "(");
            Symbol symbol0 = instruction.getSymbol(0);
            if (symbol0 != null) {
                 name0 = symbol0.getName();
            }
            Symbol symbol1 = instruction.getSymbol(1);
            if (symbol1 != null) {
                name1 = symbol1.getName();
            }
            if (name0 != null) {
                if (name1 == null) {
                    stringBuilder.append(name0);
                } else {
                    stringBuilder.append(name0+", "+name1);
                }
            }
            stringBuilder.append(")");
            
            MPLABLogger.mplog.fine(stringBuilder.toString());
            if(debugOutput){
                this.messageHandler.message(stringBuilder.toString());
            }
            name1 = null;
            name0 = null;
            
            i++;
        }
    }

    protected void generateCodeList(Symbol processSymbol) {
        ProcessDescriptor processDescriptor = processSymbol.getValue().getProcessDescriptor();
        // add a jump back to the entry label of the process at its end
        insertBranch(processDescriptor.getIDLabel());
        
        processDescriptor.getCodeList().dump();
        
        // Here we arrange the code into a 1d simulator usable array.
        DAGList dagList = processDescriptor.getCodeList().emitCode();
        // An empty code list after emit is reported as an internal error and no instructions are
        // built.
        if (dagList.size() == 0) {
            this.messageHandler.error(SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
        } else {
            // do forest by forest
            InstructionList instructionList = processDescriptor.getInstructionList();
            for (DAG dag : dagList) {
                instructionList.add(new Instruction(dag, dagList));
            }

            // give each indirect instruction its own temporary symbol at the source's address
            for (Instruction instruction : instructionList) {
                if (instruction.getOpCode() == TreeOperator.INDIRECT) {
                    Symbol source = instructionList.get(instruction.getKid(0)).getSymbol(0);
                    Symbol result = Symbol.createNewTemporary(source.getObjectStorageClass(), source.getType());
                    result.setAddress(source.address);
                    instruction.setSymbol(0, result);
                }
            }
        }
    }

    /**
     * Create a branch to a label and hang it off the process body.
     * @param idLabel is the unique ID of this label (0 is an error).
     */
    protected void insertBranch(int idLabel) {
        // Label IDs come from Symbol.uniqueNumber; 0 means "no label" (ifElse clears nextIfLabel
        // to 0), so it is reported and nothing is emitted.
        if (idLabel == 0) {
            this.messageHandler.error(SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
            return;
        }

        // get the current descriptor
        ProcessDescriptor currentProcessDescriptor = this.dataStore.getCurrentProcess().getValue().getProcessDescriptor();
        // see if we already have a symbol
        Symbol labelSymbol = currentProcessDescriptor.retrieveLabel(idLabel);
        if (labelSymbol == null) {
            labelSymbol = currentProcessDescriptor.addLabel(idLabel);
        }

        // end the current instruction stream
        moveCurrentForestToCurrentProcess();

        // create a new forest and cause it to branch
        DAGForest newDAGForest = new DAGForest();
        DAG newDAG = new DAG(TreeOperator.JUMP, new DAG(TreeOperator.ADDRESS_GLOBAL, null, null, labelSymbol), null, null);
        newDAGForest.add(newDAG);

        // add it to the code stream
        Code newCode = new Code(Opcode.LABEL, newDAGForest);
        currentProcessDescriptor.addCode(newCode);
        // After adding the jump, jumps made redundant by it for this label are removed from the
        // code list.
        currentProcessDescriptor.getCodeList().removeRedundantJumps(labelSymbol);
    }

    /**
     * Create a label and a tree, then hang it off the process body.
     * @param idLabel is the unique ID of this label (0 is an error).
     */
    protected void defineLabel(int idLabel) {
        if (idLabel == 0) {
            this.messageHandler.error(SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
            return;
        }
        // get the current descriptors
        ProcessDescriptor currentProcessDescriptor = this.dataStore.getCurrentProcess().getValue().getProcessDescriptor();
        // see if we already have a symbol
        Symbol labelSymbol = currentProcessDescriptor.retrieveLabel(idLabel);
        if (labelSymbol == null) {
            labelSymbol = currentProcessDescriptor.addLabel(idLabel);
        }

        // end the current instruction stream
        moveCurrentForestToCurrentProcess();

        // create a new forest and tag with a label
        DAGForest newDAGForest = new DAGForest();
        DAG newDAG = new DAG(TreeOperator.LABEL, null, null, labelSymbol);
        newDAGForest.add(newDAG);
        // add it to the code list
        Code newCode = new Code(Opcode.LABEL, newDAGForest);
        currentProcessDescriptor.addCode(newCode);
        // After placing the label, jumps that only lead to another jump to this label are
        // collapsed.
        currentProcessDescriptor.getCodeList().removeJumpsToJumps(labelSymbol);
    }

    /**
     * iterationStatement: WHILE condition LOOP sequential_statement END LOOP
     *
     * @param conditionObject
     * @return
     */
    public Object iterationScheme(Object conditionObject) {
        Tree condition = Validator.isTree(conditionObject);

        // branch label for the top of the loop
        int label0 = Symbol.uniqueNumber();
        // branch to here for an exit
        int label1 = Symbol.uniqueNumber();

        // start the legs for this loop
        Flow flow = new Flow(label0, label1);
        // record the flow for later use!
        this.loopFlowStack.push(flow);

        // define the label
        defineLabel(label0);

        // the loop condition is put on a separate DAG forest and used to generate
        // the intermediate code. This is then appended to the Process.
        if (condition != null) {
            // make a conditional branch to the loop exit
            moveCurrentForestToCurrentProcess();
            // A false condition branches to the exit label; a true one falls through into the
            // body.
            DAG.constructDAG(Tree.createConditionalTree(condition), 0, label1);
            if (this.dataStore.getCurrentForest().DAGCountThresholdMet() == true) {
                moveCurrentForestToCurrentProcess();
            }
        }
        return null;
    }

    /**
     * iterationScheme: WHILE condition LOOP sequential_statement END LOOP
     * iterationStatement: iterationScheme LOOP sequential_statement END LOOP
     * While pushed a flow on the stack. We'll unwind it here. The last part of the While.
     */
    public void loopStatement() {
        // Pops the flow pushed by iterationScheme; nested loops rely on this stack order.
        Flow flow = this.loopFlowStack.pop();
        // the instruction stream between the while and the end loop
        moveCurrentForestToCurrentProcess();
        // the unconditional branch to the top of the while
        insertBranch(flow.getLabel(0));
        // a label to exit the while loop, if needed
        defineLabel(flow.getLabel(1));
    }

    public void exitStatement(Object conditionObject) {
        Tree condition = Validator.isTree(conditionObject);
        // Uses peek, not pop, so the loop's flow stays for its end; an empty stack means exit
        // outside a loop.
        Flow flow = this.loopFlowStack.peek();
        if (flow == null) {
            this.messageHandler.error(SCLErrorType.SCL029_EXIT_NOT_IN_LOOP);
        } else {
            moveCurrentForestToCurrentProcess();
            if (condition != null) {
                // conditional
                moveTreeToCurrentProcess(createConditionalTree(condition), flow.getLabel(1), 0);
            } else {
                // unconditional
                insertBranch(flow.getLabel(1));
            }
        }
    }

    /**
     * selected_name: prefix DOT suffix
     * prefix: name | function_call
     * @param prefixObject
     * @param stringObject
     * @return
     */
    public Tree selectedName(Object prefixObject, String stringObject) {
        Tree name = null;
        Tree prefix = Validator.isTree(prefixObject);

        // prefix must be a tree and the id must be a String
        if (prefix != null && stringObject != null) {
            Type prefixType = prefix.getType();
            // prefix's type must be a record or else...
            if (prefixType != null && prefixType.isRecord() == true) {
                name = Tree.makeRecordElementTree(prefix, stringObject);
            } else {
                String prefixString = "unknown";
                // build an id.id in the message if we can
                if (prefix.getOperator() == TreeOperator.ADDRESS_GLOBAL) {
                    prefixString = prefix.getSymbol().getName();
                }
                this.messageHandler.error(SCLErrorType.SCL023_NOT_ELEMENT, prefixString + "." + stringObject);
            }
        } else {
            // should never happen!
            this.messageHandler.error(SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
       }
       return name;
    }

    /**
     * relation: expression (EQUALITY expression | GE_THAN expression | L_THAN expression)
     * @param treeOperatorObject
     * @param leftObject
     * @param rightObject
     * @return
     */
    public Tree relationComparison(Tree.TreeOperator treeOperatorObject, Object leftObject,
            Object rightObject) {
        Tree left = Validator.isTree(leftObject);
        Tree right = Validator.isTree(rightObject);
        return Tree.relationComparison(treeOperatorObject, left, right);
    }

    /**
     * variable_declaration: identifier_list COLON subtype_indication SEMICOLON
     * @param idListObject
     * @param subtypeObject
     * @param initialObject
     */
    public void variableDeclaration(Object idListObject, Object subtypeObject, Object initialObject) {
        ArrayList<String> idList = Validator.isStringList(idListObject);
        SubtypeIndication subtype = Validator.isSubtypeIndication(subtypeObject);
        Tree initial = Validator.isTree(initialObject);
        // need a value
        SymbolValue initValue = new SymbolValue();
        // in case we get nothing out of the initial value
        initValue.setValueLong(0);
        if (initial != null) {
            initial = initial.getLValue();
            if (initial.getOperator() == TreeOperator.ADDRESS_GLOBAL && initial.getSymbol().getType() != null) {
                initValue.setValueLong(initial.getSymbol().getValue().getValueLong());
            }
        }
        Type type = Type.createType(subtype);
        if (type != null) {
            Symbol newType = null;
            // All identifiers in the list share the same type and the same initial value object.
            for (String symbolName: idList) {
                newType = this.symbolTableIdentifier.retrieveSymbol(symbolName);
                if (newType == null) {
                    // make a new variable and insert it
                    newType = Symbol.createNewVariable(symbolName, type, initValue);
                    this.symbolTableIdentifier.addSymbol(newType);
                } else {
                    this.messageHandler.error(SCLErrorType.SCL003_REDEFINED_ID, symbolName);
                }
            }
        }
    }

    /**
     * variable_assignment_statement: name COLON_EQUALS expression SEMICOLON
     * @param targetObject
     * @param expressionObject
     * @return
     */
    public Tree variableAssignmentStatement(Object targetObject, Object expressionObject) {
        Tree target = Validator.isTree(targetObject);
        Tree expression = Validator.isTree(expressionObject);
        return Tree.constructAssignmentTree(target, expression);
    }

    /**
     * function_call: name [ actual_parameter_part ]
     * actual_parameter_part: LPAREN actual_parameter_list RPAREN
     *
     * If the name can't be resolved to a function, a placeholder symbol of type
     * void is added to the identifier table and null is returned.
     * Procedure and function calls must be declared before they are used.
     *
     * @param id
     * @param parametersObject
     */
    public Tree functionCall(String id, Object parametersObject) {
        Tree functionTree = null;

        // at the very least we'll have an id
        ArrayList<Tree> arguments = Validator.isTreeList(parametersObject);

        Symbol functionSymbol = this.symbolTableIdentifier.retrieveSubProgSymbol(id, arguments);
        // An unresolved function name is added as a void symbol and null is returned; later
        // lookups then find that symbol.
        if (functionSymbol == null) {
           this.symbolTableIdentifier.addSymbol(new Symbol(id, this.typeTable.getType("<void>")));
        } else {
            Tree seed = new Tree(functionSymbol);
            functionTree = constructFunctionCallTree(seed, arguments);
        }
        return functionTree;
    }

    protected Tree constructFunctionCallTree(Tree function, ArrayList<Tree>arguments) {
        Tree callTree = null;
        Type typeVoid = this.typeTable.getType("<void>");
        Symbol functionSymbol = function.getSymbol();
        Type functionType = functionSymbol.getType();

        // Only function types are called here; a procedure or other symbol in an expression is
        // reported.
        if (functionType.isFunction()) {
            ArrayList<FormalParameter> formals = functionType.getParameters();
            function = Tree.makePointerTree(function);
            int numFormals = 0;
            if (formals != null) {
                 numFormals = formals.size();
            }
            int numArguments = 0;
            if (arguments != null) {
                numArguments = arguments.size();
            }
            if (numArguments  > numFormals) {
                messageHandler.error(SCLErrorType.SCL012_INVALID_PARAM_COUNT,
                        String.format("%s (expected:%d, actual:%d)",
                        functionSymbol.getName(), numFormals, numArguments));
                numArguments = numFormals;
            }
            Tree argumentTree = null;
            FormalParameter formal;
            Tree argument;
            for (int a = 0; a < numArguments; a++) {
                formal = formals.get(a);
                argument = arguments.get(a);
                if (formal.getType() == typeVoid) {
                    messageHandler.error(SCLErrorType.SCL012_INVALID_PARAM_COUNT);
                    break;
                }
                argumentTree = addArgumentToTree(argument, argumentTree, functionSymbol, formal, a);
            }
            callTree = Tree.createCallTree(function, functionType, argumentTree);
        } else {
            messageHandler.error(SCLErrorType.SCL031_BAD_FUNCTION_EXPRESSION, functionSymbol.getName());
        }
        return callTree;
    }

    /**
     * actual_parameter_part: LPAREN actual_parameter_list RPAREN
     * actual_parameter_list: actual_parameter_list COMMA actual_parameter
     * actual_parameter: [ designator RIGHTARROW ] expression
     * designator: identifier
     * expression: relation (LOGICAL relation)
     *
     * @param listObject
     * @param parameterObj
     * @return
     */
    public ArrayList<Tree> actualParameterList(Object listObject, Object parameterObj) {
        ArrayList<Tree> retList = Validator.isTreeList(listObject);
        Tree parameter = Validator.isTree(parameterObj);
        if (retList == null) {
            retList = new ArrayList<Tree>();
        }
        retList.add(parameter);
        return retList;
    }

    /**
     * relation: expression (EQUALITY expression | GE_THAN expression | L_THAN expression)
     * expression: relation (LOGICAL relation)
     * term: [ unary_operator ] primary ( addop primary )*
     * primary: name | literal | LPAREN expression RPAREN | function_call_or_indexed_name | object
     * addop: PLUS|MINUS|AMPERSAND
     *
     * @param operator
     * @param leftObject
     * @param rightObject
     */
    public Tree relationArithmetic(Tree.TreeOperator operator, Object leftObject, Object rightObject) {
        Tree left = Validator.isTree(leftObject);
        Tree right = Validator.isTree(rightObject);
        Tree retVal = null;

        switch (operator) {
            // term
            case ADDITION:
            case SUBTRACTION:
                retVal = Tree.createAdditionRelation(operator, left, right);
                break;

           // factor
           case MULTIPLICATION:
                retVal = Tree.createMultiplicationRelation(left, right);
                break;

            case DIVISION:
                retVal = Tree.createDivisionRelation(left, right);
                break;
        }
        return retVal;
    }

    /**
     * if_primary: IF condition THEN sequence_of_statements
     * elif_else_primary: if_primary
     * @param conditionObject
     */
    public void ifPrimary(Object conditionObject) {
        Tree condition = Validator.isTree(conditionObject);

        // branch label for the next part of the if
        int label0 = Symbol.uniqueNumber();
        // branch to here for an exit
        int label1 = Symbol.uniqueNumber();

        // start the legs for this if statement
        Flow flow = new Flow(label0, label1);
        // record the flow for later use!
        this.ifFlowStack.push(flow);

        // end the current instruction segment with the condition
        // for the if statement and a branch to the next branch

        // move the current forest (instruction stream between the if and
        // any statements before it) to the process
        moveCurrentForestToCurrentProcess();

        // A missing condition is treated as false, so the THEN branch is always skipped but the
        // label structure stays balanced.
        if (condition == null) {
            // make a tree with a false condition
            Symbol falseSymbol = this.symbolTableLiteral.retrieveOrAddLiteral(false, "boolean");
            condition = new Tree(falseSymbol);
        }

        // make a conditional branch to the next path
        DAG.constructDAG(Tree.createConditionalTree(condition), 0, label0);
        if (this.dataStore.getCurrentForest().DAGCountThresholdMet() == true) {
            moveCurrentForestToCurrentProcess();
        }

        // this if statement is entering a next if primary
        flow.setNextIfLabel(label0);
    }

    /**
     * if_primary: IF condition THEN sequence_of_statements
     * elif_else_primary: if_primary
     * elif_else_list: elif_primary
     */
    public void ifEnd() {
        Flow ifFlow = this.ifFlowStack.pop();
        if (ifFlow == null) {
           this.messageHandler.error(SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
        }
        // end the if chain
        moveCurrentForestToCurrentProcess();

        // Finish setting up any previous condition that wasn't true.
        // There is no condition at the end elif-else-list, so there is only
        // one label set to fix up, the one for the last if.
        if (ifFlow.getNextIfLabel() != 0) {
            defineLabel(ifFlow.getNextIfLabel());
        }

        // end the if statement
        defineLabel(ifFlow.getLabel(1));
    }

    /**
     * elif_else_primary: if_primary ELSE sequence_of_statements
     */
    public void ifElse() {
        Flow ifFlow = this.ifFlowStack.peek();
        if (ifFlow == null) {
           this.messageHandler.error(SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
        }
        // Finish setting up any previous condition that wasn't true.
        // end the current instruction segment
        moveCurrentForestToCurrentProcess();
        
        // An un-conditional branch to the end end if
        insertBranch(ifFlow.getLabel(1));

        // this is where to jump for the end elif case
        defineLabel(ifFlow.getNextIfLabel());

        // Zero out the next if label, so no additional label is defined at the end.
        ifFlow.setNextIfLabel(0);
    }

    /**
     * elif_else_primary: if_primary ELSIF condition SEMICOLON sequence_of_statements elif_else_list
     * @param conditionObject
     */
    public void ifElif(Object conditionObject) {
        Tree condition = Validator.isTree(conditionObject);
        if (condition != null) {
            Flow ifFlow = this.ifFlowStack.peek();
            if (ifFlow == null) {
               this.messageHandler.error(SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
            }
            // end this if statement
            moveCurrentForestToCurrentProcess();
            // An un-conditional branch to the end of the entire if structure.
            insertBranch(ifFlow.getLabel(1));

            // set up a place for the previous if not evaluating to jump to.
            // Place code to support the previous label.
            defineLabel(ifFlow.getNextIfLabel());

            // set up a label for this elif
            ifFlow.setNextIfLabel(Symbol.uniqueNumber());

            // put in the conditional branch to the next elif
            DAG.constructDAG(Tree.createConditionalTree(condition), 0, ifFlow.getNextIfLabel());
            if (this.dataStore.getCurrentForest().DAGCountThresholdMet() == true) {
                moveCurrentForestToCurrentProcess();
            }
        }
    }

    /**
     * procedure_call: name [ actual_parameter_part ]
     * actual_parameter_part: LPAREN actual_parameter_list RPAREN
     *
     * @param id
     * @param parametersObject
     */
    public void procedureCall(String id, Object parametersObject) {
        // at the very least we'll have an id
        ArrayList<Tree> parameters = Validator.isTreeList(parametersObject);
        // A call with no parameter list does nothing here, not even an error.
        if (id != null && parameters != null) {
            Symbol procSymbol = this.symbolTableIdentifier.retrieveSubProgSymbol(id, parameters);
            if (procSymbol == null) {
               this.symbolTableIdentifier.addSymbol(new Symbol(id, this.typeTable.getType("<void>")));
            } else {
                Tree seed = new Tree(procSymbol);
                Tree callTree = createCallTree(seed, parameters);
                
                if (callTree != null) {
                    DAG.constructDAG(callTree, 0, 0);
                    if (this.dataStore.getCurrentForest().DAGCountThresholdMet()) {
                        moveCurrentForestToCurrentProcess();
                    }
                }
            }
        }
    }

    /**
     * relation_not: [NOT] relation
     * @param primaryObject
     * @return
     */
    public Tree relationNot(Object primaryObject) {
       Tree retTree = null;
       Tree primary = Validator.isTree(primaryObject);
       if (primary != null) {
           retTree = Tree.Not(primary);
       }
       return retTree;
    }

   /**
    * shared_label_declaration: IDENTIFIER SEMICOLON
    * @param idObject
    */
    public void sharedLabelDeclaration(String idObject) {
        Symbol symbol  = this.symbolTableIdentifier.retrieveSymbol(idObject);
        // A redefinition is reported but the new symbol is still added.
        if (symbol != null) {
            this.messageHandler.error(SCLErrorType.SCL003_REDEFINED_ID, idObject);
        }

        symbol = new Symbol();
        symbol.setName(idObject);
        symbol.setObjectStorageClass(ObjectStorageClass.CONSTANT);
        symbol.resolveSharedLabel();
        symbol.setType(this.typeTable.getType("paddress"));
        this.symbolTableIdentifier.addSymbol(symbol);
    }

   /**
    * shared_variable_declaration ident SEMICOLON
    * @param idObject
    */
    public void sharedVariableDeclaration(String idObject) {
        Symbol symbol  = this.symbolTableIdentifier.retrieveSymbol(idObject);
        if (symbol != null) {
            this.messageHandler.error(SCLErrorType.SCL003_REDEFINED_ID, idObject);
        }

        symbol = new Symbol();
        symbol.setName(idObject);
        symbol.setObjectStorageClass(ObjectStorageClass.SIGNAL);
        symbol.getValue().setValueLong(0);
        symbol.setType(this.typeTable.getType("UniversalInteger"));
        symbol.resolveSharedVar();
        AttributeList aList = symbol.getAttributeList();
        // Shared variables can be used as the GPR target of TRIGGERIN and TRIGGERINGPR calls.
        aList.addAttribute(new Attribute(AttributeID.TRIGGERIN, null, true, dataStore));
        aList.addAttribute(new Attribute(AttributeID.TRIGGERINGPR, null, true, dataStore));
        
        this.symbolTableIdentifier.addSymbol(symbol);
    }

   /**
    * shared_Location_declaration: IDENTIFIER AT expression SEMICOLON
    * @param identifier
    * @param expressionObject
    */
    public void sharedLocationDeclaration(String identifier, Object expressionObject) {
        Symbol symbol  = this.symbolTableIdentifier.retrieveSymbol(identifier);
        if (symbol != null) {
            this.messageHandler.error(SCLErrorType.SCL003_REDEFINED_ID, identifier);
        }

        Tree expression = Validator.isTree(expressionObject);
        if (expression == null) {
            this.messageHandler.error(SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
            return;
        }

        symbol = new Symbol();
        symbol.setName(identifier);
        symbol.setObjectStorageClass(ObjectStorageClass.SIGNAL);
        symbol.getValue().setValueLong(0);
        symbol.setType(this.typeTable.getType("UniversalInteger"));
        // The location address is read from the expression's symbol value, so the expression must
        // resolve to a single symbol.
        symbol.setAddress(expression.getSymbol().getValue().getValueLong());
        AttributeList aList = symbol.getAttributeList();
        aList.addAttribute(new Attribute(AttributeID.TRIGGERIN, null, true, dataStore));
        aList.addAttribute(new Attribute(AttributeID.TRIGGERINGPR, null, true, dataStore));

        this.symbolTableIdentifier.addSymbol(symbol);
    }

   /**
    * file_declaration: identifier COLON subtype_indication SEMICOLON
    * @param id
    * @param subTypeObject
    */
    public void fileDeclaration(String id, Object subTypeObject) {
        SubtypeIndication subtype = Validator.isSubtypeIndication(subTypeObject);

        // we could have been handed an empty subtype, an empty name or a type
        // that isn't file type "text", signal an error and move on
        if ( subtype == null ||
             id == null ||
             id.length() == 0 ||
             subtype.getTypeMark().getType().getName().equalsIgnoreCase("text") == false) {
             unsupportedFeature();
             return;
         }

        Type type = Type.createType(subtype);
        if (type != null) {
            Symbol symbol = this.symbolTableIdentifier.retrieveSymbol(id);
            if (symbol != null) {
                // the name matches a previously declared symbol
                this.messageHandler.error(SCLErrorType.SCL003_REDEFINED_ID, id);
                return;
            } else {
                symbol = new Symbol(id);
                symbol.setObjectStorageClass(ObjectStorageClass.FILE);
                symbol.setType(type);
                this.symbolTableIdentifier.addSymbol(symbol);
            }
       }
   }

    /**
     * sensitivity_list: sensitivity
     * sensitivity_list: sensitivity_list COMMA sensitivity
     * @param sListObject
     * @param sensitivityObject
     * @return
     */
    public ArrayList<Tree> sensitivityList(Object sListObject, Object sensitivityObject) {
        ArrayList<Tree> sList = Validator.isTreeList(sListObject);
        Tree sensitivity = Validator.isTree(sensitivityObject);

        if (sensitivity != null) {
            // A PC entry is rejected; a rejected first entry leaves the list null.
            if (sensitivity.isPC() == false) {
                if (sList == null) {
                    sList = new ArrayList<Tree>();
                }
                sList.add(sensitivity);
            } else {
                // a sensitivity to the PC is not allowed here
                this.messageHandler.error(SCLErrorType.SCL046_SENSITIVITY_IS_PC);
            }
        } else {
            this.messageHandler.error(SCLErrorType.SCL045_NOT_A_SENSITIVITY);
        }
        return sList;
    }
}
