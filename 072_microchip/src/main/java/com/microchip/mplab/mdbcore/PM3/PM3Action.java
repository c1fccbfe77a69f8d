/*
 * Action listener that, when fired, looks up the comm provider through the global Lookup. It then
 * reads the serial number and the friendly name of device index 0. The Observer update does
 * nothing.
 */
package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.comm.MPLABCommProviderInterface;
import com.microchip.mplab.util.observers.Observer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.util.Lookup;

public final class PM3Action implements ActionListener, Observer {

	private MPLABCommProviderInterface commProviderInterface = null;
    
    int i;

        public PM3Action() {
        }

        public void actionPerformed(ActionEvent e) {
            // The provider is cached once found; while none is registered, every action retries
            // the lookup and does nothing else.
            if(null == commProviderInterface){
                commProviderInterface = Lookup.getDefault().lookup(MPLABCommProviderInterface.class);
            }

            if(null != commProviderInterface){
                String sn = commProviderInterface.GetSerialNumber(0);
                sn = commProviderInterface.GetFriendlyName(0);
            }
        }

		public void Update(Object o) {
            
                }

}
