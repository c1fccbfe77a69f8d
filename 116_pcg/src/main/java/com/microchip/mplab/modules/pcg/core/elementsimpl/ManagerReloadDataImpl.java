/*
 * Adds a list of reloaded interrupts to the reload data. Both constructors pass an empty string as
 * the last argument, and the short form passes null for type and mode.
 */
package com.microchip.mplab.modules.pcg.core.elementsimpl;

import com.microchip.mplab.modules.pcg.core.elements.ManagerReloadData;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.utils.EmptyIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ManagerReloadDataImpl extends ReloadModuleDataImpl implements ManagerReloadData {

  /**
   * Created by the first addInterrupt, so it stays null until then.
   */
  protected List<ReloadedInterrupt> interrupts;

  public ManagerReloadDataImpl(String type, String name, String mode, String pinReload, boolean wasGenerated) {
    super(type, name, mode, pinReload, wasGenerated, "");
  }

  public ManagerReloadDataImpl(String name, String pinReload, boolean wasGenerated) {
    super(null, name, null, pinReload, wasGenerated, "");
  }

  public void addInterrupt(String source, String interruptName, String priority) {
    if (this.interrupts == null) {
      this.interrupts = new ArrayList<ReloadedInterrupt>();
    }
    // The argument order here differs from ReloadedInterrupt's constructor, which takes the name
    // before the source.
    interrupts.add(new ReloadedInterrupt(interruptName, source, priority));
  }

  @Override
  public List<ReloadedInterrupt> getInterrupts() {
    // Returns null when no interrupt was added; getInterruptsIterator returns an empty iterator in
    // that case instead.
    return interrupts;
  }

  @Override
  public Iterator<ReloadedInterrupt> getInterruptsIterator() {
    return interrupts == null ? new EmptyIterator<ReloadModuleData.ReloadedInterrupt>() : interrupts.iterator();
  }

}
