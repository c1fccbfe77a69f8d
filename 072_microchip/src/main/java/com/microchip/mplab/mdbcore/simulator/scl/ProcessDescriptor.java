package com.microchip.mplab.mdbcore.simulator.scl;

/**
 * This class contains all of the information associated with a process, including:
 * <ul>
 * <li>ID label
 * <li>Code list
 * <li>Instruction list
 * <li>Labels
 * </ul>
 * 
 */
public class ProcessDescriptor
{

    /**
     * Static counter shared by all descriptors and never reset here, so auto labels keep rising
     * across processes: 1, 2, 3, ...
     */
    protected static int autoLabel = 1;
    protected CodeList codeList = new CodeList();
    /**
     * The default id comes from the Symbol numbering; setIDLabel may replace it.
     */
    protected int idLabel = Symbol.uniqueNumber();
    protected InstructionList instructionList = new InstructionList();
    protected SymbolTable labels = new SymbolTable();

    /**
     * Adds a START code at the beginning of the code list.
     */
    public ProcessDescriptor()
    {
        // Every code list begins with a START code, so the list is never empty after construction.
        codeList.add(new Code(Code.Opcode.START, null));
    }

    /**
     * Gets the next available auto label.
     * 
     * @return autoLabel, the generated label.
     */
    public static int getAutoLabel()
    {
        // Post-increment: the caller gets the current value and the next call gets one more.
        return autoLabel++;
    }

    /**
     * Adds each Instruction in the instructionList to the Instruction List
     * 
     * @param list - instructionList to add elements from
     */
    public void addAll(InstructionList list)
    {
        instructionList.addAll(list);
    }

    /**
     * Returns the code list.
     * 
     * @return A reference to the code list.
     */
    public CodeList getCodeList()
    {
        return codeList;
    }

    /**
     * Returns the label used as id.
     * 
     * @return idLabel - the id label used
     */
    public int getIDLabel()
    {
        return idLabel;
    }

    /**
     * Returns a reference to the process's instruction list.
     * 
     * @return instructionList - the list of instructions.
     */
    public InstructionList getInstructionList()
    {
        return instructionList;
    }

    /**
     * Returns the symbol table of labels
     * 
     * @return labels - the symbol table of labels
     */

    public SymbolTable getLabels()
    {
        return labels;
    }

    /**
     * 
     * @param id - the id to set
     */

    public void setIDLabel(int id)
    {
        idLabel = id;
    }

    /**
     * 
     * @param newList - the list to replace the list with
     */

    public void setInstructionList(InstructionList newList)
    {
        instructionList = newList;
    }

    /**
     * Checks if label exists, and if it does, return its reference, else return null.
     * 
     * @param label - the label to retrieve
     * @return retVal - the label if found, otherwise null
     */

    public Symbol retrieveLabel(int label)
    {
        Symbol retVal = null;

        // labels is set at construction; this check only matters if a subclass clears it.
        if (labels != null)
        {
            retVal = labels.retrieveSymbol(new LabelQuery(label));
        }
        return retVal;
    }

    /**
     * Adds a label to the label table.
     * 
     * @param label - the label to add
     */

    public Symbol addLabel(int label)
    {
        Symbol newSymbol = new Symbol();
        // The label number is stored both as the symbol name and as its value, so it can be found
        // by either.
        newSymbol.setName(Integer.toString(label));
        newSymbol.getValue().setLabel(label);
        newSymbol.setSignature(Symbol.Signature.SYMBOL);
        // Duplicate labels are not checked here; whether a repeat is accepted is left to
        // SymbolTable.addSymbol.
        labels.addSymbol(newSymbol);
        
        return newSymbol;
    }

    /**
     * Adds a Code to the codeList.
     * 
     * @param code - the Code to add
     */

    public void addCode(Code code)
    {
        codeList.add(code);
    }

}
