/*
 * Runs the compiled form of an SCL stimulus script inside the simulator. Each Instruction is built
 * from one DAG node and keeps its operator, operand size, up to two symbols and up to two child
 * indexes into the process's instruction list. execute() carries out that operator against shared
 * simulator state (symbol values, pins, SFRs, register memory, files, injection sets) and moves
 * the owning process's program counter. init() must run before any instruction is built or run,
 * since the constructor and every execute path read the static references it sets. Built-in calls
 * read their arguments by walking a chain of ARGUMENT instructions linked through kids[1], and the
 * boolean from execute() tells the process whether it is still running or has stopped at a Pause.
 */
package com.microchip.mplab.mdbcore.simulator.scl;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.scl.SCLMessageHandler.SCLErrorType;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * <p/>
 * Title: Instruction </p>
 * <p/>
 * Description: An instruction for the SCL DAG. Accessed by processes </p>
 */
public class Instruction {

   // static data =============================================================
   static final long[] BIT_MASK =
   {0x00000000, 0x00000001, 0x00000003, 0x00000007, 0x0000000F, 0x0000001F,
      0x0000003F, 0x0000007F, 0x000000FF, 0x000001FF, 0x000003FF, 0x000007FF,
      0x00000FFF, 0x00001FFF, 0x00003FFF, 0x00007FFF, 0x0000FFFF, 0x0001FFFF,
      0x0003FFFF, 0x0007FFFF, 0x000FFFFF, 0x001FFFFF, 0x003FFFFF, 0x007FFFFF,
      0x00FFFFFF, 0x01FFFFFF, 0x03FFFFFF, 0x07FFFFFF, 0x0FFFFFFF, 0x1FFFFFFF,
      0x3FFFFFFF, 0x7FFFFFFF, 0xFFFFFFFFL
   };
   
   /**
    * Device family read in init(); assignment and init() test it for PIC32 to pick which memory a
    * signal write or dataMemory setup uses.
    */
   protected static SimulatorDataStore.FamilyType familyType = null;
   /**
    * fileMemWordSize holds the register word width in bits and fileMemWordMask below holds a mask
    * of that many low bits; init() sets both together from the memory model, and executeWait
    * builds its value-change masks from them.
    */
   protected static int fileMemWordSize = 8;
   protected static long fileMemWordMask = 0X000000FF;
   /**
    * Address step between consecutive register words, taken from the memory model in init();
    * executeReadBytes multiplies it by the byte index to place each value.
    */
   protected static long fileMemAddrInc = 1L;
   /**
    * Only assigned by init() when the family is PIC32, and only read on that same PIC32 path in
    * executeAssignment.
    */
   protected static Memory dataMemory = null;
   protected static Memory fileRegisterMemory = null;
   protected static Memory peripheralMemory = null;
   protected static Processor processor = null;
   protected static SCLDataStore sclDataStore = null;
   protected static SimulatorDataStore simDataStore = null;
   protected static SCLMessageHandler messageHandler = null;
   protected static SFRSet sfrSet = null;
   /**
    * One BufferedReaderHandler per open reader, shared by every instruction: executeReadBytes
    * creates entries, executeEndFile consults them, and executeFileClose and the end-of-data case
    * in executeReadBytes remove them.
    */
   protected static HashMap<BufferedReader, BufferedReaderHandler> handlers =
                            new HashMap<BufferedReader, BufferedReaderHandler>();
   // static data =============================================================
   protected static final int NO_KID = -1;

   // fields ==================================================================
   protected int kids[] = {NO_KID, NO_KID};
   /**
    * Operator copied from the DAG node; execute() switches on it, so an operator with no case
    * there does nothing and leaves the program counter where it is.
    */
   protected Tree.TreeOperator opCode = null;
   protected int opSize = 0;
   /**
    * Set at the start of each execute() call and used by all helper methods to resolve child
    * indexes, so helpers only work during or after an execute() on the same instruction.
    */
   protected Process process = null;
   /**
    * symbols[0] is the main operand or result slot; for comparisons the constructor leaves the
    * branch target label here, and for CALL it receives the built-in's return value.
    */
   protected Symbol[] symbols = {null, null};

   // constructors ============================================================
   public Instruction() {   }

   /**
    *
    * @param dag DAG
    * @param dagList DAGList
    */
   public Instruction(DAG dag, DAGList dagList) {
      // Copies the node's operator, size and both symbols first; the switch below may then replace
      // symbols[0] with the symbol it is equated to.
      opCode = dag.getOpCode();
      opSize = dag.getOpSize();
      symbols[0] = dag.getSymbol(0);
      symbols[1] = dag.getSymbol(1);

      // Turns each child DAG into its position in dagList so that at run time
      // process.getInstruction(kids[k]) finds the matching Instruction; a missing child keeps
      // NO_KID.
      for (int k = 0; k < 2; k++) {
         DAG kid = dag.getKid(k);
         if (null != kid) {
            int dagNum = dagList.indexOf(kid);
            if (dagNum != -1) {
               kids[k] = dagNum;
            }
            else {
               // A child that is not in the list is reported through the message handler, which
               // init() must already have set, and kids[k] stays NO_KID.
               messageHandler.error(SCLMessageHandler.SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
            }
         }
      }

      // Operator-specific fixups made once at build time rather than on every execution.
      Symbol tempSymbol;
      switch (opCode) {
         case ADDRESS_GLOBAL:
            tempSymbol = dag.getSymbol(0);
            // A global that names an ordinary symbol equated to another is replaced by that
            // target, so later reads and writes go straight to the equated symbol.
            if ((tempSymbol.getSignature() == Symbol.Signature.SYMBOL) &&
                (tempSymbol.getValue().getEquatedTo() != null)) {
               symbols[0] = tempSymbol.getValue().getEquatedTo();
            }
            break;
         case LABEL:
            // Records this label's own position in the list on its symbol, which is where
            // executeCompare and executeJump later read the branch target from.
            symbols[0].getValue().setInstructionNumber(dagList.indexOf(dag));
            break;
         case EQUALITY:
         case INEQUALITY:
         case GREATER_THAN_OR_EQUAL:
         case LESS_THAN:
         case GREATER:
         case LESS_THAN_OR_EQUAL:
            // For a comparison symbols[0] is the branch label; following an equate here means the
            // branch target is read from the final symbol at run time.
            if (symbols[0].getValue().getEquatedTo() != null) {
               symbols[0] = symbols[0].getValue().getEquatedTo();
            }
            break;
      }
   }

   // accessors ===============================================================

   /**
    *
    * @param k int
    * @return int
    */
   public int getKid(int k) { return kids[k]; }

   /**
    *
    * @return TreeOperator
    */
   public Tree.TreeOperator getOpCode() { return opCode; }

   /**
    *
    * @return int
    */
   public int getOpSize() { return opSize; }

   /**
    *
    * @param s int
    * @return Symbol
    */
   public Symbol getSymbol(int s) { return symbols[s]; }

   /**
    *
    * @param k int
    * @param newKid int
    */
   public void setKid(int k, int newKid) {
      // Rewires a child link; the index must match the position used by process.getInstruction,
      // the same numbering the constructor produced from dagList.
      kids[k] = newKid;
   }

   /**
    *
    * @param op TreeOperator
    */
   public void setOpCode(Tree.TreeOperator op) { this.opCode = op; }

   /**
    *
    * @param s int
    */
   public void setOpSize(int s) { this.opSize = s; }

   /**
    *
    * @param s int
    * @param sym Symbol
    */
   public void setSymbol(int s, Symbol sym) { this.symbols[s] = sym; }

   // methods =================================================================
   /**
    *
    * @param dataStore SCLDataStore
    */
   public static void init(SCLDataStore dataStore) {
      // Must be called before any constructor or execute(), since those read messageHandler,
      // sfrSet, the memories and familyType from these statics; calling it again replaces them for
      // every instruction.
      sclDataStore = dataStore;
      Instruction.simDataStore = dataStore.getSimulatorDataStore();
      messageHandler = sclDataStore.getSCLMessageHandler();
      
      // fileRegisterMemory below is filled from the store's SFR memory, so SFR and general
      // register reads in this class all go through that one Memory.
      SimulatorDataStore simDataStore = sclDataStore.getSimulatorDataStore();
      fileRegisterMemory = simDataStore.getSFRMemory();
      peripheralMemory = simDataStore.getPeripheralMemory();
      processor = simDataStore.getProcessor();
      sfrSet = processor.getSFRSet();
      familyType = simDataStore.getDeviceFamily();
      // dataMemory is set only for PIC32; for other families it keeps whatever it held before.
      if (familyType == SimulatorDataStore.FamilyType.PIC32) {
         dataMemory = simDataStore.getFileMemory();
      }
      
      // WordSize() is read as a byte count: 1, 2 or 4 bytes give 8, 16 or 32 bits with the
      // matching mask, for example 2 gives 16 and 0xFFFF; any other size leaves the previous
      // values untouched.
      switch (fileRegisterMemory.GetMemoryModel().WordSize()) {
         case 1:
            fileMemWordSize = 8;
            fileMemWordMask = 0X000000FF;
            break;
         case 2:
            fileMemWordSize = 16;
            fileMemWordMask = 0X0000FFFF;
            break;
         case 4:
            fileMemWordSize = 32;
            fileMemWordMask = 0XFFFFFFFFL;
            break;
      }
      // Used when stepping through consecutive words, for example 2 means the third word after
      // 0x100 is at 0x104.
      fileMemAddrInc = fileRegisterMemory.GetMemoryModel().WordIncrement();
   }

   /**
    *
    * @param process Process
    * @return boolean
    */
   public boolean execute(Process process) {
      // Only CALL can clear this; every other operator reports the process as still active.
      boolean stillActive = true;
      this.process = process;

      // Comparisons and JUMP set the program counter themselves and so skip the incrementPC that
      // the other cases perform after their work.
      switch (this.opCode) {
         case ADDRESS_GLOBAL:
         case LABEL:
         case ELEMENT:
            process.incrementPC();
            break;
         case EQUALITY:
         case INEQUALITY:
         case GREATER_THAN_OR_EQUAL:
         case LESS_THAN:
         case GREATER:
         case LESS_THAN_OR_EQUAL:
            executeCompare();
            break;
         case ADDITION:
         case SUBTRACTION:
         case MULTIPLICATION:
         case DIVISION:
            executeArithmetic();
            process.incrementPC();
            break;
         case ARGUMENT:
            // Links this ARGUMENT to the one before it by storing the previous argument PC in
            // kids[1], then makes this one the head, so built-ins walking from the head read the
            // most recently executed argument first and follow kids[1] backward.
            kids[1] = process.getArgumentPC();
            process.setArgumentPC(process.getPC());
            process.incrementPC();
            break;
         case ASSIGNMENT:
            executeAssignment();
            process.incrementPC();
            break;
         case CALL:
            stillActive = executeCall();
            // After the call consumes its arguments, the head is reset to Integer.MAX_VALUE; the
            // next ARGUMENT stores that in kids[1], which ends the next chain and is what
            // executeWait tests for.
            process.setArgumentPC(Integer.MAX_VALUE);
            process.incrementPC();
            break;
         case INDIRECT:
            executeIndirect();
            process.incrementPC();
            break;
         case JUMP:
            executeJump();
            break;
         case BITWISE_COMPLIMENT:
            executeBitwiseComplement();
            process.incrementPC();
            break;
         case CONVERT_PHYSICAL:
            executeConvertPhysical();
            process.incrementPC();
            break;
      }

      return stillActive;
   }

   /**
    * execute arithmetic opCodes (ADDITION, SUBTRACTION, MULTIPLICATION, DIVISION)
    */
   public void executeArithmetic() {
      // Both operands come from the child instructions through operandValue, so pins read as 0 or
      // 1 and register signals read their current memory word.
      long result = 0;

      long lVal = process.getInstruction(kids[0]).operandValue();
      long rVal = process.getInstruction(kids[1]).operandValue();

      switch (opCode) {
         case ADDITION:
            result = lVal + rVal;
            break;
         case SUBTRACTION:
            result = lVal - rVal;
            break;
         case MULTIPLICATION:
            result = lVal * rVal;
            break;
         // Integer division truncates toward zero, for example 7 / 2 gives 3 and -7 / 2 gives -3.
         case DIVISION:
            if (rVal != 0L) {
               result = lVal / rVal;
            }
            else {
               // After a zero divisor is reported, result stays 0 and that 0 is still stored into
               // the symbol below.
               messageHandler.error(SCLErrorType.SCL033_DIVIDE_BY_ZERO);
            }
            break;
      }

      // The result goes into this instruction's own symbol, which later instructions read back as
      // an operand.
      symbols[0].getValue().setValueLong(result);
   }

   /**
    * the comparison opCodes have the same structure
    */
   protected void executeCompare() {
      // kids[0] and kids[1] are the two sides; symbols[0] of this instruction is the label whose
      // instruction number the branch jumps to.
      Instruction leftInstruction = process.getInstruction(kids[0]);
      Instruction rightInstruction = process.getInstruction(kids[1]);
      Symbol leftSymbol = leftInstruction.getSymbol(0);
      Symbol rightSymbol = rightInstruction.getSymbol(0);
      int nextPC = symbols[0].getValue().getInstructionNumber();
      boolean takeBranch = false;

      // Numeric comparison runs unless both sides are string-typed symbols; when both are strings
      // takeBranch stays false and execution falls through to the next instruction.
      if ((leftSymbol == null) || (rightSymbol == null) ||
          !(leftSymbol.getType().isString()) ||
          !(rightSymbol.getType().isString())) {
         long leftValue = leftInstruction.operandValue();
         long rightValue = rightInstruction.operandValue();

         // Comparing a pin needs a conversion on one side because operandValue reduces a pin to 0
         // or 1.
         if ((leftSymbol != null) && (rightSymbol != null) &&
             (leftSymbol.getValue().getPin() != null)) {
            if (rightSymbol.getType() ==
                sclDataStore.getTypeTable().getType("voltage")) {
               // Against a voltage the pin's analog value is scaled to microvolts to match the
               // other operand, for example 3.3 V becomes 3300000.
               leftValue = (long)(1e6 * leftSymbol.getValue().getPin().getAnalogValue());
            }
            else if (rightSymbol.getType() ==
                     sclDataStore.getTypeTable().getType("CharacterLiteral")) {
               // Against a character literal the right side becomes 1 for '1' and 0 for any other
               // character, matching the 0 or 1 that operandValue gives for the pin.
               if (rightSymbol.getValue().getValueChar() == '1') {
                  rightValue = 1;
               }
               else {
                  rightValue = 0;
               }
            }
         }

         switch (opCode) {
            case EQUALITY:
               takeBranch = (leftValue == rightValue);
               break;
            case INEQUALITY:
               takeBranch = (leftValue != rightValue);
               break;
            case GREATER_THAN_OR_EQUAL:
               takeBranch = (leftValue >= rightValue);
               break;
            case LESS_THAN:
               takeBranch = (leftValue < rightValue);
               break;
            case GREATER:
               takeBranch = (leftValue > rightValue);
               break;
            case LESS_THAN_OR_EQUAL:
               takeBranch = (leftValue <= rightValue);
               break;
            default:
               // Only reached if this method is called with a non-comparison operator; takeBranch
               // then stays false.
               messageHandler.error(SCLErrorType.SCL027_BAD_OPERAND);
         }
      }
      // A true condition jumps to the label position recorded by the constructor; otherwise
      // execution continues at the next instruction.
      if (takeBranch) {
         process.setPC(nextPC);
      }
      else {
         process.incrementPC();
      }
   }

   /**
    * special case bitwise complement of pin signal
    */
   protected void executeBitwiseComplement() {
      Instruction sourceInstruction = null;
      Instruction targetInsruction = null;
      sourceInstruction = process.getInstruction(kids[0]);

      // An ELEMENT operand is skipped with no change and no error; only a global operand is acted
      // on.
      if (sourceInstruction.opCode != Tree.TreeOperator.ELEMENT) {
         if (sourceInstruction.opCode == Tree.TreeOperator.ADDRESS_GLOBAL) {
            Pin pin = sourceInstruction.symbols[0].getValue().getPin();
            // An enum operand such as a boolean has no pin: its negation is the result.
            if (pin == null) {
               symbols[0].getValue().setValueLong(sourceInstruction.operandValue() == 0 ? 1 : 0);
               return;
            }
            // A pin is toggled by driving it externally to the opposite level; any state other
            // than LOW or HIGH is left as it is.
            switch (pin.get()) {
               case LOW:
                  pin.externalSet(Pin.PinState.HIGH);
                  break;
               case HIGH:
                  pin.externalSet(Pin.PinState.LOW);
                  break;
            }
         }
         else {
            messageHandler.error(SCLErrorType.SCL027_BAD_OPERAND);
         }
      }
   }

   /**
    * converts a time value (picoseconds) into instruction cycles
    */
   protected void executeConvertPhysical() {
      // The input time is in picoseconds, so dividing by 10^12 turns the product of time and
      // cycles per second into cycles.
      final long PICOSECONDS_PER_SECOND = 1000000000000L;
      TypeTable typeTable = sclDataStore.getTypeTable();
      Type TYPE_TIME = typeTable.getType("time");
      Type TYPE_CYCLE = typeTable.getType("cycle");
      Instruction sourceInstruction = process.getInstruction(kids[0]);
      Symbol sourceSymbol = sourceInstruction.getSymbol(0);
      Symbol destSymbol = symbols[0];
      Type sourceType = sourceSymbol.getType();
      Type destType = destSymbol.getType();
      long newValue = 0;
      long instructionCyclesPerSecond = 
              sclDataStore.getSimulatorDataStore().getCyclesPerSecond();
      
      // Conversion is done only from the time type to the cycle type; for any other pair the
      // destination is left unchanged.
      if ((sourceType == TYPE_TIME) && (destType == TYPE_CYCLE)) {
         long sourceValue = sourceSymbol.getValue().getValueLong();
         // Computes round(ps × cycles per second / 10^12) by summing logarithms, so the product is
         // never formed as a long; for example 1000000 ps at 4000000 cycles per second gives 4
         // cycles, and a 0 ps input gives log of zero, exp of minus infinity and a result of 0.
         newValue = (long)(Math.exp(Math.log(sourceValue) +
                                    Math.log(instructionCyclesPerSecond) -
                                    Math.log(PICOSECONDS_PER_SECOND)) + 0.5);
         destSymbol.getValue().setValueLong(newValue);
      }
   }

   /**
    * copies the value of a variable or signal into this instruction's symbol
    */
   protected void executeIndirect() {
      Instruction sourceInstruction = process.getInstruction(kids[0]);
      Symbol sourceSymbol = sourceInstruction.getSymbol(0);
      Symbol targetSymbol = symbols[0];
      // The source is reported if it is not a global, but the copy below is still attempted.
      if (sourceInstruction.getOpCode() != Tree.TreeOperator.ADDRESS_GLOBAL) {
         messageHandler.error(SCLErrorType.SCL016_INVALID_PARAM);
      }

      // A variable's value is converted to the target's type: truncated to a char, kept as a long,
      // or narrowed to an int for enums; other target types get nothing.
      if (sourceSymbol.getObjectStorageClass() == Symbol.ObjectStorageClass.VARIABLE) {
         long sourceValue = sourceInstruction.operandValue();
         SymbolValue targetValue = targetSymbol.getValue();

         switch (targetSymbol.getType().getOperator()) {
            case CHAR:
               targetValue.setValueChar((char) sourceValue);
               break;
            case INTEGER:
            case UNIVINT:
            case PHYSICAL:
            case UNSIGNED:
               targetValue.setValueLong(sourceValue);
               break;
            case ENUM:
               targetValue.setValueInt((int) sourceValue);
               break;
         }
      }
      else if (sourceSymbol.getObjectStorageClass() != Symbol.ObjectStorageClass.CONSTANT) {
         // assume signal

         long sourceAddress = sourceSymbol.getAddress();
         long result = 0;

         if (sourceSymbol.getIsPC()) {
            // A symbol flagged as the PC reads the simulated processor's current program counter
            // instead of memory.
            result = sclDataStore.getCurrentProcessorPC();
         }
         else {
            // An address that has an SFR is read through the SFR object; any other address is read
            // directly from register memory.
            SFR sfr = sfrSet.getSFR(sourceAddress);
            if (sfr != null) {
               result = sfr.read();
            }
            else {
               result += fileRegisterMemory.ReadWord(sourceAddress);
            }
         }

         // Constants take neither branch, so for them the target symbol keeps its old value.
         targetSymbol.getValue().setValueLong(result);
      }
   }

   /**
    * Jumps unconditionally to the label held by the first child, using the instruction number the
    * constructor recorded on the label's symbol.
    */
   protected void executeJump() {
      Instruction targetArgument = process.getInstruction(kids[0]);
      int targetPC = targetArgument.symbols[0].getValue().getInstructionNumber();
      process.setPC(targetPC);
   }

   /**
    * Writes the value of kids[1] into the place named by kids[0]; the checks run in order pin,
    * record element, then plain global, and the first that matches handles the write.
    */
   protected void executeAssignment() {
      Instruction targetInstruction = process.getInstruction(kids[0]);
      Instruction sourceInstruction = process.getInstruction(kids[1]);

      Symbol targetSymbol = targetInstruction.getSymbol(0);
      Symbol sourceSymbol = sourceInstruction.getSymbol(0);

      // first we handle the special case of pin assignment

      if (targetSymbol != null &&
          targetSymbol.getType() == sclDataStore.getTypeTable().getType("pin")) {
         Pin pin = targetSymbol.getValue().getPin();

         // A voltage source holds microvolts, so it is divided by 1e6 to give volts, for example
         // 2500000 becomes 2.5; any other source is read as the character '0' or '1', and other
         // characters leave the pin as it is.
         if (sourceSymbol.getType().isVoltage()) {
            pin.externalSetAnalogValue(sourceSymbol.getValue().getValueLong() / 1e6);
         }
         else {
            switch (sourceSymbol.getValue().getValueChar()) {
               case '0':
                  pin.externalSet(Pin.PinState.LOW);
                  break;
               case '1':
                  pin.externalSet(Pin.PinState.HIGH);
                  break;
            }
         }
      }
      // we now handle elements
      else if (targetInstruction.getOpCode() == Tree.TreeOperator.ELEMENT) {
         // An ELEMENT target has the record in kids[0] and the field in kids[1]; a record reached
         // through INDIRECT is unwrapped one level to get the symbol that owns the register
         // address.
         Instruction recordInstruction = process.getInstruction(targetInstruction.
            getKid(0));

         if (recordInstruction.getOpCode() == Tree.TreeOperator.INDIRECT) {
            recordInstruction = process.getInstruction(recordInstruction.getKid(0));
         }
         targetSymbol = recordInstruction.getSymbol(0);
         Instruction elementInstruction = process.getInstruction(targetInstruction.
            getKid(1));
         Symbol elementSymbol = elementInstruction.getSymbol(0);

         if (!elementSymbol.getIsRecordElementSymbol()) {
            messageHandler.error(SCLErrorType.SCL017_SHOULD_NOT_HAPPEN);
         }

         RecordElement recordElement = elementSymbol.getRecordElement();
         long fieldValue = 0;
         // Read-modify-write of one register word: the field's bits are cleared with BIT_MASK
         // indexed by the field width, then the new value is ORed in; for example word 0xFF, LSB
         // 4, width 2, value 2 gives 0xCF, then 0xEF.
         long currentValue = fileRegisterMemory.ReadWord(targetSymbol.getAddress());

         currentValue &= ~ (BIT_MASK[recordElement.getBitSize()] << recordElement.
                            getLSB());

         if (recordElement.getType() == sclDataStore.getTypeTable().getType("bit")) {
            fieldValue = sourceSymbol.getValue().getValueLong();
         }
         else {
            // A field that is not of type bit takes its value from a binary digit string, for
            // example "10" gives 2; a non-binary string makes Integer.parseInt throw
            // NumberFormatException.
            fieldValue = Integer.parseInt(sourceSymbol.getValue().getValueString(), 2);
         }

         currentValue |= fieldValue << recordElement.getLSB();
         // The result goes through the SFR's privileged write when one exists at that address,
         // otherwise straight into register memory.
         SFR tempSFR = sfrSet.getSFR(targetSymbol.getAddress());
         if (tempSFR != null) {
            tempSFR.privilegedWrite(currentValue);
         }
         else {
            fileRegisterMemory.WriteWord(targetSymbol.getAddress(), currentValue);
         }
      }
      else if (targetInstruction.getOpCode() == Tree.TreeOperator.ADDRESS_GLOBAL) {
         // A variable stores the value in its symbol; a signal writes it to the SFR at its address
         // if one exists, otherwise to data memory on PIC32 or register memory on other families.
         // Other storage classes are ignored.
         switch (targetSymbol.getObjectStorageClass()) {
            case VARIABLE:
               writeVariable(targetSymbol, sourceInstruction.operandValue());
               break;
            case SIGNAL:
               SFR tempSFR = sfrSet.getSFR(targetSymbol.getAddress());
               if (tempSFR != null) {
                  tempSFR.privilegedWrite(sourceInstruction.operandValue());
               }
               else {
                  if (familyType == SimulatorDataStore.FamilyType.PIC32) {
                     dataMemory.WriteWord(targetSymbol.getAddress(), sourceInstruction.operandValue());
                  }
                  else {
                     fileRegisterMemory.WriteWord(targetSymbol.getAddress(), sourceInstruction.operandValue());
                  }
               }
               break;
         }
      }
   }

   /**
    * 
    * @param target Symbol
    * @param value long
    */
   protected void writeVariable(Symbol target, long value) {
      // A null target or a target with no type is ignored; an operator not listed below also
      // leaves the value untouched.
      if (target != null) {
         Type varType = target.getType();
         if (varType != null) {
            SymbolValue targetValue = target.getValue();
            switch (varType.getOperator()) {
               case CHAR:
                  targetValue.setValueChar((char) value);
                  break;
               case INTEGER:
               case UNIVINT:
               case PHYSICAL:
               case UNSIGNED:
                  targetValue.setValueLong(value);
                  break;
               // Unlike executeIndirect, which stores an enum as an int, this path stores it as a
               // long.
               case ENUM:
                  targetValue.setValueLong(value);
                  break;
            }
         }
      }
   }

   /**
    * Passes the request to symbols[0]; executeWait calls this on each PC argument before reading
    * its address.
    */
   public void resolveSharedLabel() {
      symbols[0].resolveSharedLabel();
   }

   /**
    * 
    * @return long
    */
   protected long operandValue() {
      // Long.MAX_VALUE is what an array-typed symbol yields, because that case assigns nothing.
      long value = Long.MAX_VALUE;
      Symbol sourceSymbol = null;

      // Extracts a bit field from the record's stored value: shift right by the LSB, then keep
      // width low bits; the mask ~(-2L << (width-1)) is width ones, for example 0xB4 with LSB 2
      // and width 3 gives 0x2D & 7 = 5.
      if (opCode == Tree.TreeOperator.ELEMENT) {
         Instruction recordInstruction = process.getInstruction(kids[0]);
         Instruction elementInstruction = process.getInstruction(kids[1]);
         RecordElement element = elementInstruction.getSymbol(0).getRecordElement();
         sourceSymbol = recordInstruction.getSymbol(0);
         int width = element.getBitSize();
         int shift = element.getLSB();

         value = (sourceSymbol.getValue().getValueLong() >> shift) &
                 ~ (-2L << (width - 1));
      }
      else {
         Type sourceType = symbols[0].getType();

         if (!sourceType.isArray()) {
            // Checked in order: a pin reads 1 when HIGH and 0 otherwise, a signal mapped to a
            // file-memory address reads the live register word, and anything else reads the
            // symbol's stored long.
            if (symbols[0].getValue().getPin() != null) {
               if (symbols[0].getValue().getPin().get() ==
                   Pin.PinState.HIGH) {
                  value = 1;
               }
               else {
                  value = 0;
               }
            }
            else if (symbols[0].getObjectStorageClass() ==
                     Symbol.ObjectStorageClass.SIGNAL &&
                     symbols[0].getIsFileMemAddress()) {

               value = fileRegisterMemory.ReadWord(symbols[0].getAddress());
            }
            else {
               value = symbols[0].getValue().getValueLong();
            }
         }
      }

      return value;
   }

   /**
    * execute a call to a procedure
    * @return boolean
    */
   protected boolean executeCall() {
      // WAIT always ends the current run of the process, and PACKETIN does so when the injection
      // buffer fills; every other built-in keeps it active.
      boolean stillActive = true;
      BuiltInSubProgramDescriptors.BuiltInSubProgramIDs subProgFamily;
      // The built-in is chosen by the sub-program family on the type of the called symbol in
      // kids[0]; a family with no case does nothing.
      subProgFamily = process.getInstruction(kids[0]).symbols[0].getType().
                      getSubProgramFamily();

      switch (subProgFamily) {
         case ACCESSIN:
            executeAccessIn();
            break;
         case ENDFILE:
            executeEndFile();
            break;
         case FILECLOSE:
            executeFileClose();
            break;
         case FILEOPEN:
            executeFileOpen();
            break;
         case MATCH:
            executeMatch();
            break;
         case NOW:
            executeNow();
            break;
         case PACKETIN:
            stillActive = executePacketIn();
            break;
         case RANDOMTIME:
            executeRandomTime();
            break;
         case READ:
            executeRead();
            break;
         case READLINE:
            executeReadline();
            break;
         case REPORT:
            executeReport();
            break;
         case TRIGGERINGPR:
            executeTriggerInGPR();
            break;
         case WAIT:
            executeWait();
            stillActive = false;
            break;
         default:
            break;
      }

      return stillActive;
   }

   /**
    * Reads four arguments in chain order: file name, file mode number, target symbol (only its
    * address is used) and a rewind flag that is true only for the value 1, then adds the resulting
    * FileInjection to the store's set.
    */
   protected void executeAccessIn() {
      long address;
      FileInjection.FileMode fileMode = null;
      boolean rewind = false;
      int argumentPC = process.getArgumentPC();
      Instruction instruction = process.getInstruction(argumentPC);
      // Each argument step reads the next link from kids[1] before following kids[0] to the value,
      // because kids[0] of the ARGUMENT is the value instruction and kids[1] points to the next
      // argument.
      argumentPC = instruction.kids[1];
      instruction = process.getInstruction(instruction.kids[0]);
      Symbol symbol = instruction.symbols[0];
      String fileName = symbol.getValue().getValueString();
      instruction = process.getInstruction(argumentPC);
      argumentPC = instruction.kids[1];
      instruction = process.getInstruction(instruction.kids[0]);
      symbol = instruction.symbols[0];
      fileMode = FileInjection.FileMode.getFileMode((int)symbol.getValue().getValueLong());
      instruction = process.getInstruction(argumentPC);
      argumentPC = instruction.kids[1];
      instruction = process.getInstruction(instruction.kids[0]);
      symbol = instruction.symbols[0];
      address = symbol.getAddress();
      instruction = process.getInstruction(argumentPC);
      argumentPC = instruction.kids[1];
      instruction = process.getInstruction(instruction.kids[0]);
      symbol = instruction.symbols[0];
      rewind = (symbol.getValue().getValueLong() == 1);

      sclDataStore.getFileInjectionSet().put(new FileInjection(address, fileName,
                                             fileMode, rewind));
   }

   /**
    * Returns 1 for end of file and 0 when more data remains, with 1 also used for a missing
    * reader, a missing result slot or an I/O error.
    */
   protected void executeEndFile() {
      BufferedReaderHandler handler = null;
      BufferedReader reader = null;
      int retVal = 1;
      SymbolValue retValue = null;

      int argPC = process.getArgumentPC();
      Instruction argInstr = process.getInstruction(argPC);
      argPC = argInstr.kids[1];
      argInstr = process.getInstruction(argInstr.kids[0]);

      reader = argInstr.symbols[0].getValue().getReader();
      retValue = symbols[0].getValue();
      if ((reader != null) && (retValue != null)) {
         try {
            // Values already buffered by executeReadBytes for this reader count as remaining data,
            // so the stream itself is only checked when that buffer is empty.
            handler = handlers.get(reader);
            if (handler != null) {
               retVal = (handler.getNumValues() > 0) ? 0 : 1;
            }
            if (retVal == 1) {
               // Peeks one character and resets, so the reader's position is the same afterwards
               // and the next read still returns that character.
               reader.mark(1);
               int readVal = reader.read();
               if (readVal != -1) {
                  retVal = 0;
               }
               reader.reset();
            }
         }
         catch (IOException e) {
            retVal = 1;
         }
      }
      symbols[0].getValue().setValueLong(retVal);
   }

   /**
    * Closes the reader from the first argument and drops its byte handler; the symbol's reader is
    * cleared even when close throws, so a later open can take a new reader.
    */
   protected void executeFileClose() {
      int argPC = process.getArgumentPC();
      Instruction argInstr = null;
      BufferedReader reader = null;
      SymbolValue readerValue = null;

      argInstr = process.getInstruction(argPC);
      argPC = argInstr.getKid(1);
      argInstr = process.getInstruction(argInstr.getKid(0));
      readerValue = argInstr.symbols[0].getValue();
      reader = readerValue.getReader();

      if (reader != null) {
         try {
            reader.close();
            // Removing the handler keeps a later reader from finding stale buffered values in
            // executeEndFile or executeReadBytes.
            if (handlers != null) {
               if (handlers.containsKey(reader)) {
                  handlers.remove(reader);
               }
            }
         }
         catch (IOException ex) {
         }
         readerValue.setReader(null);
      }
   }

   protected void executeFileOpen() {
      String filename = null;
      BufferedReader reader = null;
      SymbolValue readerValue = null;
      Packages.FileOpenKind openKind = null;
      SymbolValue openStatus = null;

      BuiltInSubProgramDescriptors.BuiltInSubProgramIDs subProgID;

      int argPC = process.getArgumentPC();
      subProgID = process.getInstruction(kids[0]).symbols[0].getType().
                  getSubProgramID();

      // do the result parameter for FOPENTEXT1
      if (subProgID == BuiltInSubProgramDescriptors.BuiltInSubProgramIDs.FOPENTEXT1) {
         Instruction argInstr = process.getInstruction(argPC);
         argPC = argInstr.getKid(1);
         argInstr = process.getInstruction(argInstr.getKid(0));
         openStatus = argInstr.getSymbol(0).getValue();
      }
      // get the file reader
      Instruction argInstr = process.getInstruction(argPC);
      argPC = argInstr.getKid(1);
      argInstr = process.getInstruction(argInstr.getKid(0));
      readerValue = argInstr.symbols[0].getValue();
      reader = readerValue.getReader();

      // now the file name
      argInstr = process.getInstruction(argPC);
      argPC = argInstr.getKid(1);
      argInstr = process.getInstruction(argInstr.getKid(0));
      filename = argInstr.getSymbol(0).getValue().getValueString();

      // get the open kind (append, text, read, write)
      argInstr = process.getInstruction(argPC);
      argPC = argInstr.getKid(1);
      argInstr = process.getInstruction(argInstr.getKid(0));
      // The open kind is read so that the argument walk stays in step; opening below always
      // creates a reader.
      openKind = Packages.FileOpenKind.convert((int)argInstr.getSymbol(0).
                                               getValue().getValueLong());

      // open the file if that is all right to do
      if (reader == null) {
         try {
            reader = new BufferedReader(new FileReader(filename));
         }
         catch (FileNotFoundException ex) {
            // check to see if the filename is relative, and take another shot
            // if that is the case
            String projectDir = simDataStore.getProjectDirectory();
            // A name with no ':' is treated as relative and retried under the project directory,
            // for example "in.txt" becomes the project path plus "/in.txt"; a warning is issued
            // only when that retry also fails.
            if ((projectDir != null) && (!filename.contains(":"))) {
               String newFileName = projectDir + "/"+ filename;
               try {
                  reader = new BufferedReader(new FileReader(newFileName));
               }
               catch (FileNotFoundException ex2) {
                  if (openStatus != null) {
                     openStatus.setValueLong(Packages.FileOpenStatus.NAME_ERROR.ordinal());
                  }
                  messageHandler.warning(SCLErrorType.SCL035_FILE_NOT_FOUND,
                                         filename);
               }
            }
         }
         // Status is OPEN_OK if either attempt produced a reader and NAME_ERROR otherwise,
         // including the case where no retry was made.
         if (openStatus != null) {
            if (reader != null) {
               openStatus.setValueLong(Packages.FileOpenStatus.OPEN_OK.ordinal());
            }
            else {
               openStatus.setValueLong(Packages.FileOpenStatus.NAME_ERROR.ordinal());
            }
         }
      }
      else if (openStatus != null) {
         openStatus.setValueLong(Packages.FileOpenStatus.STATUS_ERROR.
                                 ordinal());
      }
      // Stores the reader, or null when opening failed, back into the argument symbol so later
      // read, end-of-file and close calls find it.
      if (readerValue != null) {
         readerValue.setReader(reader);
      }
   }

   /**
    * Returns 1 when the pattern occurs anywhere in the input string and 0 otherwise; an empty
    * pattern matches only an empty input, for example ("abc", "") gives 0 and ("", "") gives 1,
    * and a null string on either side gives 0.
    */
   protected void executeMatch() {
      String inString = null;
      String pattern = null;
      long retVal = 0;
      SymbolValue retValue = null;

      int argPC = process.getArgumentPC();
      Instruction argInstr = process.getInstruction(argPC);
      argPC = argInstr.kids[1];
      argInstr = process.getInstruction(argInstr.kids[0]);
      inString = argInstr.symbols[0].getValue().getValueString();

      argInstr = process.getInstruction(argPC);
      argPC = argInstr.kids[1];
      argInstr = process.getInstruction(argInstr.kids[0]);
      pattern = argInstr.symbols[0].getValue().getValueString();

      retValue = symbols[0].getValue();

      if ((inString != null) && (pattern != null)) {
         if (pattern.length() == 0) {
            if (inString.length() == 0) {
               retVal = 1;
            }
         }
         else {
            if (inString.contains(pattern)) {
               retVal = 1;
            }
         }
      }

      retValue.setValueLong(retVal);
   }

   /**
    * Stores the processor's current simulation cycle count into the return symbol, if this call
    * has one.
    */
   protected void executeNow() {
      if (symbols[0] != null) {
         symbols[0].getValue().setValueLong(sclDataStore.getSimulatorDataStore().
                                            getProcessor().getSimulationCycle());
      }
   }

   /**
    * 
    * @return boolean
    */
   protected boolean executePacketIn() {
      // Arguments in chain order are the packet text, the register or signal receiving it (looked
      // up by name), and an append flag that is true for any non-zero value.
      int argPC = process.getArgumentPC();
      ArrayList<Long> newValues = new ArrayList<Long>();
      boolean stillActive = true;
      Pause pause = null;

      Instruction argInstr = process.getInstruction(argPC);
      argPC = argInstr.kids[1];
      argInstr = process.getInstruction(argInstr.kids[0]);
      String packet = argInstr.symbols[0].getValue().getValueString();
      argInstr = process.getInstruction(argPC);
      argPC = argInstr.kids[1];
      argInstr = process.getInstruction(argInstr.kids[0]);
      long accesseeAddress = argInstr.symbols[0].getAddress();
      String accesseeName = argInstr.symbols[0].getName();
      argInstr = process.getInstruction(argPC);
      argPC = argInstr.kids[1];
      argInstr = process.getInstruction(argInstr.kids[0]);
      boolean append = (argInstr.symbols[0].getValue().getValueLong() != 0);

      // extract the values to be injected

      if (packet.contains("\"")) {
         int pos = packet.indexOf('"');
         char c = ' ';
         pos += 1;
         while (pos < packet.length()) {
            c = packet.charAt(pos++);
            if (c == '"') {
               break;
            }
            newValues.add(Long.valueOf(c));
         }
      }
      else {
         // Otherwise the packet is split on whitespace and each token parsed as hex with an
         // optional 0x or 0X prefix, for example "0x1F 20" gives 31 and 32; a token that is not
         // hex, such as the single empty token from a blank packet, makes Long.parseLong throw
         // NumberFormatException.
         String[] tokens = packet.trim().split("\\s++");
         for (String token : tokens) {
            if ((token.startsWith("0x")) || (token.startsWith("0X"))) {
               token = token.substring(2);
            }
            newValues.add(Long.parseLong(token, 16));
         }
      }

      RegisterInjectionDefault injection =
         (RegisterInjectionDefault)sclDataStore.getRegisterInjectionSet().
         getRegisterInjection(accesseeName);

      if (injection != null && newValues.size() > 0) {
         // A signal named after the accessee with "_packet_done" appended is reset to 0 and handed
         // to the injection, so the injection can update it when the queued values are used.
         Symbol signal = sclDataStore.getSymbolTableIdentifier().retrieveSymbol(accesseeName +
            "_packet_done");
         if (signal != null) {
            signal.getValue().setValueLong(0);
            injection.setSignalValue(signal.getValue());
         }

         injection.addValues(newValues, append);
         int numPackets = injection.numberAvailableValues();

         // More than 100 queued values pauses the process with a buffer-full pause tied to this
         // injection and reports it inactive.
         if (numPackets > 100) {
            pause = new Pause(Pause.PauseType.REG_INJEC_BUF_FULL, injection);
            process.setPause(pause);
            stillActive = false;
         }
      }

      return stillActive;
   }

   /**
    * random time between lower and upper, from a two-seed combined
    * linear congruential generator
    */
   protected void executeRandomTime() {
      // Arguments in chain order: lower bound, upper bound, unit name, the two seed variables, and
      // the variable that receives the result; the seeds are written back so the next call
      // continues the sequence.
      int argPC = process.getArgumentPC();
      Instruction argInstr = process.getInstruction(argPC);
      argPC = argInstr.kids[1];
      argInstr = process.getInstruction(argInstr.kids[0]);
      long lower = argInstr.symbols[0].getValue().getValueLong();

      argInstr = process.getInstruction(argPC);
      argPC = argInstr.kids[1];
      argInstr = process.getInstruction(argInstr.kids[0]);
      long upper = argInstr.symbols[0].getValue().getValueLong();

      argInstr = process.getInstruction(argPC);
      argPC = argInstr.kids[1];
      argInstr = process.getInstruction(argInstr.kids[0]);
      String units = argInstr.symbols[0].getValue().getValueString();

      argInstr = process.getInstruction(argPC);
      argPC = argInstr.kids[1];
      argInstr = process.getInstruction(argInstr.kids[0]);
      SymbolValue seed1Value = argInstr.symbols[0].getValue();
      long seed1 = seed1Value.getValueLong();

      argInstr = process.getInstruction(argPC);
      argPC = argInstr.kids[1];
      argInstr = process.getInstruction(argInstr.kids[0]);
      SymbolValue seed2Value = argInstr.symbols[0].getValue();
      long seed2 = seed2Value.getValueLong();

      argInstr = process.getInstruction(argPC);
      argPC = argInstr.kids[1];
      argInstr = process.getInstruction(argInstr.kids[0]);
      SymbolValue randtimeValue = argInstr.symbols[0].getValue();
      long randtime = randtimeValue.getValueLong();

      // The unit is looked up by name in the symbol table and its value is the scale applied to
      // the result; an unknown unit or a seed that is not positive makes the result 0.
      Symbol unitSymbol = sclDataStore.getSymbolTableIdentifier().retrieveSymbol(units);

      if ((unitSymbol != null) && (seed1 > 0) && (seed2 > 0)) {
         long unitScale = unitSymbol.getValue().getValueLong();
         long k, z;
         long rand = 0;
         long s1 = seed1;
         long s2 = seed2;
         // Each seed is first reduced to a range starting at 1 so that the steps below work on a
         // positive value below its modulus.
         s1 = s1 % 2147483562 + 1;
         s2 = s2 % 2147483398 + 1;
         double factor = (upper - lower + 1) / 2147483563.0;

         // Each seed takes one step of the form a × s mod m, computed through a quotient and
         // remainder split so no product exceeds a long; a negative intermediate is brought back
         // by adding m.
         k = s1 / 53668;
         s1 = 40014 * (s1 % 53668) - k * 12211;
         if (s1 < 0) {
            s1 += 2147483563;
         }

         k = s2 / 52774;
         s2 = 40692 * (s2 % 52774) - k * 3791;
         if (s2 < 0) {
            s2 += 2147483399;
         }

         // Combines the two streams into z between 1 and 2147483562, which factor then scales into
         // the span from lower to upper.
         z = s1 - 2147483563 + s2;
         if (z < 1) {
            z += 2147483562;
         }

         // For example lower 10 and upper 19 give factor 10 / 2147483563, so a z near the middle
         // adds about 5, giving about 15 before multiplication by the unit scale.
         rand = (long)((lower + z * factor) * unitScale);

         seed1Value.setValueLong(s1);
         seed2Value.setValueLong(s2);
         randtimeValue.setValueLong(rand);
      }
      else {
         randtimeValue.setValueLong(0);
      }
   }

   protected void executeRead() {
      String inOutLine = null;
      SymbolValue inOutValue = null;
      String pattern = null;
      long retVal = 0;
      SymbolValue retValue = null;
      SymbolValue goodValue = null;
      String token = null;
      StringTokenizer tokenizer = null;
      String units = null;
      Symbol unitsSymbol = null;
      BuiltInSubProgramDescriptors.BuiltInSubProgramIDs subProgID;

      int argPC = process.getArgumentPC();
      subProgID = process.getInstruction(kids[0]).symbols[0].getType().
                  getSubProgramID();
      // READBYTES has its own argument list and is handled separately; the other read forms take
      // the line variable and a result variable, plus a success flag for the variants ending in 1.
      if (subProgID == BuiltInSubProgramDescriptors.BuiltInSubProgramIDs.READBYTES) {
         executeReadBytes();
      }
      else {
         Instruction argInstr = process.getInstruction(argPC);
         argPC = argInstr.kids[1];
         argInstr = process.getInstruction(argInstr.kids[0]);
         inOutValue = argInstr.symbols[0].getValue();
         inOutLine = inOutValue.getValueString();

         argInstr = process.getInstruction(argPC);
         argPC = argInstr.kids[1];
         argInstr = process.getInstruction(argInstr.kids[0]);
         retValue = argInstr.symbols[0].getValue();

         switch (subProgID) {
            case READINT1:
            case READSTR1:
            case READTIME1:
               argInstr = process.getInstruction(argPC);
               argPC = argInstr.kids[1];
               argInstr = process.getInstruction(argInstr.kids[0]);
               goodValue = argInstr.symbols[0].getValue();
               break;
            default:
         }

         // String reads split only on line breaks and form feeds, so a string may contain spaces;
         // the other reads trim the line and split on whitespace.
         switch (subProgID) {
            case READSTR1:
            case READSTR:
               tokenizer = new StringTokenizer(inOutLine, "\n\r\f");
               break;
            default:
               inOutLine = inOutLine.trim();
               tokenizer = new StringTokenizer(inOutLine);
               break;
         }
         if ((tokenizer != null) && (tokenizer.hasMoreTokens())) {
            token = tokenizer.nextToken();
            switch (subProgID) {
               case READINT1:
               case READINT:
                  // A token that is not a number stores 0 but still counts as a successful read.
                  try {
                     retValue.setValueLong(Long.parseLong(token));
                  }
                  catch (NumberFormatException e) {
                     retValue.setValueLong(0);
                  }
                  retVal = 1L;
                  break;
               case READSTR1:
               case READSTR:
                  retValue.setValueString(token);
                  retVal = 1;
                  break;
               case READTIME1:
               case READTIME:
                  // A time read needs a number followed by a unit name; the value is the number
                  // times the unit symbol's value, for example "5 us rest" with us equal to
                  // 1000000 gives 5000000.
                  if (tokenizer.hasMoreTokens()) {
                     units = tokenizer.nextToken();
                     unitsSymbol =
                        sclDataStore.getSymbolTableIdentifier().retrieveSymbol(units);
                     if (unitsSymbol != null) {
                        try {
                           retValue.setValueLong(Long.parseLong(token) *
                                                 unitsSymbol.getValue().
                                                 getValueLong());
                        }
                        catch (NumberFormatException e) {
                           retValue.setValueLong(0);
                        }
                        retVal = 1L;
                        // The number is removed here and token becomes the unit, so the common
                        // removal below also drops the unit and leaves "rest" from the example.
                        inOutLine = inOutLine.substring(token.length()).trim();
                        token = units;
                     }
                  }
                  break;
            }

            // The consumed token is cut from the front of the line and the rest stored back, so
            // repeated reads walk through the line one value at a time.
            inOutLine = inOutLine.substring(token.length());
            inOutLine = inOutLine.trim();
            inOutValue.setValueString(inOutLine);
         }
         // The success flag gets 1 when a value was read and 0 when the line was empty or a time
         // read found no valid unit.
         if (goodValue != null) {
            goodValue.setValueLong(retVal);
         }
      }
   }

   protected void executeReadBytes() {
      BufferedReaderHandler handler = null;
      long numVals = Long.MAX_VALUE;
      SymbolValue numValsValue = null;
      BufferedReader reader = null;
      SymbolValue readerValue = null;
      long targetAddress = Long.MAX_VALUE;
      long val = 0;
      int b;

      int argPC = process.getArgumentPC();
      Instruction argInstr = process.getInstruction(argPC);
      argPC = argInstr.getKid(1);
      argInstr = process.getInstruction(argInstr.getKid(0));
      readerValue = argInstr.symbols[0].getValue();
      reader = readerValue.getReader();
      // The handler is created on the first byte read for this reader and kept in the shared map,
      // so buffered values carry over between calls.
      if (reader != null) {
         handler = handlers.get(reader);
         if (handler == null) {
            handler = new BufferedReaderHandler(reader);
            handlers.put(reader, handler);
         }
      }

      argInstr = process.getInstruction(argPC);
      argPC = argInstr.getKid(1);
      argInstr = process.getInstruction(argInstr.getKid(0));
      targetAddress = argInstr.symbols[0].getAddress();

      argInstr = process.getInstruction(argPC);
      argPC = argInstr.getKid(1);
      argInstr = process.getInstruction(argInstr.getKid(0));
      numValsValue = argInstr.symbols[0].getValue();
      numVals = numValsValue.getValueLong();

      if (handler != null) {
         // Reads up to the requested count into consecutive words, for example address 0x100 with
         // step 2 fills 0x100, 0x102 and so on; Long.MAX_VALUE from the handler marks end of data,
         // drops the handler and stops.
         for (b = 0; b < numVals; b++) {
            val = handler.getNextValue();
            if (val == Long.MAX_VALUE) {
               handlers.remove(reader);
               break;
            }
            fileRegisterMemory.WriteWord(targetAddress + b * fileMemAddrInc, val);
         }
      }
   }

   /**
    * Reads the next line from the reader in the first argument into the string in the second; at
    * end of file an error is reported and the target keeps its old text.
    */
   protected void executeReadline() {
      BufferedReader reader = null;
      SymbolValue retValue = null;

      int argPC = process.getArgumentPC();
      Instruction argInstr = process.getInstruction(argPC);
      argPC = argInstr.kids[1];
      argInstr = process.getInstruction(argInstr.kids[0]);
      reader = argInstr.symbols[0].getValue().getReader();

      argInstr = process.getInstruction(argPC);
      argPC = argInstr.kids[1];
      argInstr = process.getInstruction(argInstr.kids[0]);

      retValue = argInstr.symbols[0].getValue();

      if (reader != null) {
         try {
            String retVal = reader.readLine();
            if (retVal != null) {
               retValue.setValueString(retVal);
            }
            else {
               messageHandler.error(SCLErrorType.SCL044_EOF);
            }
         }
         catch (IOException e) {
            messageHandler.error(SCLErrorType.SCL043_FILE_IO_ERROR, e.getMessage());
         }
      }

   }

   /**
    * Reads the message text and a severity from the argument chain, in that order, and passes the
    * text to the message handler.
    */
   protected void executeReport() {
      int argumentPC = process.getArgumentPC();
      Instruction instruction = process.getInstruction(argumentPC);
      argumentPC = instruction.getKid(1);
      instruction = process.getInstruction(instruction.getKid(0));
      Symbol symbol = instruction.getSymbol(0);
      String theMessage = symbol.getValue().getValueString();

      instruction = process.getInstruction(argumentPC);
      argumentPC = instruction.getKid(1);
      instruction = process.getInstruction(instruction.getKid(0));
      symbol = instruction.getSymbol(0);
      long severity = symbol.getValue().getValueLong();

      messageHandler.message(theMessage);
   }

   /**
    * Reads six arguments in chain order: name, file mode, a symbol, an offset, a rewind flag true
    * for any non-zero value, and a units value.
    */
   protected void executeTriggerInGPR() {
      String name = null;
      boolean rewind = false;
      long offset = 0;
      FileInjection.FileMode fileMode = null;

      int argumentPC = process.getArgumentPC();
      Instruction instruction = process.getInstruction(argumentPC);
      argumentPC = instruction.getKid(1);
      instruction = process.getInstruction(instruction.getKid(0));
      Symbol symbol = instruction.getSymbol(0);
      name = symbol.getValue().getValueString();

      instruction = process.getInstruction(argumentPC);
      argumentPC = instruction.getKid(1);
      instruction = process.getInstruction(instruction.getKid(0));
      symbol = instruction.getSymbol(0);
      fileMode = FileInjection.FileMode.getFileMode((int)symbol.getValue().
         getValueLong());

      instruction = process.getInstruction(argumentPC);
      argumentPC = instruction.getKid(1);
      instruction = process.getInstruction(instruction.getKid(0));
      symbol = instruction.getSymbol(0);
      symbol.getName();

      instruction = process.getInstruction(argumentPC);
      argumentPC = instruction.getKid(1);
      instruction = process.getInstruction(instruction.getKid(0));
      symbol = instruction.getSymbol(0);
      offset = symbol.getValue().getValueLong();

      instruction = process.getInstruction(argumentPC);
      argumentPC = instruction.getKid(1);
      instruction = process.getInstruction(instruction.getKid(0));
      symbol = instruction.getSymbol(0);
      rewind = (symbol.getValue().getValueLong() != 0);

      instruction = process.getInstruction(argumentPC);
      argumentPC = instruction.getKid(1);
      instruction = process.getInstruction(instruction.getKid(0));
      symbol = instruction.getSymbol(0);
      long units = symbol.getValue().getValueLong();

   }

   /**
    * suspends the process until a sensitivity, a PC match or the timeout occurs
    */
   protected void executeWait() {
      // Builds the Pause that suspends the process; with no arguments at all it returns before
      // setting any pause.
      Instruction argumentInstruction = null;
      Symbol argumentSymbol = null;
      Pause pause = null;

      int argumentPC = process.getArgumentPC();
      if (argumentPC == Integer.MAX_VALUE) {
         return;
      }

      argumentInstruction = process.getInstruction(argumentPC);
      argumentPC = argumentInstruction.kids[1];
      argumentInstruction = process.getInstruction(argumentInstruction.kids[0]);
      argumentSymbol = argumentInstruction.symbols[0];
      // The first argument gives the count of sensitivity arguments that follow.
      int numberSensitivities = (int)argumentSymbol.getValue().getValueLong();
      for (int s = 0; s < numberSensitivities; s++) {
         argumentInstruction = process.getInstruction(argumentPC);
         argumentPC = argumentInstruction.kids[1];
         argumentInstruction = process.getInstruction(argumentInstruction.
            kids[0]);
         argumentSymbol = argumentInstruction.getSymbol(0);

         // A defined global signal becomes a signal pause, while a record field or another global
         // waits for its value to change.
         if ((argumentInstruction.getOpCode() == Tree.TreeOperator.ADDRESS_GLOBAL) &&
             (argumentSymbol != null) &&
             (argumentSymbol.getObjectStorageClass() == Symbol.ObjectStorageClass.SIGNAL) &&
             (argumentSymbol.getDefined())) {
            pause = new Pause(Pause.PauseType.SIGNAL, argumentSymbol);
         }
         else {
            long shift = 0;
            if (argumentInstruction.opCode == Tree.TreeOperator.ELEMENT) {
               Instruction recordInstruction = process.getInstruction(argumentInstruction.kids[0]);
               if (recordInstruction.getOpCode() == Tree.TreeOperator.INDIRECT) {
                  recordInstruction = process.getInstruction(recordInstruction.kids[0]);
               }
               Symbol sourceSymbol = recordInstruction.getSymbol(0);
               Instruction elementInstruction = process.getInstruction(argumentInstruction.kids[1]);
               RecordElement element = elementInstruction.getSymbol(0).
                                       getRecordElement();
               long width = element.getBitSize();
               shift = element.getLSB();
               long address = sourceSymbol.getAddress();
               // The mask covers only the field's bits, for example an 8-bit word with width 3 and
               // LSB 2 gives 0xFF >> 5 = 0x07, shifted to 0x1C.
               long mask = (fileMemWordMask >> (int)(fileMemWordSize - width)) <<
                           (int)shift;
               pause = new Pause(Pause.PauseType.VALUE_CHANGE, address, mask);
            }
            else if (argumentInstruction.opCode == Tree.TreeOperator.ADDRESS_GLOBAL) {
               Pin pin= argumentSymbol.getValue().getPin();
               if (pin != null) {
                  // A global bound to a pin waits on the pin; otherwise the whole register word at
                  // its address is watched.
                  pause = new Pause(Pause.PauseType.VALUE_CHANGE, pin);
               }
               else {
                  pause = new Pause(Pause.PauseType.VALUE_CHANGE,
                                       argumentSymbol.getAddress(), fileMemWordMask);
               }
            }
            else {
               messageHandler.error(SCLErrorType.SCL026_BAD_OPCODE);
            }

         }
      }

      argumentInstruction = process.getInstruction(argumentPC);
      argumentPC = argumentInstruction.kids[1];
      argumentInstruction = process.getInstruction(argumentInstruction.kids[0]);
      argumentSymbol = argumentInstruction.symbols[0];
      // The argument after the sensitivities is a delay in cycles added to the current cycle, for
      // example cycle 1000 plus delay 250 gives a timeout at 1250.
      long instructionCycleDelay = argumentSymbol.getValue().getValueLong();
      long targetCycle = sclDataStore.getSimulatorDataStore().getProcessor().
                         getSimulationCycle() +
                         instructionCycleDelay;

      // Each remaining argument up to the chain end is a program address, turned into a PC pause
      // that also carries the timeout cycle.
      while (argumentPC != Integer.MAX_VALUE) {
         argumentInstruction = process.getInstruction(argumentPC);
         argumentPC = argumentInstruction.kids[1];
         argumentInstruction = process.getInstruction(argumentInstruction.
            kids[0]);
         argumentInstruction.resolveSharedLabel();
         long address = argumentInstruction.operandValue();
         pause = new Pause(Pause.PauseType.PC, address, targetCycle);
      }

      // With no sensitivity or address given, the process waits only until the target cycle;
      // otherwise the built pause also times out at that cycle.
      if (pause == null) {
         pause = new Pause(Pause.PauseType.CYCLE, targetCycle);
      }
      else {
         pause.setTimeoutCycle(targetCycle);
      }

      process.setPause(pause);
   }
}
