package com.microchip.mplab.mdbcore.registerview;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.registerview.exceptions.RegisterViewException;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegisters;
import com.microchip.mplab.mdbcore.registerview.sfr.SFRegistersInit;

import java.util.logging.Level;

import org.openide.util.NbBundle;

/**
 * SFR Register view default factory and dbg session object.
 */
public class RegisterViewDefault implements RegisterViewProvider, Party {

	// default private members
	private	MPLABLogger						m_Logger		= MPLABLogger.getLogger("com.microchip.mplab.mdbcore.registerview");

	// cpu-regs (NMMR, or file registers when the device has none)
	private MemoryModel						m_CPURegs 		= null;
	// file-regs
	private	MemoryModel						m_FileRegs 		= null;
	// periph memory
	private MemoryModel						m_PeriphMemory	= null;

	// related session/device objects
	private Assembly						m_Session 		= null;
	private xPIC							m_Device		= null;
	
	// sfr register data cache.
	private SFRegistersInit					m_SFRCache		= null;
	
	
	/* (non-Javadoc)
	 * @see com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider#getInitializedRegisters(com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider.eRegisterMemFilter)
	 */
	public synchronized SFRegisters getInitializedRegisters(eRegisterMemFilter filter) {
		// Each call builds and returns its own cache, so callers never share or alter m_SFRCache,
		// which resolve() and getSFRToolTipInfo() use.
		SFRegistersInit SFRCache = null;
		
		// create a new SFR cache for the session.
		if (m_Session != null) {
			// A new cache exists only while a session is engaged; after Dismiss() this method
			// returns null.
			SFRCache = new SFRegistersInit(m_Session);
		}
		// initialize cache
		if (SFRCache != null) {
			// The filter picks which register groups fill the cache; nothing is filled until this
			// call.
			SFRCache.InitializeRegisters(filter);
		}

		// Null when no session is engaged, so callers must check before use.
		return SFRCache;
	}

	
	/* (non-Javadoc)
	 * @see com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider#getInitializedRegisters(boolean)
	 */
	public synchronized SFRegisters getInitializedRegisters(boolean mergeNMMRRegs) {
		// Same contract as the filter overload: a fresh, unshared cache, or null when no session
		// is engaged.
		SFRegistersInit SFRCache = null;
		
		// create a new SFR cache for the session.
		if (m_Session != null) {
			SFRCache = new SFRegistersInit(m_Session);
		}
		// initialize cache
		if (SFRCache != null) {
			// true maps to eAllRegisters so NMMR registers are merged in; false keeps only
			// eSFRegister entries.
			if (mergeNMMRRegs) {
				SFRCache.InitializeRegisters(eRegisterMemFilter.eAllRegisters);
			}
			else {
				SFRCache.InitializeRegisters(eRegisterMemFilter.eSFRegister);
			}
		}
		
		// Null when no session is engaged.
		return SFRCache;
	}
	
	
	/* (non-Javadoc)
	 * @see com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider#resolve(String)
	 */
	@Override
	public synchronized SFRegister resolve(String Name) throws RegisterViewException {
		// m_SFRCache is set only by Initialize(), so lookups fail with an exception until Engage()
		// has run.
		if (m_SFRCache != null) {
			return  m_SFRCache.FindName(Name);
		}
		
		// if SFRegisters does not exist then throw an exception.
		throw new RegisterViewException("Error! - Internal SFR Cache has not been initialized!");
	}

		
	/* (non-Javadoc)
	 * @see com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider#getSFRToolTipInfo(com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister, int)
	 */
	@Override
	public synchronized String getSFRToolTipInfo(SFRegister reg, int maxChars) throws RegisterViewException {
		// Needs the session cache from Initialize(); before Engage() this throws rather than
		// returning an empty tooltip.
		if (m_SFRCache != null) {
			return  m_SFRCache.getBitFieldToolTipInfo(reg, maxChars);
		}
		
		// if SFRegisters does not exist then throw an exception.
		throw new RegisterViewException("Error! - Internal SFR Cache has not been initialized!");
	}		

	
	/* (non-Javadoc)
	 * @see com.microchip.mplab.mdbcore.assemblies.Party#Engage(com.microchip.mplab.mdbcore.assemblies.Assembly)
	 */
	public void Engage(Assembly assembly) throws PartyException {
		// Set before Initialize() because that method reads m_Session for the PIC32 and CPU
		// register lookups.
		m_Session = assembly;
		// initialize this factory
		Initialize(m_Session);
	}
	
	
	/* (non-Javadoc)
	 * @see com.microchip.mplab.mdbcore.assemblies.Party#Dismiss()
	 */
	public void Dismiss() {
		// Only the session is cleared; the cache, device and memory models stay, so resolve() and
		// read/write keep working on the old objects.
		m_Session = null;
	}

	
	/**
	 * Builds the SFR cache and looks up the device and memory model objects of the session.
	 * @param session the debug session
	 * @throws PartyException when the session is null or the device cannot be accessed
	 */
	private void Initialize(Assembly session) throws PartyException {
		// A null session skips all setup and ends in the PartyException below.
		if (session != null) {		
			// create the SFR cache.
			m_SFRCache = new SFRegistersInit(session);
			// initialize cache including the sfr's found in nmmr regions.
			if (m_SFRCache != null) {
				// Passing true includes SFRs found in NMMR regions, so resolve() can find core
				// registers by name as well.
				m_SFRCache.InitializeRegisters(true);
			}

			// Any failure to get the device aborts setup; the device is needed by every step
			// below.
			try {
				// get a reference to the device object for this session.
				m_Device	= session.GetDevice();
			}
			catch (Exception ex) {
				throw new PartyException(String.format("Unable to access device information database for %s", session.GetDeviceName()), ex); 
			}

			// get an instance to the respective Memory Model objects pertaining to Peripheral and CPU regions.
			m_FileRegs = (MemoryModel) session.getLookup().lookup(FileRegisters.class);			
			// A missing FileRegisters model is only logged, not fatal; later reads and writes
			// report it.
			if (m_FileRegs == null) {
				String msg = String.format("%s: %s", "Unable to create FileRegisters Memory object for device", m_Device.getName());
				m_Logger.logp(Level.INFO,"RegisterViewDefault","Initialize()", msg);
			}

			// PIC32 architecture?
			if (m_Device.getFamily() == FamilyDefinitions.Family.PIC32) {
				// get a reference to the NMMR region and Peripheral memory region in PIC32 architecture.
				m_CPURegs = (MemoryModel) m_Session.getLookup().lookup(NMMR.class);
				// On PIC32, peripheral SFRs live in their own PeripheralMemory region, apart from
				// file registers.
				m_PeriphMemory = (MemoryModel) session.getLookup().lookup(PeripheralMemory.class);
			}
			else {
				// no core NMMR region: fall back to file registers for CPU register access
				if (!m_Device.hasCoreNMMRs() && (!(m_Device.getFamily().is16Bit()) || m_Device.getAddrOntoShadowSFR().isEmpty())) {
					// Used when the device has no core NMMRs and is either not 16-bit or has no
					// shadow SFR addresses.
					String msg = String.format("%s: %s %s", "Information: No NMMR Memory detected for this device: ", 
							m_Device.getName(),
							"Defaulting CPU regiter reference File Register class to avoid null access.");
					m_Logger.logp(Level.FINE,"RegisterViewDefault","Initialize()", msg);
					// Points CPU registers at file registers so NMMR-flagged reads and writes have
					// a target instead of null.
					m_CPURegs = (MemoryModel) m_Session.getLookup().lookup(FileRegisters.class);
				}
				else { 
			        // NMMR lookup may still yield null; the check below only logs it.
			        m_CPURegs = (MemoryModel) m_Session.getLookup().lookup(NMMR.class);
				}
				// On non-PIC32 parts, peripheral SFRs are read and written through file register
				// memory.
				m_PeriphMemory = (MemoryModel) session.getLookup().lookup(FileRegisters.class);
			}
			
			// Missing models are logged at INFO and left null; readSFRValue and writeSFRValue
			// throw when they are used.
			if (m_CPURegs == null) {
				String msg = String.format("%s: %s", "Unable to create CPU register Memory object for device", m_Device.getName());
				m_Logger.logp(Level.INFO,"RegisterViewDefault","Initialize()", msg);
			}
			
			if (m_PeriphMemory == null) {
				String msg = String.format("%s: %s", "Unable to create Peripheral Memory object for device", m_Device.getName());
				m_Logger.logp(Level.INFO,"RegisterViewDefault","Initialize()", msg);
			}
		}
		else {
			// Reached when Engage() is given a null assembly.
			throw new PartyException("Assembly Session object is null. Engage() method must be called by Assembly first");
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider#writeSFRValue(com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister)
	 */
	@Override
	public SFRegister writeSFRValue(SFRegister reg) throws RegisterViewException {

		// A null register is returned as is with no memory access.
		if (reg != null) {
			// The SFR flag is checked first, so a register flagged as both SFR and NMMR goes to
			// peripheral memory.
			if (reg.getRegisterFlags().zSFR()) {
				if (m_PeriphMemory != null) {
					return reg.WriteValue(m_PeriphMemory);
				}
				else {
					String msg = NbBundle.getMessage(RegisterViewDefault.class,"Peripheral_Memory_Error");
					throw new RegisterViewException(msg);
				}
			}
			else if (reg.getRegisterFlags().zNMMR()) {
				// NMMR registers go to m_CPURegs, which may be file registers on devices without
				// NMMRs.
				if (m_CPURegs != null) {
					return reg.WriteValue(m_CPURegs);
				}
				else {
					String msg = NbBundle.getMessage(RegisterViewDefault.class,"NMMR_Memory_Error");
					throw new RegisterViewException(msg);
				}
			}
			else {
				// Registers flagged neither SFR nor NMMR cannot be routed to any memory model.
				String msg = NbBundle.getMessage(RegisterViewDefault.class,"Unexpected_Register_Type_Error");
				throw new RegisterViewException(msg);
			}
		}
		
		// Only reached when reg is null.
		return  reg;
		
	}
	

	/* (non-Javadoc)
	 * @see com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider#readSFRValue(com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister, boolean)
	 */
	@Override
	public synchronized SFRegister readSFRValue(SFRegister reg, boolean refresh) throws RegisterViewException {

		if (reg != null) {
			if (reg.getRegisterFlags().zSFR()) {
				if (m_PeriphMemory != null) {
					// The last argument false means this is not a field refresh; refresh is passed
					// through as the refresh request.
					return reg.ReadValue(m_PeriphMemory, refresh, false);
				}
				else {
					String msg = NbBundle.getMessage(RegisterViewDefault.class,"Peripheral_Memory_Error");
					throw new RegisterViewException(msg);
				}
			}
			else if (reg.getRegisterFlags().zNMMR()) {
				if (m_CPURegs != null) {
					return reg.ReadValue(m_CPURegs, refresh, false);
				}
				else {
					String msg = NbBundle.getMessage(RegisterViewDefault.class,"NMMR_Memory_Error");
					throw new RegisterViewException(msg);
				}
			}
			else {
				String msg = NbBundle.getMessage(RegisterViewDefault.class,"Unexpected_Register_Type_Error");
				throw new RegisterViewException(msg);
			}
		}
		
		// Only reached when reg is null.
		return  reg;
		
	}

	
}
