package com.microchip.mplab.mdbcore.simulator.scl;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.HashMap;

/**
 * This class is used to access the SCL classes it stores.
 * <br>
 * Classes that are stored include:
 * <ul>
 * <li>SymbolTableLiteral
 * <li>SymbolTableIdentifier
 * <li>TypeTable
 * <li>BuiltInSubProgramDescriptors
 * <li>AttributeDescriptorList
 * <li>FileInjectionSet
 * <li>RegisterInjectionSet
 * <li>SimulatorDataStore
 * <li>ActiveProcesses
 * <li>SuspendedProcesses
 * <li>DAGForest
 * <li>ProcessSymbolList
 * </ul>
 * 
 */
public class SCLDataStore
{

    /**
     * Processes are expected to sit in one of the two lists, active or suspended; Process.suspend
     * moves them from the first to the second.
     */
    protected ProcessList activeProcesses = new ProcessList();
    /**
     * Most of these fields stay null until a setter is called; only the process lists, subprogram
     * descriptors, process symbols, handlers and message handler exist from the start.
     */
    protected AttributeDescriptorList attributeDescriptorList = null;
    protected BuiltInSubProgramDescriptors builtInSubProgramDescriptors = new BuiltInSubProgramDescriptors();
    protected DAGForest currentForest = null;
    /**
     * Line numbers start at 1, not 0.
     */
    protected int currentLineNumber = 1;
    protected Symbol currentProcess = null;
    /**
     * Long.MAX_VALUE means no processor PC has been recorded yet.
     */
    protected long currentProcessorPC = Long.MAX_VALUE;
    protected FileInjectionSetDefault fileInjectionSet = null;
    protected Reader reader = null;
    protected SCLYacc parser = null;
    protected ProcessSymbolList processSymbolList = new ProcessSymbolList();
    protected RegisterInjectionSet registerInjectionSet = null;
    protected SCLMessageHandler sclMessageHandler = null;
    protected SimulatorDataStore simulatorDataStore = null;
    protected ProcessList suspendedProcesses = new ProcessList();
    protected SymbolTable symbolTableIdentifier = null;
    protected SymbolTable symbolTableLiteral = null;
    protected TypeTable typeTable = null;
    protected YaccUtil yaccUtil = null;
    protected HashMap<BufferedReader, BufferedReaderHandler> handlers = new HashMap<BufferedReader, BufferedReaderHandler>();

    /**
     * Constructs SCLDataStore, with a SimulatorDataStore passed in for processor accesses.
     * @param dataStore - the SimulatorDataStore used to access the processor.
     */
    public SCLDataStore(SimulatorDataStore dataStore)
    {
        simulatorDataStore = dataStore;
        // The handler is given this store, so it is built last, once simulatorDataStore is already
        // set.
        sclMessageHandler = new SCLMessageHandler(this);
    }

    /**
     * Returns the ActiveProcesses.
     * @return activeProcesses - the processes currently active.
     */
    public ProcessList getActiveProcesses()
    {
        return activeProcesses;
    }

    /**
     * Returns the AttributeDescriptorList.
     * @return attributeDescriptorList - the list of Attribute Descriptors.
     */
    public AttributeDescriptorList getAttributeDescriptorList()
    {
        return attributeDescriptorList;
    }

    /**
     * Returns the BuiltInSubProgramDescriptors.
     * @return builtInSubProgramDescriptors - the BuiltInSubProgramDescriptors for SCL's built-in functions.
     */
    public BuiltInSubProgramDescriptors getBuiltInSubProgramDescriptors()
    {
        return builtInSubProgramDescriptors;
    }

    /**
     * Returns the current DAGForest.
     * @return currentForest - the current DAGForest.
     */
    public DAGForest getCurrentForest()
    {
        return currentForest;
    }

    /**
     * Returns the current line number the yacc parser is being executed on. 
     * @return currentLineNumber - the current line number
     */
    public int getCurrentLineNumber()
    {
        return currentLineNumber;
    }

    /**
     * Returns the current process (symbol) being executed.
     * @return currentProcess - the symbol of the current process.
     */
    public Symbol getCurrentProcess()
    {
        return currentProcess;
    }

    /**
     * Returns the current Processor PC.
     * @return currentProcessorPC - the current processor PC.
     */
    public long getCurrentProcessorPC()
    {
        return currentProcessorPC;
    }

    /**
     * Returns the FileInjectionSet.
     * 
     * @return fileInjectionSet - the current set of file injections.
     */
    public FileInjectionSetDefault getFileInjectionSet()
    {
        return fileInjectionSet;
    }

    /**
     * Returns the yacc parser.
     * @return parser - the current yacc parser.
     */
    public SCLYacc getParser()
    {
        return parser;
    }

    /**
     * Returns a list of all Process symbols
     * 
     * @return processSymbolList - the list of all processes found by the parser
     */
    public ProcessSymbolList getProcessSymbolList()
    {
        return processSymbolList;
    }

    /**
     * Returns the Reader used for input.
     * @return reader - the input reader.
     */
    public Reader getReader()
    {
        return reader;
    }

    /**
     * Returns the register injection set.
     * @return registerInjectionSet - the register injection set.
     */
    public RegisterInjectionSet getRegisterInjectionSet()
    {
        return registerInjectionSet;
    }

    /**
     * Returns the SCL message handler.
     * 
     * @return sclMessageHandler - the SCL Message Handler
     */
    public SCLMessageHandler getSCLMessageHandler()
    {
        return sclMessageHandler;
    }

    /**
     * Returns the simulator data store.
     * 
     * @return simulatorDataStore - the current simulator data store
     */
    public SimulatorDataStore getSimulatorDataStore()
    {
        return simulatorDataStore;
    }

    /**
     * Returns the SuspendedProcesses.
     * 
     * @return suspendedProcesses - the suspended process list.
     */
    public ProcessList getSuspendedProcesses()
    {
        return suspendedProcesses;
    }

    /**
     * Returns the master identifier table.
     * @return symbolTableIdentifier - the master identifier table.
     */
    public SymbolTable getSymbolTableIdentifier()
    {
        // Process constructors look up __timedout__ here, so this table must be set before any
        // Process is built.
        return symbolTableIdentifier;
    }

    /**
     * Returns the master literal table.
     * @return symbolTableLiteral - the master literal symbol table.
     */
    public SymbolTable getSymbolTableLiteral()
    {
        return symbolTableLiteral;
    }

    /**
     * Returns the Type Table.
     * @return typeTable - the master type table.
     */
    public TypeTable getTypeTable()
    {
        return typeTable;
    }

    /**
     * Returns YaccUtil (used inside the yacc parser)
     * @return yaccUtil - the Yacc Utility class
     */
    public YaccUtil getYaccUtil()
    {
        return yaccUtil;
    }

    /**
     * Sets the attribute descriptor list.
     * @param list -- the attribute list to add the descriptors from
     */
    public void setAttributeDescriptorList(AttributeDescriptorList list)
    {
        attributeDescriptorList = list;
    }

    /**
     * Sets the current DAGForest.
     * 
     * @param dagForest - the current DAGForest
     */
    public void setCurrentForest(DAGForest dagForest)
    {
        currentForest = dagForest;
    }

    /**
     * Sets the current line number the parser is at
     * @param newLineNumber - the current line number of the parser
     */
    public void setCurrentLineNumber(int newLineNumber)
    {
        currentLineNumber = newLineNumber;
    }

    /**
     * Sets the current process being worked on.
     * 
     * @param process - the process being set to current
     */
    public void setCurrentProcess(Symbol process)
    {
        currentProcess = process;
    }

    /**
     * Sets the current processor PC.
     * @param newPC - the new PC to be set
     */
    public void setCurrentProcessorPC(long newPC)
    {
        currentProcessorPC = newPC;
    }

    /**
     * Sets a new FileInjectionSet
     * 
     * @param fileInjectionSet -- the new FileInjectionSet
     */
    public void setFileInjectionSet(FileInjectionSetDefault fileInjectionSet)
    {
        this.fileInjectionSet = fileInjectionSet;
    }

    /**
     * Sets the yacc parser.
     * 
     * @param parser - the parser being set
     */
    public void setParser(SCLYacc parser)
    {
        this.parser = parser;
    }

    /**
     * Sets the Reader used for input.
     * 
     * @param reader - the reader being set
     */
    public void setReader(Reader reader)
    {
        this.reader = reader;
    }

    /**
     * Sets RegisterInjectionSet to registerInjectionSet
     * 
     * @param registerInjectionSet - the RegisterInjectionSet being set
     */

    public void setRegisterInjectionSet(RegisterInjectionSet registerInjectionSet)
    {
        this.registerInjectionSet = registerInjectionSet;
    }

    /**
     * Sets the simulator data store
     * 
     * @param simulatorDataStore - the SimulatorDataStore being set
     */
    public void setSimulatorDataStore(SimulatorDataStore simulatorDataStore)
    {
        // Process and RegisterInjectionSet read this store only in their init calls, so a later
        // change reaches them only after they are initialized again.
        this.simulatorDataStore = simulatorDataStore;
    }

    /**
     * Sets the master identifier table.
     * @param symbolTable - the SymbolTable being set.
     */
    public void setSymbolTableIdentifier(SymbolTable symbolTable)
    {
        symbolTableIdentifier = symbolTable;
    }

    /**
     * Sets the master literal table.
     * @param symbolTable - the symbol table being set.
     */
    public void setSymbolTableLiteral(SymbolTable symbolTable)
    {
        symbolTableLiteral = symbolTable;
    }

    /**
     * Sets the Type Table
     * @param typeTable - the type table being set.
     */
    public void setTypeTable(TypeTable typeTable)
    {
        this.typeTable = typeTable;
    }

    /**
     * Sets YaccUtil, the Yacc Utility Class.
     * @param yaccUtil - the utility class being set.
     */
    public void setYaccUtil(YaccUtil yaccUtil)
    {
        this.yaccUtil = yaccUtil;
    }
}
