/*
 * Guards a tool controller with a fair reentrant lock and switches the active core on acquisition.
 * acuireLock waits up to the timeout; once the lock is held, it calls selectCore on the core's
 * registered provider when the core differs from the last one selected. A successful acquire is
 * paired with releaseLock.
 */
package com.microchip.mplab.mdbcore.RI4Tool.controllerarbiter;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;

import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class ControllerArbiterProvider implements ControllerArbiter {
	private ReentrantLock lock = new ReentrantLock(true);
	private TreeMap<String, RI4ConnectInterface> connectProviders = new TreeMap<String, RI4ConnectInterface>();
	/**
	 * Starts empty, so the first request for a non-empty core that has a provider triggers
	 * selectCore.
	 */
	private String selectedCore = "";

	@Override
	public boolean acuireLock(String core, long millis) {

		boolean retVal = false;
		try {
			// try to lock the lock in a FIFO way (fairness = true).
			retVal = lock.tryLock(millis, TimeUnit.MILLISECONDS);
			if (retVal) {
				// make sure that when we acquire the lock the correct core is selected
				if ((core != null) && !core.equals(selectedCore) && (connectProviders != null)) {
					RI4ConnectInterface provider = connectProviders.get(core);
					if (provider != null) {
						provider.selectCore(core);
						selectedCore = core;
					}
				}
			}
		} catch (Exception ex) {
			// On any failure, such as an interrupted wait or a selectCore error, it tries to
			// release the lock, ignores errors from that, and reports false.
			try {
				lock.unlock();
			} catch (Exception ignoredEx) {
			}
			retVal = false;
		}

		return retVal;
	}

	@Override
	public synchronized void releaseLock() {
		try {
			lock.unlock();
		} catch (Exception e) {
		}

	}

	@Override
	public synchronized void setConnectProvider(RI4ConnectInterface connectInt, String core) {
		connectProviders.put(core, connectInt);
	}

	@Override
	public void removeConnectProvider(String core) {
		connectProviders.remove(core);
	}

}
