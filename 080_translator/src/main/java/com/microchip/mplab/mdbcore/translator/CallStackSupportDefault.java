package com.microchip.mplab.mdbcore.translator;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ICallFrames;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.Stack;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.CallStackFrame;
import com.microchip.mplab.mdbcore.translator.interfaces.CallStackSupport;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import com.microchip.mplab.crownkingx.xPIC;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * Provides call frame information using the session's translator.
 */
public final class CallStackSupportDefault implements CallStackSupport {
	
	MPLABLogger m_Logger = null;
	Assembly m_session = null; 
	ITranslator m_translator = null;

	CallStackSupportDefault(Assembly session) throws TranslatorException{
		this.m_session = session;
		if (this.m_session != null ){
			this.m_translator = this.m_session.getLookup().lookup(ITranslator.class);
		}
		this.m_Logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.translator.CallStackSupport");		
		if(this.m_Logger == null){
			throw new TranslatorException("Error - CallStackSupportDefault class Initialization of Logger failed.");
		}
        if (this.m_translator == null) {
            throw new TranslatorException("Error - CallStackSupportDefault class Initialization of translator failed.");
        }
		this.m_Logger.setLevel(Level.INFO);
	}

	/**
	 * Get the call frame information.
	 * @return	A List of Frames
	 */
	public List<Frame> getCallStackFrames(long lPC, boolean allFrames) throws TranslatorException {
		List<Frame> CallStack = new LinkedList<Frame>();
		try{
			assert(this.m_session != null && this.m_translator != null);

			// On PIC32 the stack is walked from DWARF call frame info; all other families use the
			// translator's own call stack records.
			if(this.m_session.GetDevice().getFamily() == FamilyDefinitions.Family.PIC32){
				ICallFrames.DWARFCallFrameInfo CFInfo = this.m_translator.updateMIPSCallStack(lPC, 32);
				// The low bit of the PC is cleared before the source line lookup, so an odd
				// address such as 0x9D001235 is looked up as 0x9D001234.
				Frame cf = buildCallFrameEntry(lPC & 0xFFFFFFFEL, CFInfo.alCoreRegs[getFramePointerOffset(lPC)],0);
				if(cf!=null)CallStack.add(cf);
				if(allFrames){
					// Each unwind step takes the caller's PC from register 31 and sets register 29
					// to the canonical frame address, so the next lookup starts in the caller's
					// frame.
					while( this.m_translator.getCallFrame(lPC, CFInfo)){
						lPC = CFInfo.alCoreRegs[31];
						CFInfo.alCoreRegs[29] = CFInfo.lCFA;
						// A frame with no source line gives null and is skipped, so the frame
						// number is the count of frames kept so far, not the unwind depth.
						cf = buildCallFrameEntry(lPC & 0xFFFFFFFEL, CFInfo.alCoreRegs[getFramePointerOffset(lPC)],CallStack.size());
						if(cf!=null)CallStack.add(cf);
					}
				}
			}else if(this.m_session.GetDevice().getMemTraits().hasHWStack()){
				// The current function, then the one each return address on the hardware stack
				// returns into, innermost first.
				Frame cf = buildCallFrameEntry(lPC, 0, 0);
				if(cf!=null)CallStack.add(cf);
				for(long retAddr : allFrames ? readHWStack() : new LinkedList<Long>()){
					cf = buildCallFrameEntry(retAddr, 0, CallStack.size());
					if(cf!=null)CallStack.add(cf);
				}
			}else{
			ITranslator.CallStackInfo  csInfo = m_translator.updateCallStack(lPC);
			// With allFrames false only the current frame is added, and only when pc is above
			// zero.
			if(!allFrames && csInfo.pc>0){
				Frame cf = buildCallFrameEntry(csInfo.pc, csInfo.fp,CallStack.size());
				if(cf!=null)CallStack.add(cf);
			}else{
				do{
					// no valid pc left: the stack walk is complete
					if(csInfo.pc<=0) return CallStack;
					Frame cf = buildCallFrameEntry(csInfo.pc, csInfo.fp,CallStack.size());
					if(cf!=null)CallStack.add(cf);
				}while(m_translator.popCallFrame(csInfo.pc, csInfo));
				// When popping stops without success but frameInfo is not empty, one more entry is
				// built from the last pc and fp.
				if(!csInfo.bSuccess&& csInfo.frameInfo.length()!=0){
					Frame cf = buildCallFrameEntry(csInfo.pc, csInfo.fp,CallStack.size());
					if(cf!=null)CallStack.add(cf);
				}
			}
			}
		}catch(Exception ex){
			// Any failure, including a null from the translator, is logged and rethrown wrapped,
			// so callers get no partial list.
			this.m_Logger.logp(Level.INFO, getClass().getName(), "getCallFrames(long)", ex.getMessage());	
			throw new TranslatorException(ex);
		}
		return CallStack;
	}

	/**
	 * The frames of getCallStackFrames as return-address records: each frame returns to the pc of
	 * the frame after it, and the outermost one to -1. The translator's frame problems (non-PIC32
	 * unwinding) go into the last frame's frameInfo.
	 */
	@Override
	public List<CallStackFrame> resolveCallStackFrames(long lPC, boolean allFrames) throws TranslatorException {
		List<Frame> frames = getCallStackFrames(lPC, true);
		List<CallStackFrame> resolved = new LinkedList<CallStackFrame>();
		for (int i = 0; i < frames.size(); i++) {
			Frame f = frames.get(i);
			if (f == null) {
				continue;
			}
			long retAddr = (i + 1 < frames.size() && frames.get(i + 1) != null) ? frames.get(i + 1).pcAddr : -1L;
			resolved.add(new CallStackFrame(f.func, f.pcAddr, f.cfAddr, retAddr));
			if (!allFrames) {
				break;
			}
		}
		if (!resolved.isEmpty() && this.m_session.GetDevice().getMemTraits().hasHWStack()) {
			boolean[] flows = new boolean[2];
			readHWStackPointer(flows);
			resolved.get(0).hwStackOverFlow = flows[0];
			resolved.get(0).hwStackUnderFlow = flows[1];
		} else if (!resolved.isEmpty() && this.m_session.GetDevice().getFamily() != FamilyDefinitions.Family.PIC32) {
			ITranslator.CallStackInfo csInfo = m_translator.updateCallStack(lPC);
			while (csInfo.pc > 0 && m_translator.popCallFrame(csInfo.pc, csInfo)) {
			}
			if (!csInfo.bSuccess && csInfo.frameInfo != null) {
				resolved.get(resolved.size() - 1).frameInfo = csInfo.frameInfo;
			}
		}
		return resolved;
	}

	/**
	 * The return addresses on the hardware stack, innermost first, read as the Hardware Stack
	 * view reads them: on the enhanced mid-range 31 in STKPTR means empty and the top entry is at
	 * the pointer, elsewhere it is below it.
	 */
	private List<Long> readHWStack() {
		boolean enh = this.m_session.GetDevice().getSubFamily() == FamilyDefinitions.SubFamily.MidrangeEnh;
		long sp = readHWStackPointer(null);
		List<Long> addresses = new LinkedList<Long>();
		for (long i = enh ? ((sp & 0x1F) == 31 ? -1 : sp & 0x1F) : (sp & 0x1F) - 1; i >= 0; i--) {
			addresses.add(readWord(Stack.class, i));
		}
		return addresses;
	}

	/**
	 * The hardware stack pointer: the NMMR STKPTR (mid-range), the SFR STKPTR (PIC18) or the
	 * enhanced mid-range's STKPTR. flows, when given, gets the overflow and underflow bits (7 and
	 * 6) of STKPTR on PIC18 and of PCON on the enhanced mid-range.
	 */
	private long readHWStackPointer(boolean[] flows) {
		xPIC pic = this.m_session.GetDevice();
		boolean enh = pic.getSubFamily() == FamilyDefinitions.SubFamily.MidrangeEnh;
		long sp = readWord(pic.getStackPointerIsSFR() || enh ? FileRegisters.class : NMMR.class, pic.getStackPointerIsSFR() ? 0x0FFC : enh ? 0x0FED : 0x0001);
		if (flows != null && (enh || pic.getFamily() == FamilyDefinitions.Family.PIC18)) {
			long bits = enh ? readWord(FileRegisters.class, 0x0096) : sp;
			flows[0] = (bits & 0x80) != 0;
			flows[1] = (bits & 0x40) != 0;
		}
		return sp;
	}

	private long readWord(Class<?> memoryType, long address) {
		Memory mem = ((MemoryModel) this.m_session.getLookup().lookup(memoryType)).GetPhysicalMemory();
		mem.RefreshFromTarget(address, 1);
		return mem.ReadWord(address);
	}

	/**
	 * Returns the register index of the __FP symbol, found by dividing its address by the memory
	 * word size, or by 4 when the word size is 1 or unknown. Returns 0 when the symbol is missing
	 * or the lookup fails.
	 */
	private int getFramePointerOffset(long lPC) {
		int fp = 0;
		try {
			ISymbol symbol = m_translator.symbolFromName("__FP", lPC);
			if(symbol != null){
				ITranslator.MemoryInfo meminf = m_translator.getSymbolMemoryInfo(symbol.Memory());
				if (meminf!=null&&meminf.wordSize!=1)
					fp = (int) (symbol.Address()/meminf.wordSize);
				else
					fp = (int) (symbol.Address()/4);
			}
		} catch (TranslatorException ex) {
			this.m_Logger.logp(Level.INFO, getClass().getName(), "getFramePointerOffset()", ex.getMessage());	
			Exceptions.printStackTrace(ex);
		}
		return fp;
	}
/**
 * Builds a call frame entry for an address, with its source line,
 * arguments and locals.
 *
 * @param lPC	The address to build the frame for.
 * @param lCFA	The frame address stored in the entry.
 *
 * @return		A CallStackSupport.Frame, or null if no source line is found.
 *
 */

private CallStackSupport.Frame buildCallFrameEntry(long lPC, long lCFA,int frameNumber)
{
    ITranslator.AddrToLn	addrToSrcLn = null;
    CallStackSupport.Frame	callFrame = null;
    long					fcnaddr = 0;
    String fcnName = NbBundle.getMessage(CallStackSupportDefault.class, "ERR_UnknownCallStackFunction");
	
    try
    {
	    if (m_translator != null)
	    {
            addrToSrcLn = m_translator.addressToSourceLine(lPC);
            if (addrToSrcLn!=null && addrToSrcLn.bSuccess)
            {
            callFrame = new CallStackSupport.Frame();
                // build the new call frame data
			callFrame.func = addrToSrcLn.function;
			// An empty function name is replaced by the localized unknown-function text, so the
			// frame always has a name.
			if(callFrame.func.isEmpty()) {
				callFrame.func = fcnName;
			}
                callFrame.pcAddr	= lPC;
                callFrame.cfAddr	= lCFA;

                callFrame.lineNo    = addrToSrcLn.lLine;
                callFrame.file      = addrToSrcLn.file;
				m_translator.symbolFromName(callFrame.func, lPC); 
                    
            }    
		}
        // Locals and arguments are looked up even when no source line was found; callFrame is then
        // null, so the first argument or local throws and is logged below.
        ISymbol.eSymbolScope scope = ISymbol.eSymbolScope.SYMBOLS_LOCAL;
			Collection<ISymbol> symbols = m_translator.getSymbols(scope.value(), lPC);
    	for (ISymbol symbol : symbols)
    	{
			switch(SymbolType.eSymbolClasses.get((int)symbol.Class())){
			case SC_ARG:
			case SC_REGPARM:
			case SC_AUTOARG:
				callFrame.args.add(symbol);
				break;
			case SC_AUTO:
			case SC_STAT:
				callFrame.locals.add(symbol);
				break;
			}
		}    
    }catch(Exception ex){
		// A not-found error is normal for addresses without symbols and is not logged.
		if(!((ex instanceof TranslatorException) && (((TranslatorException)ex).getInternalErrValue() == TranslatorException.eTranslatorException.E_NOT_FOUND)))	{
			m_Logger.logp(Level.INFO, "MdbDebugger", "createCallFrame()", ex.getMessage());
		}            
    }
    
	return (callFrame);
}

	public String getFundamentalTypeString(ISymbol symbol){

		return "";
	}

}
