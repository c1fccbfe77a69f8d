/*
 * Builds a system configuration panel from a SystemModuleModel. It hands the model's configuration
 * registers and initializers to the base panel, lays out five placeholder JPanels with
 * GroupLayout, and then swaps each placeholder for an MCU16DefaultPanel. Oscillator queries and
 * setters and CPU frequency broadcasts go to the clock panel only when it implements
 * MCU16ClockInterface; otherwise the getters return -1 and the setters do nothing. As an
 * MCU16SystemListner it applies CFG_SET events to the model and relays clock events to listeners
 * registered through addSystemListener. The constructor must run initComponents before the replace
 * calls, because each replace needs the placeholder to already be in the layout.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui;

import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModuleModel;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.ui.SystemConfigurationPanel;
import com.microchip.mplab.modules.pcg.core.utils.Pair;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16ClockInterface;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemEvent;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemListner;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.event.EventListenerList;

public class MCU16SystemConfigurationPanel extends SystemConfigurationPanel implements MCU16SystemListner{

    /**
     * Model whose configuration bits are changed when a CFG_SET event arrives.
     */
    private SystemModuleModel module;
    /**
     * Holds the MCU16SystemListner registrations. It is created in the constructor, and
     * fireSystemEvent still checks it for null.
     */
    private EventListenerList eventList = null;
    /**
     * Panels actually shown in the layout. currClockPanel is the only target of the oscillator and
     * frequency delegation.
     */
    private JPanel currClockPanel, currWdtPanel, currWriteProtectPanel, currDeepSleepPanel, currGeneralPanel;
    /**
     * Placeholders created by initComponents only to reserve layout slots; the constructor
     * replaces each one.
     */
    private JPanel clockPanel, deepSleepPanel, generalPanel, wdtPanel, writeProtectPanel;
    
    public MCU16SystemConfigurationPanel(SystemModuleModel module){
        this.module = module;
        // init runs before the registers and initializers are passed to the base panel and before
        // this class builds its own layout.
        super.init();
        super.setConfigurationRegisters(module.getConfigurationRegisters());
        super.setInitializers(module.getInitializers());
        initComponents();
        
        eventList = new EventListenerList();
        
        currClockPanel = new MCU16DefaultPanel("Clock");
        currWdtPanel = new MCU16DefaultPanel("WatchDog");
        currWriteProtectPanel = new MCU16DefaultPanel("Protection");
        currDeepSleepPanel = new MCU16DefaultPanel("Deep Sleep");
        currGeneralPanel = new MCU16DefaultPanel("Deep Sleep");
        
        // The cast assumes the panel's layout is a GroupLayout. replace puts each new panel into
        // its placeholder's slot and keeps that slot's gaps and size rules. It throws
        // IllegalArgumentException if the placeholder is not managed by this layout.
        GroupLayout layout = (GroupLayout) panel.getLayout();
        layout.replace(clockPanel, currClockPanel);
        layout.replace(wdtPanel, currWdtPanel);
        layout.replace(writeProtectPanel, currWriteProtectPanel);
        layout.replace(deepSleepPanel, currDeepSleepPanel);
        layout.replace(generalPanel, currGeneralPanel);
        
        // Called only after all five swaps.
        super.relayout();
    }
    
    /**
     * Does nothing unless the clock panel implements MCU16ClockInterface.
     */
    public void broadCastCPUFrequency(){
        if(currClockPanel instanceof MCU16ClockInterface){
            ((MCU16ClockInterface)currClockPanel).broadCastCPUFrequency();
        }
    }
    
    /**
     * Returns -1 as a sentinel when the clock panel cannot report oscillators; callers must check
     * for it before using the value.
     */
    public int getPrimaryOscillator(){
        if(currClockPanel instanceof MCU16ClockInterface){
           return ((MCU16ClockInterface)currClockPanel).getPrimaryOscillator();
        }
        return -1;
    }
    
    public int getSecondaryOscillator(){
        if(currClockPanel instanceof MCU16ClockInterface){
           return ((MCU16ClockInterface)currClockPanel).getSecondayOscillator();
        }
        return -1;
    }
    
    /**
     * Without a clock interface panel the value is silently dropped.
     */
    public void setPrimaryOscillator(int osc){
        if(currClockPanel instanceof MCU16ClockInterface){
           ((MCU16ClockInterface)currClockPanel).setPrimaryOscillator(osc);
        }
    }
    
    public void setSecondaryOscillator(int osc){
        if(currClockPanel instanceof MCU16ClockInterface){
           ((MCU16ClockInterface)currClockPanel).setSecondayOscillator(osc);
        }
    }

    
    /**
     * Only delegates to the base class.
     */
    @Override
    public void setSelectedInitializer(int i) {
        super.setSelectedInitializer(i);
    }
    
    /**
     * Listeners are stored under the MCU16SystemListner class key. EventListenerList keeps
     * duplicates, so adding a listener twice notifies it twice, and each remove call drops one
     * registration.
     */
    public void addSystemListener(MCU16SystemListner l){
        eventList.add(MCU16SystemListner.class, l);
    }
    
    public void removeSystemListener(MCU16SystemListner l){
        eventList.remove(MCU16SystemListner.class, l);
    }
    
    
    /**
     * Creates the five empty placeholders and arranges them. Each placeholder's gap sets a minimum
     * of 0, a preferred size and no maximum; for example, the clock placeholder prefers 184 by 58
     * and can grow to Short.MAX_VALUE.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        clockPanel = new JPanel();
        wdtPanel = new JPanel();
        writeProtectPanel = new JPanel();
        deepSleepPanel = new JPanel();
        generalPanel = new JPanel();

        GroupLayout clockPanelLayout = new GroupLayout(clockPanel);
        clockPanel.setLayout(clockPanelLayout);
        clockPanelLayout.setHorizontalGroup(clockPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 184, Short.MAX_VALUE));
        clockPanelLayout.setVerticalGroup(clockPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 58, Short.MAX_VALUE));

        GroupLayout wdtPanelLayout = new GroupLayout(wdtPanel);
        wdtPanel.setLayout(wdtPanelLayout);
        wdtPanelLayout.setHorizontalGroup(wdtPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 191, Short.MAX_VALUE));
        wdtPanelLayout.setVerticalGroup(wdtPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 28, Short.MAX_VALUE));

        GroupLayout writeProtectPanelLayout = new GroupLayout(writeProtectPanel);
        writeProtectPanel.setLayout(writeProtectPanelLayout);
        writeProtectPanelLayout.setHorizontalGroup(writeProtectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 184, Short.MAX_VALUE));
        writeProtectPanelLayout.setVerticalGroup(writeProtectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 37, Short.MAX_VALUE));

        GroupLayout deepSleepPanelLayout = new GroupLayout(deepSleepPanel);
        deepSleepPanel.setLayout(deepSleepPanelLayout);
        deepSleepPanelLayout.setHorizontalGroup(deepSleepPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 191, Short.MAX_VALUE));
        deepSleepPanelLayout.setVerticalGroup(deepSleepPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 39, Short.MAX_VALUE));

        GroupLayout generalPanelLayout = new GroupLayout(generalPanel);
        generalPanel.setLayout(generalPanelLayout);
        generalPanelLayout.setHorizontalGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 150, Short.MAX_VALUE));
        generalPanelLayout.setVerticalGroup(generalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 48, Short.MAX_VALUE));

        GroupLayout layout = new GroupLayout(getPanel());
        getPanel().setLayout(layout);
        // Horizontally there are three columns: writeProtect and clock share the first, deepSleep
        // and wdt share the second after an 18 px gap, and general sits last at its preferred
        // width. A trailing container gap prefers 30.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(writeProtectPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(clockPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(deepSleepPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(wdtPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(generalPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(30, Short.MAX_VALUE)));
        // Vertically, clock sits above writeProtect and wdt sits above deepSleep, with related
        // gaps between them. All three stacks are top aligned, and a container gap that can
        // stretch sits below them.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(generalPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createSequentialGroup().addComponent(wdtPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(deepSleepPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createSequentialGroup().addComponent(clockPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(writeProtectPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }

    
    /**
     * Handles only five actions; any other action is ignored. A CFG_SET event whose data is not a
     * Pair is dropped without changing the model or notifying anyone.
     */
    @Override
    public void mcu16EventAction(MCU16SystemEvent evt) {
        switch(evt.getAction())
        {
            case CFG_SET: 
                Object data = evt.getData();
                if (data instanceof Pair)
                 {
                 // The cast is unchecked. The first value must name a configuration bit and the
                 // second the option to select, for example ("FWDTEN", "OFF").
                 Pair<String, String> configSet = (Pair<String, String>)data;
                 module.getConfigurationBit(configSet.getValue1()).setSelectedOption(configSet.getValue2());
                 // Listeners get CFG_SET with null data, not the pair, so they have to read the
                 // new selection from the model.
                 fireSystemEvent(evt.getAction(), null);
             }
                break;
            case SYSTEM_CLOCK_SET:
            case LPRC_CLOCK_SET:
            case SOSC_CLOCK_SET:
            case INSTRUCTION_CLOCK_SET:
                // Clock events are relayed with their original data, but the new event's source is
                // this panel.
                fireSystemEvent(evt.getAction(), evt.getData());
                break;
        }
    }
    
     /**
      * Skips all work when there are no listeners. Otherwise it builds one event object and passes
      * the same instance to every listener.
      */
     private void fireSystemEvent(MCU16SystemEvent.Action action, Object data){
        if(eventList != null && eventList.getListenerCount(MCU16SystemListner.class) > 0){
            Object [] listeners = eventList.getListeners(MCU16SystemListner.class);
            MCU16SystemEvent mcu16Event = new MCU16SystemEvent(this, action, data);
            // getListeners returns a new array, so listeners added or removed during dispatch do
            // not change this round.
            for(int i=0;i<listeners.length;i++){
                    ((MCU16SystemListner)listeners[i]).mcu16EventAction(mcu16Event);
            }
        }
    }
     
}
