/*
 * Hosts the system-configuration page for 16-bit devices, swapping five placeholder panels for
 * default panels and relaying configuration events to registered listeners. The constructor
 * configures the base page from the module, builds the placeholder layout, then replaces each
 * placeholder in that layout. The oscillator and CPU-frequency methods delegate to the clock panel
 * only when it implements MCU16ClockInterface. Incoming events update the module's configuration
 * bits and are re-fired, through one shared listener list, with this panel as source.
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

public class MCU16SystemConfigurationPanel
   extends SystemConfigurationPanel
   implements MCU16SystemListner {

   /**
    * Model whose configuration bit is changed when a CFG_SET event carries a name/option Pair.
    */
   private SystemModuleModel module;

   /**
    * Stays null until the constructor runs, which is why fireSystemEvent checks it before use.
    */
   private EventListenerList eventList = null;

   /**
    * Live panels that take the placeholders' slots in the layout; only currClockPanel is consulted
    * by the oscillator and frequency methods.
    */
   private JPanel currClockPanel, currWdtPanel, currWriteProtectPanel, currDeepSleepPanel, currGeneralPanel;

   // placeholder panels from the form, replaced in the constructor
   private JPanel clockPanel, deepSleepPanel, generalPanel, wdtPanel, writeProtectPanel;

   public MCU16SystemConfigurationPanel(SystemModuleModel module) {

      // The module is stored and the base page is set up with its registers and initializers
      // before any components are built.
      this.module = module;
      super.init();
      super.setConfigurationRegisters(module.getConfigurationRegisters());
      super.setInitializers(module.getInitializers());

      // Must come before the replace calls below, since it creates the placeholder panels and lays
      // them out; replacing a null or unlaid component would fail.
      initComponents();

      // Created after initComponents but before any listener can be added, so
      // add/removeSystemListener can rely on it.
      this.eventList = new EventListenerList();

      currClockPanel = new MCU16DefaultPanel("Clock");
      currWdtPanel = new MCU16DefaultPanel("WatchDog");
      currWriteProtectPanel = new MCU16DefaultPanel("Protection");
      currDeepSleepPanel = new MCU16DefaultPanel("Deep Sleep");
      currGeneralPanel = new MCU16DefaultPanel("Deep Sleep");

      GroupLayout layout = (GroupLayout)panel.getLayout();

      // GroupLayout.replace keeps the placeholder's horizontal and vertical constraints, so each
      // default panel inherits the slot and sizing set up in initComponents.
      layout.replace(clockPanel, currClockPanel);
      layout.replace(wdtPanel, currWdtPanel);
      layout.replace(writeProtectPanel, currWriteProtectPanel);
      layout.replace(deepSleepPanel, currDeepSleepPanel);
      layout.replace(generalPanel, currGeneralPanel);

      // Re-lays out the base page after the swap so the new panels are measured and shown.
      super.relayout();
   }

   public void broadCastCPUFrequency() {
      // Without a clock implementation this is a no-op, so callers get no frequency broadcast from
      // a default clock panel.
      if(currClockPanel instanceof MCU16ClockInterface) {
         ((MCU16ClockInterface) currClockPanel).broadCastCPUFrequency();
      }
   }

   public int getPrimaryOscillator() {
      if(currClockPanel instanceof MCU16ClockInterface) {
         return ((MCU16ClockInterface) currClockPanel).getPrimaryOscillator();
      }
      // -1 marks "no clock implementation"; callers must treat it as unknown rather than as an
      // oscillator value.
      return -1;
   }

   public int getSecondaryOscillator() {
      if(currClockPanel instanceof  MCU16ClockInterface) {
         return ((MCU16ClockInterface) currClockPanel).getSecondayOscillator();
      }
      return -1;
   }

   public void setPrimaryOscillator(int osc) {
      if(currClockPanel instanceof  MCU16ClockInterface) {
         ((MCU16ClockInterface)currClockPanel).setPrimaryOscillator(osc);
      }
   }

   public void setSecondaryOscillator(int osc) {
      if(currClockPanel instanceof  MCU16ClockInterface) {
         ((MCU16ClockInterface)currClockPanel).setSecondayOscillator(osc);
      }
   }

   @Override
   public void setSelectedInitializer(int i) {
      super.setSelectedInitializer(i);
   }

   public void addSystemListener(MCU16SystemListner l) {
      // Listeners are keyed by MCU16SystemListner.class; fireSystemEvent looks them up with the
      // same key, so another key would register nothing that gets notified.
      eventList.add(MCU16SystemListner.class, l);
   }

   public void removeSystemListener(MCU16SystemListner l) {
      eventList.remove(MCU16SystemListner.class, l);
   }

    /**
     * Builds the five empty placeholder panels and arranges them on the page; each is replaced by
     * a real panel in the constructor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        clockPanel = new JPanel();
        wdtPanel = new JPanel();
        writeProtectPanel = new JPanel();
        deepSleepPanel = new JPanel();
        generalPanel = new JPanel();
        //<editor-fold defaultstate="collapsed" desc="GroupLayout">
        GroupLayout clockPanelLayout = new GroupLayout(clockPanel);
        clockPanel.setLayout(clockPanelLayout);
        // addGap(0, 184, 32767) gives the placeholder a minimum of 0, a preferred 184 pixels and a
        // maximum of 32767, so it prefers 184 wide but may shrink or stretch.
        clockPanelLayout.setHorizontalGroup(
                clockPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 184, 32767));
        clockPanelLayout.setVerticalGroup(
                clockPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 58, 32767));
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="GroupLayout">
        GroupLayout wdtPanelLayout = new GroupLayout(wdtPanel);
        wdtPanel.setLayout(wdtPanelLayout);
        wdtPanelLayout.setHorizontalGroup(
                wdtPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 191, 32767));
        wdtPanelLayout.setVerticalGroup(
                wdtPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 28, 32767));
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="GroupLayout">
        GroupLayout writeProtectPanelLayout = new GroupLayout(writeProtectPanel);
        writeProtectPanel.setLayout(writeProtectPanelLayout);
        writeProtectPanelLayout.setHorizontalGroup(
                writeProtectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 184, 32767));
        writeProtectPanelLayout.setVerticalGroup(
                writeProtectPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 37, 32767));
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="GroupLayout">
        GroupLayout deepSleepPanelLayout = new GroupLayout(deepSleepPanel);
        deepSleepPanel.setLayout(deepSleepPanelLayout);
        deepSleepPanelLayout.setHorizontalGroup(
                deepSleepPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 191, 32767));
        deepSleepPanelLayout.setVerticalGroup(
                deepSleepPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 39, 32767));
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="GroupLayout">
        GroupLayout generalPanelLayout = new GroupLayout(generalPanel);
        generalPanel.setLayout(generalPanelLayout);
        generalPanelLayout.setHorizontalGroup(
                generalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 150, 32767));
        generalPanelLayout.setVerticalGroup(
                generalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 48, 32767));
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="GroupLayout">
        GroupLayout layout = new GroupLayout(getPanel());
        getPanel().setLayout(layout);
        // Left to right: a column holding writeProtect and clock, an 18-pixel gap, a column
        // holding deepSleep and wdt, an unrelated-sized gap, then generalPanel at its preferred
        // width, ending with a trailing gap of at least 30.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(writeProtectPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).addComponent(clockPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(deepSleepPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767).addComponent(wdtPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(generalPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(30, 32767)));
        // Top to bottom, three side-by-side stacks: generalPanel alone, wdt above deepSleep, and
        // clock above writeProtect, each at preferred height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(generalPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGroup(layout.createSequentialGroup().addComponent(wdtPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(deepSleepPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGroup(layout.createSequentialGroup().addComponent(clockPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(writeProtectPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addContainerGap(-1, 32767)));
        //</editor-fold>

    }//GEN-END:initComponents

   @Override
   public void mcu16EventAction(MCU16SystemEvent evt) {
      // Actions not listed in this switch are ignored and not forwarded.
      switch(evt.getAction()) {
         case CFG_SET:
            Object data = evt.getData();
            if(data instanceof Pair) {
               // Value1 is the configuration bit's name and value2 the option to select for it.
               Pair<String, String> configSet = (Pair)data;
               this.module.getConfigurationBit(configSet.getValue1()).setSelectedOption(configSet.getValue2());
               // Forwarded with null data, so listeners learn only that a bit changed, not which;
               // when the data is not a Pair nothing is updated or forwarded.
               this.fireSystemEvent(evt.getAction(), null);
            }
            break;
         case SYSTEM_CLOCK_SET:
         case LPRC_CLOCK_SET:
         case SOSC_CLOCK_SET:
         case POSC_CLOCK_SET:
         case FRC_CLOCK_SET:
         case INSTRUCTION_CLOCK_SET:
            // Clock-setting events pass through with their data unchanged.
            fireSystemEvent(evt.getAction(), evt.getData());
            break;
      }
   }

   private void fireSystemEvent(MCU16SystemEvent.Action action, Object data) {
      // The count check skips building an event when no one is listening.
      if(eventList != null && eventList.getListenerCount(MCU16SystemListner.class) > 0) {
         Object[] listeners = eventList.getListeners(MCU16SystemListner.class);

         // One event object, with this panel as source, is shared by every listener in the loop.
         MCU16SystemEvent mcu16Event = new MCU16SystemEvent(this, action, data);

         for(int i = 0; i < listeners.length; i++) {
            ((MCU16SystemListner)listeners[i]).mcu16EventAction(mcu16Event);
         }
      }
   }
}
