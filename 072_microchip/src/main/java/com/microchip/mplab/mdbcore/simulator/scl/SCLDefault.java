package com.microchip.mplab.mdbcore.simulator.scl;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;

/**********************************************************************
 * SUMMARY: An SCL executive to run stimulus synchronized with the CPU.
 * DESCRIPTION:
 * SCL code is parsed by the parser and generates code for each
 * Process. The processes are added to the SuspendedProcesses list.
 * On each run, the suspended processes are tested to see if they
 * should become active. A process whose ready() method is true
 * becomes active and is executed. After execution, the process is
 * put back on the suspended list and waits for the next continuation
 * via the ready() method.
 **********************************************************************/
public class SCLDefault implements SCL{

    protected SCLDataStore sclDataStore; ///< ptr to sim data store catalog
    
    protected FileInjectionSetDefault fileInjectionSet = new FileInjectionSetDefault(); ///< file injection-related data
    protected RegisterInjectionSet registerInjectionSet = new RegisterInjectionSet(); ///< register injection-related data
    
    protected SCLYacc parser = null; ///< local reference to SCL parser
    
    protected java.io.Reader reader = null; ///< local reference to SCL parser reader
    protected SymbolTable symbolTableIdentifier = null; ///< local reference to table
    protected SymbolTable symbolTableLiteral = null; ///< local reference to table
    protected TypeTable typeTable = null; ///< local reference to table
    private ProcessList suspendedProcesses; ///< local reference to list
    private ProcessList activeProcesses; ///< local reference to list
    
    public SCLDefault(SimulatorDataStore simulatorDataStore){
        sclDataStore = new SCLDataStore(simulatorDataStore);
        RegisterInjectionSet.init (sclDataStore);
    }
    
    @Override
    public synchronized void reset(){
        symbolTableIdentifier = new SymbolTable();
        symbolTableLiteral = new SymbolTable();
        typeTable = new TypeTable(sclDataStore);
        
        // The tables are recreated and registered with the data store before the static init calls
        // below, so every helper class sees this reset's tables and not stale ones.
        fileInjectionSet.init();
        sclDataStore.setFileInjectionSet(fileInjectionSet);
        sclDataStore.setSymbolTableLiteral(symbolTableLiteral);
        sclDataStore.setSymbolTableIdentifier(symbolTableIdentifier);
        sclDataStore.setTypeTable(typeTable);
        sclDataStore.setAttributeDescriptorList(new AttributeDescriptorList());
        sclDataStore.setRegisterInjectionSet(registerInjectionSet);
        
        symbolTableLiteral.init(sclDataStore);
        symbolTableIdentifier.init(sclDataStore);
        com.microchip.mplab.mdbcore.simulator.scl.Type.init(sclDataStore);
        Tree.init(sclDataStore);
        DAG.init(sclDataStore);
        DAGForest.init(sclDataStore);
        Symbol.init(sclDataStore);
        Process.init(sclDataStore);
        Instruction.init(sclDataStore);
        Code.init(sclDataStore);
        CodeList.init(sclDataStore);
        Pause.init(sclDataStore);
        SubtypeIndication.init(sclDataStore);
        FileInjection.init(sclDataStore);
        
        // The process lists live in the data store, not in this object, so they must be emptied
        // explicitly; otherwise processes from a previous script would survive a reset.
        sclDataStore.getActiveProcesses().clear();
        sclDataStore.getSuspendedProcesses().clear();
        sclDataStore.getProcessSymbolList().clear();
        // Order matters: the predefined types must exist before the standard packages are parsed,
        // and the packages define types such as "boolean" and "byte" that the later insert steps
        // look up by name.
        insertPreDefinedTypes();
        // Each package is parsed through append, so any processes it declares are queued like user
        // processes.
        append(Packages.getPackageStandard());
        append(Packages.getPackageTextIO());
        insertBuiltInSubPrograms();
        insertSFRs();
        insertPins();
        insertMisc();
        initUARTInput();
    }//reset
    
    @Override
    public synchronized FileInjectionSet getFileInjectionSet() {
        return fileInjectionSet;
    }

    @Override
    public synchronized void append(Reader reader){
        int retVal;
        
        //keep a copy of current process symbols list
        ArrayList<Symbol> oldProcesses = sclDataStore.getProcessSymbolList().copy();
        
        //init step before parsing begins
        initParser(reader);

        // invoke main loop in yacc grammar
        retVal = parser.yyparse();
        // A nonzero yyparse result aborts the append before any process is created; symbols the
        // parser already added to the tables stay there until the next reset.
        if ( retVal != 0) {
            throw new SimulatorException(SimulatorException.FailType.SIM004_FAILED_TO_PARSE_SCL, "(line " + sclDataStore.getCurrentLineNumber() + ")");
        }
        
        //retrieve the current list of processes
        ProcessSymbolList newProcesses = sclDataStore.getProcessSymbolList();
        //retrieve suspended processes list
        ProcessList suspendedProcesses = sclDataStore.getSuspendedProcesses();
        //add to suspendedProcesses without activating
        //iterate through processsymbollist and instantiate new process for only new Symbols
        for(Symbol symbol : newProcesses){
            // Only symbols absent from the snapshot taken before parsing get a new Process, so
            // appending a second script never duplicates processes created by earlier appends or
            // by reset.
            if ( !(oldProcesses.contains(symbol)) )
                suspendedProcesses.add(new Process(symbol));
        }
        // Processes from a successful append are only queued as suspended here; none runs until
        // the next call to run activates it.
        sclDataStore.getSimulatorDataStore().getProcessor().sendMemoryNotify();
    }//append
    
    // blocking behavior where processes will become active and end up
    // suspended, terminated, or generate an RT error
    @Override
    public synchronized void run(long useThisPC){
        
        // The PC is stored first so that ready() checks and process code in this pass see the PC
        // of this cycle.
        sclDataStore.setCurrentProcessorPC(useThisPC);
        if (fileInjectionSet != null) {

                //clean injection done ones from collection
                Collection<FileInjection> view = fileInjectionSet.values();
                // Completed injections are removed while iterating over the live values view; the
                // other injections have their injected state cleared so they can inject again in
                // this cycle.
                for (FileInjection fileInjection : view) {
                    if ( fileInjection.getComplete() ) {
                        view.remove(fileInjection);
                    } else { 
                        fileInjection.clearInjected();
                    }
                }
                
        }   
        
        //retrieve active process from SCL data store
        ProcessList activeProcesses = sclDataStore.getActiveProcesses();
        //retrieve suspended processes from data store
        ProcessList suspendedProcesses = sclDataStore.getSuspendedProcesses();
        //check for suspended processes to return to active state
        activateSuspendedProcesses();

        // run processes in the active process list
        while ( activeProcesses.size() > 0) {
            // run all active processes
            
            for(Process process : activeProcesses){
                process.run();
            }
            //active processes have run - add back to suspended list
            suspendedProcesses.addAll(activeProcesses);
            //empty the active list
            activeProcesses.clear();
            //check for suspended processes to return to active state
            activateSuspendedProcesses();
        }
    }//run
    
    // overloaded run which consults the processor PC directly
    @Override
    public synchronized void run(){
        Processor processor = sclDataStore.getSimulatorDataStore().getProcessor();
        // processor may be null
        if (processor != null) {
            run(processor.getPC());
        } else {
            // With no processor, the PC stored by the last run is reused.
            run(sclDataStore.getCurrentProcessorPC());
        }
    }//run
    
    @Override
    public ArrayList<String> getProcessNames(){
        ArrayList<String> procList = new ArrayList<String>();
        ProcessList suspendedProcesses = sclDataStore.getSuspendedProcesses();
        if( (suspendedProcesses != null) && !(suspendedProcesses.isEmpty()) ){
            for(Process process : suspendedProcesses){
                procList.add(process.getSymbol().getName());
            }
        }
        return procList;
    }
    
    @Override
    public void removeProcess(String procName){
        Process processToRemove = null;
        ProcessList suspendedProcesses = sclDataStore.getSuspendedProcesses();
        if( (suspendedProcesses != null) && !(suspendedProcesses.isEmpty()) ) {
            // find the first suspended process with the given name
            for(Process process : suspendedProcesses){
                if(process.getSymbol().getName().contentEquals(procName)) {
                    processToRemove = process;
                    break;
                }
            }
        }
        if(processToRemove != null) {
            suspendedProcesses.remove(processToRemove);
        }
        return;
    }
    
    public SCLDataStore getSCLDataStore() {
        return sclDataStore;
    }

    @Override
    public synchronized RegisterInjectionSet getRegisterInjectionSet() {
        return registerInjectionSet;
    }

    /**
     * Moves every suspended process whose ready() is true to the active list. ready() is called on
     * each suspended process exactly once per pass, and the active list is assumed to be empty on
     * entry.
     */
    protected void activateSuspendedProcesses() {
        suspendedProcesses = sclDataStore.getSuspendedProcesses();
        //check for suspended processes to return to active state
        if ( !suspendedProcesses.isEmpty() ) {
            activeProcesses = sclDataStore.getActiveProcesses();
            // check for suspended processes to re-activate
            for(Process process : suspendedProcesses){
                if ( process.ready() ) {
                    activeProcesses.add(process);
                }
            }
            //remove re-activated items from the waiting list
            //get rid of currently active processes from suspended list
            if(!activeProcesses.isEmpty() && !suspendedProcesses.isEmpty())
                suspendedProcesses.removeAll(activeProcesses);
            
        }
    }//activateSuspendedProcesses

    protected void initParser(java.io.Reader reader) {
        this.reader=reader;
        parser = new SCLYacc(reader);
        sclDataStore.setParser(parser);
        sclDataStore.setReader(reader);
        // Line numbering restarts at 1 for each appended reader, so a parse error reports a line
        // within that reader.
        sclDataStore.setCurrentLineNumber(1);
        parser.init(sclDataStore);
    }//initParser

    protected void insertBuiltInSubPrograms(){
        BuiltInSubProgramDescriptors.BuiltInSubProgramDescriptor descriptor = null;
        FormalParameter param = null;
        ArrayList<FormalParameter> params = null;
        Symbol symbol = null;
        Type type = null;
        Type paramType = null;
        Type returnType = null;
        BuiltInSubProgramDescriptors.SubProgramParamDescriptor paramDesc;

        BuiltInSubProgramDescriptors descriptors = sclDataStore.getBuiltInSubProgramDescriptors();

        // Each built-in subprogram becomes both an identifier symbol and a SUBPROGRAM type whose
        // operand is the return type; its size and alignment are copied from that return type.
        for (int d=0; d<descriptors.getNumBuiltInSubProgramDescriptors(); d++) {
            descriptor = descriptors.getDescriptor(d);
            symbol = new Symbol();
            type = new Type();
            symbol.setName(descriptor.getName());
            symbol.setType(type);

            symbolTableIdentifier.addSymbol(symbol);

            type.setName(descriptor.getName());
            type.setSymbol(symbol);
            type.setOperator(Type.Operator.SUBPROGRAM);
            // The return type must already be in the type table; a name that is not there would
            // fail on the getSize call below.
            returnType = typeTable.getType(descriptor.getTypeName());
            type.setOperand(returnType);

            type.setSize(returnType.getSize());
            type.setAlign(returnType.getAlign());
            type.setSubProgramID(descriptor.getID());
            type.setSubProgramFamily(descriptor.getFamilyID());


            params = new ArrayList<FormalParameter>();
            for (BuiltInSubProgramDescriptors.SubProgramParamDescriptor paramDescriptor : descriptor.getParams()){
                paramDesc = paramDescriptor;

                param = new FormalParameter();

                paramType = typeTable.getType(paramDesc.getBaseType());
                param.setObjectStorageClass(paramDesc.getObjectStorageClass());
                param.setType(paramType);

                params.add(param);
            }//for iterator
            type.setParameters(params);
            typeTable.addType(type);
        }//for d
        
    }//insertBuiltInSubPrograms

    protected void insertSFRs(){
        Symbol elementSymbol, packetDoneSymbol;
        Type elementType;
        String elementTypeName;
        String sfrName;
        Symbol sfrSymbol;
        Type sfrType;
        Symbol sfrTypeSymbol;
        SimulatorDataStore.SFRDesc sfrDesc;
        SimulatorDataStore.SFRFieldDesc sfrFieldDesc;
        
        RecordElementList elementList;
        RecordElement recordElement;
        AttributeList attributeList;
        int s, f=Integer.MAX_VALUE, numSFRs, fieldSize=Integer.MAX_VALUE, SFRBitSize, SFRAlign;
        String newTypeName;

        SimulatorDataStore simDataStore = sclDataStore.getSimulatorDataStore();
        numSFRs = simDataStore.getNumSFRs();
        attributeList = null;
        elementList = null;
        elementSymbol = null;

        elementType = null;
        elementTypeName = null;
        packetDoneSymbol = null;
        recordElement = null;
        sfrFieldDesc = null;
        newTypeName = null;
        sfrDesc = null;
        sfrName = null;
        sfrSymbol = null;
        sfrType = null;
        sfrTypeSymbol = null;

        // The SFR width comes from the memory model word size in bytes; for example, a 2-byte word
        // gives an alignment of 2 and a record size of 16 bits.
        SFRAlign = simDataStore.getSFRMemory().GetMemoryModel().WordSize();
        SFRBitSize = SFRAlign * 8;

        for (s=0; s<numSFRs; s++) {
            sfrDesc = simDataStore.getSFR(s);
            sfrName = sfrDesc.getName();

            sfrSymbol = new Symbol();
            sfrSymbol.setName(sfrName);
            sfrSymbol.setAddress(sfrDesc.getAddress());
            sfrSymbol.setIsFileMemAddress(true);
            // An SFR with fields gets its own RECORD type named "type" plus the SFR name; one with
            // no fields is typed as the standard "byte".
            if (sfrDesc.getNumFields() > 0) {
                // create a new type for the given sfr
                newTypeName = "type" + sfrName;

                sfrTypeSymbol = new Symbol();
                sfrTypeSymbol.setName(newTypeName);
                sfrTypeSymbol.setObjectStorageClass(Symbol.ObjectStorageClass.TYPE_DEF);
                symbolTableIdentifier.addSymbol(sfrTypeSymbol);

                sfrType = new Type();
                sfrType.setOperator(Type.Operator.RECORD);
                sfrType.setName(newTypeName);
                sfrType.setSize(SFRBitSize);
                sfrType.setAlign(SFRAlign);
                sfrType.setSymbol(sfrTypeSymbol);

                // each field is a record element
                elementList = new RecordElementList();
                for (f=0; f<sfrDesc.getNumFields(); f++) {
                    sfrFieldDesc = sfrDesc.getField(f);
                    fieldSize = (int) sfrFieldDesc.getSize();

                    recordElement = new RecordElement();
                    recordElement.setName(sfrFieldDesc.getName());
                    recordElement.setBitSize(fieldSize);
                    recordElement.setLSB((int) sfrFieldDesc.getBit());
                    // The element offset is the SFR address, the same for every field; the bit
                    // position within the register is given by the LSB.
                    recordElement.setOffset( (int)sfrDesc.getAddress());

                    // A multi-bit field shares an ARRAY-of-bit type with any other field of the
                    // same width in the same SFR; for example, a 4-bit field of an SFR named ADCON
                    // uses the type "ADCON[3 downto 0]", created only once.
                    if (fieldSize > 1) {
                        elementTypeName = String.format("%s[%d downto %d]", sfrName, (fieldSize - 1), 0);

                        // new or existin type?
                        elementSymbol = symbolTableIdentifier.retrieveSymbol(elementTypeName);
                        if (elementSymbol != null) {
                            elementType = elementSymbol.getType();

                        } else {
                            // create a new symbol and a new type for this case
                            elementSymbol = new Symbol();
                            elementType = new Type();
                            elementSymbol.setType(elementType);
                            elementSymbol.setName(elementTypeName);
                            elementSymbol.setObjectStorageClass(Symbol.ObjectStorageClass.TYPE_DEF);
                            symbolTableIdentifier.addSymbol(elementSymbol);

                            elementType.setSymbol(elementSymbol);
                            elementType.setName(elementTypeName);
                            elementType.setOperator(Type.Operator.ARRAY);
                            elementType.setSize(fieldSize);
                            elementType.setOperand(typeTable.getType("bit"));

                            // add this new type to our type table
                            typeTable.addType(elementType);
                        }// if element not defined

                    } else {
                        elementType = typeTable.getType("bit");
                    }// if more than one bit

                    // add the new element type to the record list
                    recordElement.setType(elementType);
                    elementList.addElement(recordElement);

                }//for each field
                sfrType.setElementList(elementList);

            } else {
                sfrType = typeTable.getType("byte");
            }//if any field
            sfrSymbol.setObjectStorageClass( Symbol.ObjectStorageClass.SIGNAL);
            // add extra attributes to sfr
            
            attributeList = sfrSymbol.getAttributeList();
            // Every SFR gets the same six attributes; READONLY is the only one set to false.
            attributeList.addAttribute(new Attribute(Attribute.AttributeID.READONLY, null, false, sclDataStore));
            attributeList.addAttribute(new Attribute(Attribute.AttributeID.ACCESSIN, null, true, sclDataStore));
            attributeList.addAttribute(new Attribute(Attribute.AttributeID.ACCESSOUT, null, true, sclDataStore));
            attributeList.addAttribute(new Attribute(Attribute.AttributeID.PACKETIN, null, true, sclDataStore));
            attributeList.addAttribute(new Attribute(Attribute.AttributeID.TRIGGERIN, null, true, sclDataStore));
            attributeList.addAttribute(new Attribute(Attribute.AttributeID.TRIGGEROUT, null, true, sclDataStore));

            //make packet done symbol
            packetDoneSymbol = new Symbol();
            // Each SFR gets a companion boolean signal named with a "_packet_done" suffix,
            // starting at 0.
            packetDoneSymbol.setName(sfrName + "_packet_done");
            packetDoneSymbol.setObjectStorageClass(Symbol.ObjectStorageClass.SIGNAL);
            packetDoneSymbol.setType(typeTable.getType("boolean"));
            //set a zero value
            packetDoneSymbol.getValue().setValueInt(0);
            packetDoneSymbol.setAddress((long)0);
            packetDoneSymbol.setDefined(true);
            symbolTableIdentifier.addSymbol(packetDoneSymbol);
            
            
            sfrSymbol.setType(sfrType);
            // Only an SFR with fields links its own type to its type symbol; the shared "byte"
            // type used by an SFR with no fields keeps its symbol.
            if (sfrDesc.getNumFields() > 0)
                sfrType.setSymbol(sfrTypeSymbol);

            symbolTableIdentifier.addSymbol(sfrSymbol);
            typeTable.addType(sfrType);
        }//for s


        // find the symbol pointed to by PC
        Symbol pcSymbol = symbolTableIdentifier.retrieveSymbol("PC");
        if (pcSymbol == null) {
            pcSymbol = new Symbol();
            pcSymbol.setName("PC");
            pcSymbol.setType(typeTable.getType("paddress"));
            pcSymbol.setObjectStorageClass( Symbol.ObjectStorageClass.SIGNAL);

            symbolTableIdentifier.addSymbol(pcSymbol);
        }
        pcSymbol.setIsPC(true);


    }//insertSFRs

    protected void insertPins(){
        SimulatorDataStore simDataStore = sclDataStore.getSimulatorDataStore();
        // This step needs a processor; it is called from reset, so reset fails when the data store
        // has no processor.
        PinSet pinSet = simDataStore.getProcessor().getPinSet();
        int n=0;
        String pinName;
        Type pinType;
        Symbol pinSymbol;

        // make the "pin" type
        pinType = new Type();
        pinType.setName("pin");
        pinType.setOperator(Type.Operator.PIN);
        pinType.setSize(1);
        pinType.setAlign(0);
        typeTable.addType(pinType);

        SimulatorDataStore.PinDesc pinDesc;
        int p, numNames;
        for (p=0; p<simDataStore.getNumPins(); p++) {

            // get each pin descriptor
            pinDesc = simDataStore.getPinDesc(p);
            numNames = pinDesc.getNumSignals();
            for (n=0; n<numNames; n++) {
                // replace '+' and '-' in the name with 'P' and 'N'

                pinName = pinDesc.getSignal(n).getName();
                // '+' and '-' cannot appear in SCL identifiers, so they become 'P' and 'N' in the
                // symbol name, while the pin itself is still looked up by its name as given.
                pinName = pinName.replace('+', 'P');
                pinName = pinName.replace('-', 'N');

                // create the symbol for this name
                pinSymbol = new Symbol();
                pinSymbol.setName(pinName);
                pinSymbol.setObjectStorageClass(Symbol.ObjectStorageClass.SIGNAL);
                pinSymbol.setType(pinType);

                // get and set the pin data from the simulator data store
                pinSymbol.getValue().setPin(pinSet.getPin(pinDesc.getSignal(n).getName()));
                // set a default tree for the pin
                pinSymbol.getValue().setLiteralTree(Tree.makePinLiteralTree(pinSymbol));
                symbolTableIdentifier.addSymbol(pinSymbol);
            }//for name list
        }//for pin list
        
    }//insertPins

    /**
     * The unconstrained "<>" type is the only one here whose type links back to its symbol. "T*"
     * is entered as a type-definition symbol with no type at all.
     */
    protected void insertPreDefinedTypes(){
        Symbol preDefType2;
        Type tempType;
        preDefType2 = new Symbol();
        tempType = new Type();
        tempType.setName("<>");
        tempType.setOperator(Type.Operator.UNCONSTRAINED);
        tempType.setAlign(0);
        tempType.setSize(0);
        tempType.setSymbol(preDefType2);
        typeTable.addType(tempType);
        
        preDefType2.setName("<>");
        preDefType2.setObjectStorageClass(Symbol.ObjectStorageClass.TYPE_DEF);
        preDefType2.setType(tempType);
        symbolTableIdentifier.addSymbol(preDefType2);
        
        preDefType2 = new Symbol();
        tempType = new Type();
        tempType.setName("CharacterLiteral");
        tempType.setOperator(Type.Operator.CHAR);
        tempType.setAlign(1);
        tempType.setSize(8);
        typeTable.addType(tempType);
        
        preDefType2.setName("CharacterLiteral");
        preDefType2.setObjectStorageClass(Symbol.ObjectStorageClass.TYPE_DEF);
        preDefType2.setType(tempType);
        symbolTableIdentifier.addSymbol(preDefType2);
        
        preDefType2 = new Symbol();
        tempType = new Type();
        tempType.setName("UniversalInteger");
        tempType.setOperator(Type.Operator.UNIVINT);
        // Universal integer and real types are 64 bits wide with 8-byte alignment.
        tempType.setAlign(8);
        tempType.setSize(64);
        typeTable.addType(tempType);
        
        preDefType2.setName("UniversalInteger");
        preDefType2.setObjectStorageClass(Symbol.ObjectStorageClass.TYPE_DEF);
        preDefType2.setType(tempType);
        
        symbolTableIdentifier.addSymbol(preDefType2);
        
        preDefType2 = new Symbol();
        tempType = new Type();
        tempType.setName("UniversalReal");
        tempType.setOperator(Type.Operator.UNIVREAL);
        tempType.setAlign(8);
        tempType.setSize(64);
        typeTable.addType(tempType);
        
        preDefType2.setName("UniversalReal");
        preDefType2.setObjectStorageClass(Symbol.ObjectStorageClass.TYPE_DEF);
        preDefType2.setType(tempType);
        
        symbolTableIdentifier.addSymbol(preDefType2);
        
        preDefType2 = new Symbol();
        tempType = new Type();
        tempType.setName("<void>");
        tempType.setOperator(Type.Operator.VOID);
        tempType.setAlign(0);
        tempType.setSize(0);
        typeTable.addType(tempType);
        
        preDefType2.setName("<void>");
        preDefType2.setObjectStorageClass(Symbol.ObjectStorageClass.TYPE_DEF);
        preDefType2.setType(tempType);
        
        symbolTableIdentifier.addSymbol(preDefType2);
        
        preDefType2 = new Symbol();
        preDefType2.setName("T*");
        preDefType2.setObjectStorageClass(Symbol.ObjectStorageClass.TYPE_DEF);
        symbolTableIdentifier.addSymbol(preDefType2);
    }//insertPreDefinedTypes

    @Override
    public synchronized void performInjection(long address,
            FileInjection.TriggerMode trigger) {
        // An address and trigger pair with no registered injection is silently ignored.
        if (fileInjectionSet != null) {
            FileInjection fileInjection = fileInjectionSet.get(
                    Long.valueOf(address), trigger);
            if (fileInjection != null) {
                fileInjection.performInjection();
            }
        }
    }//performInjection

    private void insertMisc() {
        // This adds a predefined boolean named "__timedout__" so scripts can refer to it without
        // declaring it.
        symbolTableIdentifier.addSymbol(
            new Symbol("__timedout__", typeTable.getType("boolean"))
        );
    }//insertMisc

    /**
     * Returns false without changing anything if there is no UART1 peripheral, no RXREG register,
     * or no input file that exists; otherwise it generates stimulus code for RXREG and appends it.
     */
    private boolean initUARTInput() {
        SimulatorDataStore simDataStore = sclDataStore.getSimulatorDataStore();
        PeripheralSet peripheralSet = simDataStore.getProcessor().getPeripheralSet();
        Peripheral periphUART1;
        SFR sfrRXREG;
        String nameRXREG;

        periphUART1 = peripheralSet.getPeripheral("UART1");
        if (periphUART1 == null) return false;
        sfrRXREG = periphUART1.getSFR("RXREG");
        if (sfrRXREG == null) return false;
        nameRXREG = sfrRXREG.getName();

        // Get the properties.
        String inputFile = simDataStore.getPropertiesUARTInputFile();
        if (inputFile == null || !new File(inputFile).isFile()) return false;
        boolean bRewind = simDataStore.getPropertiesUARTInputRewind();
        String deviceName = simDataStore.getDeviceName();

        // Generate the SCL code and append it to the parser.
        try {
            StringBuilder buf = new StringBuilder(10000);
            SCLHelper.GenMBStimulusSCLCode(buf, 0, "", nameRXREG, inputFile,
                    (bRewind ? "Yes" : "No"), "", deviceName, false);

            append(new StringReader(buf.toString()));
            return true;
        } catch (Exception ex) {
            return false;
        }
    } //initUARTInput

} //SCLDefault
