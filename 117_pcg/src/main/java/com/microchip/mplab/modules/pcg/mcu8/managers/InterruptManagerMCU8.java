/*
 * Keeps the interrupt sources of an 8-bit device in a model that holds a high-priority list and a
 * low-priority list, and shows them in one of two Swing viewers chosen by whether the device name
 * contains "PIC18". Components add and remove interrupts here; each change updates the selection,
 * refreshes the viewer buttons and sets or clears the needs-generation flag. Edits made in the
 * viewer come back through viewerChanged, which changes the model and then re-syncs the viewer. On
 * reload, reloadConfiguration stores the saved order and settings, and reloadingFinished then uses
 * that order and clears it.
 */
package com.microchip.mplab.modules.pcg.mcu8.managers;

import com.microchip.mplab.modules.pcg.core.InterruptManager;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.PCGObject;
import com.microchip.mplab.modules.pcg.core.elements.BasicData;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elements.ManagerReloadData;
import com.microchip.mplab.modules.pcg.core.elements.ManagerSaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.FunctionalityManagerModel;
import com.microchip.mplab.modules.pcg.core.models.InterruptManagerModel;
import com.microchip.mplab.modules.pcg.core.utils.Pair;
import com.microchip.mplab.modules.pcg.mcu8.ui.interrupt.InterruptManagerViewerPIC16;
import com.microchip.mplab.modules.pcg.mcu8.ui.interrupt.InterruptManagerViewerPIC18;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Acts both as the interrupt manager for the generator and as the listener that receives its own
 * viewer's edit events.
 */
public class InterruptManagerMCU8 extends InterruptManager implements ViewerEventListener {
  
  /**
   * Holds the interrupt lists, the selections and the preemption and IPEN settings that the
   * viewers display through its table models.
   */
  private InterruptManagerModel model;
  private InterruptManagerViewerPIC16 viewerInstancePIC16;
  private InterruptManagerViewerPIC18 viewerInstancePIC18;
  /**
   * Set once when the instance is built and never changed, so one instance always uses the same
   * viewer and button logic.
   */
  private final boolean isPIC18 = PCGManager.getManager().getDeviceName().contains("PIC18");
  /**
   * Holds a value only between reloadConfiguration and reloadingFinished; the latter clears the
   * list and sets this back to null.
   */
  private List<ReloadModuleData.ReloadedInterrupt> reloadOrder;
  
  public InterruptManagerMCU8(final ManagerData data) {
    model = new InterruptManagerModel(data, isPIC18);
  }
  
  @Override
  public void addInterrupt(final PCGObject source, final Interrupt interrupt) {
    model.addInterruptSource(source, interrupt);
    
    //check if this is the first interrupt added, then update the view
    if (model.getLowList().size() == 1) {
      model.setLowSelection(0);
    }  
    if (model.getHighList().size() == 1) {
      model.setHighSelection(0);
    }
    
    showSelection();
    
    requestNeedsGeneration();
  }
  
  @Override
  public void cleanUp() {
    // Dropping the viewers makes the next getViewer call build a new one and print the reminder
    // again.
    if (viewerInstancePIC16 != null) {
      viewerInstancePIC16.cleanUp();
      viewerInstancePIC16 = null;
    }
    if (viewerInstancePIC18 != null) {
      viewerInstancePIC18.cleanUp();
      viewerInstancePIC18 = null;
    }
    model.cleanUp();
  }
  
  @Override
  public void codeGenerationFailed() {
    //re-add the need for generation
    requestNeedsGeneration();
  }
  
  @Override
  public void codeGenerationSuccessful() {
    // A successful run means the generated code matches the model, so the flag is cleared until
    // the next change.
    removeNeedsGeneration();
  }
  
  @Override
  public String getCTemplate() {
    if (PCGManager.getManager().getDeviceName().contains("PIC18")) {
      return "/com/microchip/mplab/modules/pcg/mcu8/templates/interrupt_manager_PIC18.c";
    }
    return "/com/microchip/mplab/modules/pcg/mcu8/templates/interrupt_manager_PIC16.c";
  }
  
  @Override
  public String getConfigurationDescription() { return null; }
  
  @Override
  public BasicData getData() {
    return model.getManagerData();
  }
  
  @Override
  public FunctionalityManagerModel getDataModel() {
    return model;
  }
  
  @Override
  public String getFileName() { return "interrupt_manager"; }
  
  @Override
  public String getHTemplate() {
    if (PCGManager.getManager().getDeviceName().contains("PIC18")) {
      return "/com/microchip/mplab/modules/pcg/mcu8/templates/interrupt_manager_PIC18.h";
    }
    return "/com/microchip/mplab/modules/pcg/mcu8/templates/interrupt_manager_PIC16.h";
  }
  
  @Override
  public int getNumberOfInterrupts() {
    return model.getNumberOfInterrupts();
  }
  
  @Override
  public ManagerSaveConfigurationData getSaveConfiguration() {
    // The high list goes first and the low list follows, all in one list. reloadingFinished later
    // splits them again by priority.
    ArrayList<Pair<PCGObject, Interrupt>> list = new ArrayList<Pair<PCGObject, Interrupt>>(model.getHighList());
    list.addAll(model.getLowList());
    ManagerSaveConfigurationData config = new ManagerSaveConfigurationData(null, list);
    // Booleans are stored as "true" or "false" strings; reloadConfiguration reads them back under
    // the same keys.
    config.addSetting("preemptHigh", Boolean.toString(model.isPreemptiveHigh()));
    config.addSetting("preemptLow", Boolean.toString(model.isPreemptiveLow()));
    config.addSetting("useIPEN", Boolean.toString(model.isIPEN()));
    return config;
  }
  
  @Override
  public String getTemplateKey() { return "interruptManager"; }
  
  @Override
  public JPanel getViewer() {
    // Printed when the viewer is made, not again each time the cached viewer is shown.
    if ((isPIC18 ? viewerInstancePIC18 : viewerInstancePIC16) == null) {
      PCGManager.getManager().printToOutputWindow("Interrupt Manager: Please remember to enable the Peripheral and Global Interrupts in your code!", Color.RED);
    }
    if (isPIC18) {
      if (viewerInstancePIC18 == null) {
        // The PIC18 viewer gets both tables and the IPEN state. The PIC16 viewer below gets only
        // the high table.
        viewerInstancePIC18 = new InterruptManagerViewerPIC18(model.getHighTableModel(), model.getLowTableModel(), model.getUsesIPEN());
        viewerInstancePIC18.addViewerListenerListener(this);
        viewerInstancePIC18.setName("Interrupt Manager");
        viewerInstancePIC18.setPreemptiveLow(model.isPreemptiveLow());
        viewerInstancePIC18.setPreemptiveHigh(model.isPreemptiveHigh());
        checkButtonStatePIC18();
      }
      // Runs each time the PIC18 viewer is returned, not only when it is first built.
      model.setGlobalSetting("useIPEN", model.getUsesIPEN());
      return viewerInstancePIC18;
    } else {
      if (viewerInstancePIC16 == null) {
        viewerInstancePIC16 = new InterruptManagerViewerPIC16(model.getHighTableModel());
        viewerInstancePIC16.addViewerListenerListener(this);
        viewerInstancePIC16.setName("Interrupt Manager");
        viewerInstancePIC16.setPreemptive(model.isPreemptiveHigh());
        checkButtonStatePIC16();
      }
    }
    
    // Reached only for non-PIC18 devices, because the PIC18 branch returns earlier.
    return viewerInstancePIC16;
  }
  
  @Override
  public boolean isUsed() { return model.getNumberOfInterrupts() != 0; }
  
  @Override
  public String reloadConfiguration(final ManagerReloadData data) {
    //set the reload order so that we can re-order the interrupts at the end
    reloadOrder = data.getInterrupts();
    
    //set the preemption
    String preempt = data.getOtherSettingOption("preemptLow");
    // Preemption is on by default and is turned off only by a stored value that is not "true" in
    // any case. For example, null gives true, while "false" or "no" gives false.
    model.setPreemptiveLow(true);
    if ((preempt != null) && !Boolean.parseBoolean(preempt)) {
      model.setPreemptiveLow(false);
    }
    preempt = data.getOtherSettingOption("preemptHigh");
    // If "preemptHigh" is missing or empty, the value is read from the key "preempt" instead, with
    // the same default of true.
    if ((preempt == null) || preempt.isEmpty()) {
      preempt = data.getOtherSettingOption("preempt");
    }
    model.setPreemptiveHigh(true);
    if ((preempt != null) && !Boolean.parseBoolean(preempt)) {
      model.setPreemptiveHigh(false);
    }
    
    //set the IPEN
    boolean ipen = Boolean.parseBoolean(data.getOtherSettingOption("useIPEN"));
    model.setUseIPEN(ipen);
    return null;
  }
  
  @Override
  public void reloadingFinished() {
    List<Pair<PCGObject, Interrupt>> lowList = model.getLowList();
    List<Pair<PCGObject, Interrupt>> highList = model.getHighList();
    // reloadInterrupts is inherited; it receives the saved order together with the high list.
    reloadInterrupts(reloadOrder, highList);
    //get the interrupts that aren't high priority and move them down
    for (int i = highList.size()-1; i > -1; i--) {
      Pair<PCGObject, Interrupt> pair = highList.get(i);
      if (!pair.getValue2().getPriority().equals("2")) {
        highList.remove(i);
        // Inserted at 0; as the walk runs backwards, the low list keeps the saved order.
        lowList.add(0, pair);
      }
    }
    // The order is used only once per reload, so it is emptied and dropped here.
    if (reloadOrder != null) {
      reloadOrder.clear();
    }
    reloadOrder = null;
    if (isPIC18) {
      checkButtonStatePIC18();
    } else {
      checkButtonStatePIC16();
    }
    // The reloaded configuration is taken to match the code already generated, so no regeneration
    // is requested.
    removeNeedsGeneration();
  }
  
  @Override
  public void removeAllInterrupts(final PCGObject source) {
    model.removeAllInterruptSources(source);
    showSelection();
               
    // The flag is cleared only when no interrupts are left, because then nothing needs to be
    // generated.
    if (model.hasInterrupts()) {
      requestNeedsGeneration();
    } else {
      removeNeedsGeneration();
    }
  }
  
  @Override
  public void removeInterrupt(final PCGObject source, final Interrupt interrupt) {
    model.removeInterruptSource(source, interrupt);
    showSelection();
    
    if (model.hasInterrupts()) {
      requestNeedsGeneration();
    } else {
      removeNeedsGeneration();
    }
  }
  
  @Override
  public void viewerChanged(final ViewerEvent e) {
    if (e.getProperty().equals("lowSelected")) {
      model.setLowSelection((Integer)e.getValue());
    } else if (e.getProperty().equals("highSelected")) {
      model.setHighSelection((Integer)e.getValue());
    } else if (e.getProperty().equals("upLow")) {
      // The boolean picks the list: false moves within the low list and true moves within the high
      // list.
      model.moveModuleUp(false);
    } else if (e.getProperty().equals("downLow")) {
      model.moveModuleDown(false);
    } else if (e.getProperty().equals("upHigh")) {
      model.moveModuleUp(true);
    } else if (e.getProperty().equals("downHigh")) {
      model.moveModuleDown(true);
    } else if (e.getProperty().equals("highLow")) {
      model.moveIntToLow();
    } else if (e.getProperty().equals("lowHigh")) {
      model.moveIntToHigh();
    } else if (e.getProperty().equals("useIPEN")) {
      boolean ipen = (Boolean)e.getValue();
      model.setUseIPEN(ipen);
      // This uses the PIC18 viewer directly, because only that viewer sends "useIPEN".
      viewerInstancePIC18.enableIPEN(ipen);
      // With IPEN off, each pass selects the current last low entry and moves it to the high list,
      // starting from the end.
      if (!ipen) {
        List<Pair<PCGObject, Interrupt>> lowList = model.getLowList();
        for (int i = lowList.size() - 1; i > -1; i--) {
          model.setLowSelection(i);
          model.moveIntToHigh();
        }
        // -1 leaves no row selected in the low table once its entries have been moved.
        model.setLowSelection(-1);
      }
      model.setGlobalSetting("useIPEN", ipen);
    } else if (e.getProperty().equals("preemptLow")) {
      model.setPreemptiveLow((Boolean)e.getValue());
    } else if (e.getProperty().equals("preemptHigh")) {
      model.setPreemptiveHigh((Boolean)e.getValue());
    } 
    
    // Every event, even one that only changes the selection, re-syncs the buttons and the
    // selection and requests generation.
    if (isPIC18) {
      checkButtonStatePIC18();
      viewerInstancePIC18.setSelectedIndex(model.getHighSelection(), model.getLowSelection());
    } else {
      checkButtonStatePIC16();
      viewerInstancePIC16.setSelectedIndex(model.getHighSelection());
    }
    requestNeedsGeneration();
  }
  
  /**
   * The viewer for the device family may not exist yet or may have been cleaned up; the
   * selection is pushed to it only when it is present, and the buttons are refreshed.
   */
  private void showSelection() {
    if (isPIC18) {
      if (viewerInstancePIC18 != null) {
        viewerInstancePIC18.setSelectedIndex(model.getHighSelection(), model.getLowSelection());
      }
      checkButtonStatePIC18();
    } else {
      if (viewerInstancePIC16 != null) {
        viewerInstancePIC16.setSelectedIndex(model.getHighSelection());
      }
      checkButtonStatePIC16();
    }
  }
  
  /**
   * Sets the up and down buttons of the single PIC16 table from the high-list selection.
   */
  private void checkButtonStatePIC16() {
    int highSelection = model.getHighSelection();
    int size = model.getHighList().size();
    if (viewerInstancePIC16 != null) {
      // A single entry cannot move, so both buttons are off. With size 3, selection 0 turns up off
      // and down on, and selection 2 turns up on and down off.
      if (size == 1) {
        viewerInstancePIC16.setUpState(false);
        viewerInstancePIC16.setDownState(false);
      } else {
        viewerInstancePIC16.setUpState(highSelection != 0);
        viewerInstancePIC16.setDownState(highSelection != size - 1);
      }
    }
  }
  
  /**
   * The boolean argument picks the table, with true for the high table and false for the low
   * table.
   */
  private void checkButtonStatePIC18() {
    int highSelection = model.getHighSelection();
    int lowSelection = model.getLowSelection();
    int sizeHigh = model.getHighList().size();
    int sizeLow = model.getLowList().size();
    
    if (viewerInstancePIC18 != null) {
      //todo: check the low -> high move!
      viewerInstancePIC18.setMoveLow(sizeHigh > 0);
      viewerInstancePIC18.setMoveHigh(sizeLow > 0);
      
      viewerInstancePIC18.setUpState(highSelection > 0, true);
      viewerInstancePIC18.setDownState((highSelection < sizeHigh - 1), true);
        
      viewerInstancePIC18.setUpState(lowSelection > 0, false);
      // An empty low list with selection -1 gives -1 < -1, which is false, so both low buttons
      // turn off.
      viewerInstancePIC18.setDownState((lowSelection < sizeLow - 1), false);
    }
  }
  
}
