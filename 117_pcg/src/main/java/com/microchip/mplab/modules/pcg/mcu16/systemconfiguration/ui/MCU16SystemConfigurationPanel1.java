/*
 * Builds the system-configuration page for 16-bit devices from the device's system data, ordering
 * the created panels with the internal-oscillator clock panel first. Configuration bits that no
 * created panel claims are gathered into a general panel appended last. The panel subscribes
 * itself to every child panel, applies CFG_SET choices to the module and its tree, and re-fires
 * the supported events to its own listeners. Oscillator, frequency and initializer calls go to the
 * clock panel only when it implements MCU16ClockInterface.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui;

import com.microchip.mplab.modules.pcg.core.elements.ConfigurationBit;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elementsimpl.ConfigurationRegister;
import com.microchip.mplab.modules.pcg.core.elementsimpl.SystemData;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModuleModel;
import com.microchip.mplab.modules.pcg.core.systemconfiguration.ui.SystemConfigurationPanel;
import com.microchip.mplab.modules.pcg.core.utils.Pair;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16ClockInterface;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemEvent;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemListner;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.MCU16SystemPanelInterface;
import com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.panels.MCU16_general;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

public class MCU16SystemConfigurationPanel1 extends SystemConfigurationPanel implements MCU16SystemListner {

   private SystemModuleModel module;
   private EventListenerList  eventList    = null;
   private JPanel             currClockPanel;
   /**
    * Registers reported by the clock panel for the internal oscillator; set to an empty array when
    * no clock panel is found.
    */
   private Register[] initRegisters;

   /**
    * Constructor.
    * 
    * @param module - the current module
    * @param systemData - the system data providing the configuration registers
    */
   public MCU16SystemConfigurationPanel1( SystemModuleModel module, SystemData systemData ) {
      super(true);
      this.module = module;
      super.init();
      // Initializers are set before the panels are built so the base page has them when panels
      // initialize from the module.
      super.setInitializers(module.getInitializers());

      eventList = new EventListenerList();
      // The map's keys are looked up with names from createSystemPanelHashName, which is how the
      // clock panel is found below.
      Map<String, JPanel> panelMap = getSystemPanels("com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui.panels.MCU16_", systemData);

      ModuleData clkModuleData = module.getModuleData("internal oscillator");

      final String hashName = createSystemPanelHashName(module.getModuleData("internal oscillator"));
      // get the main clock panel
      currClockPanel = panelMap.get(hashName);

      // Without a matching panel a default clock panel is used; it is not added to panelList, so
      // it never appears among the system panels.
      if(currClockPanel == null) {
         currClockPanel = new MCU16DefaultPanel( "Clock" );
         this.initRegisters = new Register[0];
      }else {
         ((MCU16SystemPanelInterface)currClockPanel).initializeConfigurationSettings(module);
         this.initRegisters = ((MCU16ClockInterface)currClockPanel).getInitializerRegisters(clkModuleData);
      }
      

      ArrayList<JPanel> panelList = new ArrayList<JPanel>();
      MCU16SystemPanelInterface systemPanel;

      // Each created panel is named after its tree node, initialized from the module and
      // subscribed to, so its events reach mcu16EventAction.
      for( final String name : panelMap.keySet() ) {
         JPanel hashPanel = panelMap.get(name);

         hashPanel.setName(((MCU16SystemPanelInterface)hashPanel).getTreeNodeName());
         // the clock panel goes first
         if( name.equals( hashName ) ) {
            // Inserting at index 0 puts the clock panel first whatever order the map's keys come
            // in; later panels keep the order they are iterated.
            panelList.add( 0, hashPanel );
         } else {
            panelList.add( hashPanel );
         }

         systemPanel = (MCU16SystemPanelInterface)hashPanel;

         systemPanel.initializeConfigurationSettings(module);
         systemPanel.addSystemListner( this );
      }

      // add the unused config bits, if any, into a general config panel
      ArrayList<String> unusedConfigBits = this.getUnusedConfigBits( panelList, systemData );
      if( !unusedConfigBits.isEmpty() ) {
         MCU16_general generalConfigPanel = new MCU16_general( unusedConfigBits );
         generalConfigPanel.initializeConfigurationSettings( module );

         generalConfigPanel.setName(generalConfigPanel.getTreeNodeName());

         generalConfigPanel.addSystemListner( this );
         panelList.add( generalConfigPanel );
         // When a general panel shows the leftover bits, the base page's configuration register
         // tree is removed; otherwise the tree is built with the empty unused list.
         super.removeConfigurationRegisterTree();
      } else {
         super.setConfigurationRegistersTree( module.getConfigurationRegisters(), unusedConfigBits );
      }

      // Layout is redone before the panel list is handed to the base page.
      super.relayout();
      super.setSystemPanels( panelList );
   }

   public Register[] getInitializerRegisters() {
      // Returns the stored array itself, so callers share it with this panel.
      return this.initRegisters;
   }
   
   public void setInitializerSettings(Initializer initializer) {
      if( currClockPanel instanceof MCU16ClockInterface ) {
         ((MCU16ClockInterface)currClockPanel).setInitializerSettings( initializer );
      }
   }

   /**
    * Concatenates each panel's claimed bit names; every panel in the list must implement
    * MCU16SystemPanelInterface or the cast throws.
    */
   private ArrayList<String> getUsedConfigBits( ArrayList<JPanel> panelList ) {
      ArrayList<String> usedConfigBits = new ArrayList<String>();
      for( JPanel configPanel : panelList ) {
         MCU16SystemPanelInterface systemInterface = (MCU16SystemPanelInterface)configPanel;
         usedConfigBits.addAll( systemInterface.getConfigBitList() );
      }
      return usedConfigBits;
   }

   /**
    * Example: registers holding bits A, B and C with panels claiming A and C yield ["B"]; a name
    * that appears in two registers and is unclaimed is listed twice.
    */
   private ArrayList<String> getUnusedConfigBits( ArrayList<JPanel> panelList, SystemData systemData ) {
      ArrayList<String> usedConfigBits = this.getUsedConfigBits( panelList );
      ConfigurationRegister[] configRegisterList = systemData.getRegisters();

      ArrayList<String> unusedConfigBits = new ArrayList<String>();

      for( ConfigurationRegister reg : configRegisterList ) {
         Iterator<ConfigurationBit> configBits = reg.getConfigurationBitIterator();
         while( configBits.hasNext() ) {
            ConfigurationBit bit = configBits.next();
            // ArrayList.contains scans the whole used list, so this check costs time proportional
            // to the number of claimed names for every bit.
            if( !usedConfigBits.contains( bit.getName() ) ) {
               unusedConfigBits.add( bit.getName() );
            }
         }
      }
      return unusedConfigBits;
   }

   public int getPrimaryOscillator() {
      if( currClockPanel instanceof MCU16ClockInterface ) {
         return ((MCU16ClockInterface)currClockPanel).getPrimaryOscillator();
      }
      // -1 means the clock panel is the default one or otherwise lacks MCU16ClockInterface.
      return -1;
   }

   public int getSecondaryOscillator() {
      if( currClockPanel instanceof MCU16ClockInterface ) {
         return ((MCU16ClockInterface)currClockPanel).getSecondayOscillator();
      }
      return -1;
   }

   public void setPrimaryOscillator( int osc ) {
      if( currClockPanel instanceof MCU16ClockInterface ) {
         ((MCU16ClockInterface)currClockPanel).setPrimaryOscillator( osc );
      }
   }

   public void setSecondaryOscillator( int osc ) {
      if( currClockPanel instanceof MCU16ClockInterface ) {
         ((MCU16ClockInterface)currClockPanel).setSecondayOscillator( osc );
      }
   }

   public void broadCastCPUFrequency(){
      if( currClockPanel instanceof MCU16ClockInterface )
         ((MCU16ClockInterface)currClockPanel).broadCastCPUFrequency();
   }

   @Override
   public void setSelectedInitializer( int i ) {
      super.setSelectedInitializer( i );
   }

   public void addSystemListener( MCU16SystemListner l ) {
      eventList.add( MCU16SystemListner.class, l );
   }

   public void removeSystemListener( MCU16SystemListner l ) {
      eventList.remove( MCU16SystemListner.class, l );
   }

   /**
    * Form layout of the panel.
    */
   private void initComponents() {// GEN-BEGIN:initComponents
      // <editor-fold defaultstate="collapsed" desc="GroupLayout">
      GroupLayout layout = new GroupLayout( this.getPanel() );
      this.getPanel().setLayout( layout );
      layout.setHorizontalGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING ).addGap( 0, 475, 32767 ) );
      layout.setVerticalGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING ).addGap( 0, 83, 32767 ) );
      // </editor-fold>
   }// GEN-END:initComponents

   @Override
   public void mcu16EventAction( MCU16SystemEvent evt ) {
      // Read once and reused by the CFG_SET branch.
      final Object data = evt.getData();
      switch( evt.getAction() ) {
         case CFG_SET:
            if( data instanceof Pair ) {
               final Pair<String, String> configSet = (Pair)data;
               final ConfigurationBit configurationBit = module.getConfigurationBit( configSet.getValue1() );
               // Value1 names the configuration bit and value2 is the option selected on the
               // module's copy of that bit.
               configurationBit.setSelectedOption( configSet.getValue2() );
               // Keeps the base page's register tree in step with the module after the change.
               this.updateConfigurationBitTree( configurationBit );
            }
         // CFG_SET has no break and continues here, so it is forwarded with its original data,
         // including when that data was not a Pair.
         case ADDITIONAL_SETTING:
         case SYSTEM_CLOCK_SET:
         case LPRC_CLOCK_SET:
         case SOSC_CLOCK_SET:
         case POSC_CLOCK_SET:
         case FRC_CLOCK_SET:
         case INSTRUCTION_CLOCK_SET:
         case SFR_SET:
         case ADD_WARNING:
         case REMOVE_WARNING:
            // Actions outside this list are dropped without notifying listeners.
            this.fireSystemEvent( evt.getAction(), evt.getData() );
            break;
      }
   }

   private void fireSystemEvent( MCU16SystemEvent.Action action, Object data ) {
      // The null and count checks avoid creating an event when there is no list or no listener.
      if( eventList != null && eventList.getListenerCount( MCU16SystemListner.class ) > 0 ) {
         Object[] listeners = eventList.getListeners( MCU16SystemListner.class );
         // One event with this panel as source is shared by all listeners notified in the loop.
         MCU16SystemEvent mcu16Event = new MCU16SystemEvent( this, action, data );
         for( int i = 0; i < listeners.length; i++ ) {
            ( (MCU16SystemListner)listeners[ i ] ).mcu16EventAction( mcu16Event );
         }
      }
   }
}
