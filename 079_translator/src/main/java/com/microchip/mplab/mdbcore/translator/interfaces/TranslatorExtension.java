package com.microchip.mplab.mdbcore.translator.interfaces;

/**
 * The translator as used by the debugger: ITranslator plus the calls that keep its view of the
 * halted target current.
 */
public interface TranslatorExtension extends ITranslator {

    /**
     * Tells the symbol tables the pc of the halted target, so scopes resolve at it.
     */
    public void updateCurrentDebugSessionProgramCounter(long pc) throws com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;

    /**
     * Works out the canonical frame address of the call frame at pc and keeps it as the current
     * one.
     */
    public void updateCurrentCallFrameCFA(long pc);

    /**
     * Drops cached references to the loaded debug files.
     */
    public void releaseCachedDebugFileReferences();

    /**
     * Brings the debug symbols for the scope at pc up to date.
     */
    public void onDemandDebugSymbolUpdate(long pc) throws com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
}
