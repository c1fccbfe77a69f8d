/*
 * Connects the pin model to a Swing pin viewer. It picks pins for module functions either from
 * saved reload data or from what the model reports as free, and it reacts to grid clicks and pin
 * property changes. The viewer, model, reloading state and saved pins are fields from the
 * superclass that these methods share. getViewer builds the viewer lazily and registers this
 * manager on it, and cleanUp undoes that. The expecting flag is set while a click is being
 * handled, so propertyChange skips events raised during that work.
 */
package com.microchip.mplab.modules.pcg.mcu16.managers;

import com.microchip.mplab.modules.pcg.core.FunctionalityManager;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PinManager;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elementsimpl.PinImpl;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.ui.pin.PinManagerViewer;
import com.microchip.mplab.modules.pcg.core.utils.SelectedPin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

/**
 * MCU16 specific Pin Manager class.
 */
public class PinManagerMCU16 extends PinManager implements
    ViewerEventListener, PropertyChangeListener {
  /**
   * Constructs a new MCU16 pin manager.
   */
  public PinManagerMCU16(Pin[] pinVector, ManagerData data) {
    super(pinVector, data);
  }

  @Override
  public void load(Module[] deviceModules, FunctionalityManager[] managers) {
    super.load(deviceModules, managers, this);
  }

  @Override
  public void cleanUp() {
    super.cleanUp();

    // The listener is removed before the viewer is cleaned up and cleared, so a later getViewer
    // call builds a new panel.
    if (viewer != null) {
      viewer.removeViewerListener(this);
      viewer.cleanUp();
      viewer = null;
    }

    if (model != null) {
      model.cleanUp();
      model = null;
    }

    // These PinImpl calls are static, so they reset class-wide state and listener for every pin,
    // not only this manager's.
    PinImpl.cleanUpClass();
    PinImpl.setPropertyChangeListener(null);
  }

  @Override
  public JPanel getViewer() {
    // The viewer is built on the first call from the current package list and selected package,
    // and the same panel is returned until cleanUp clears it.
    if (viewer == null) {
      viewer = new PinManagerViewer(PinImpl.getPackages(),
              PinImpl.getSelectedPackage());
      viewer.setName("Pin Manager");
      viewer.addViewerListener(this);
    }

    return viewer;
  }

  /**
   * Looks up the saved entry in this order: by pin name, then by function, then by custom name. A
   * match by pin name swaps in the saved function name, or the pin's first name in the module when
   * none was saved. The pin named by the entry is selected only if it is free and unlocked;
   * otherwise null is returned and nothing changes.
   */
  private Pin reloadPin(String pinName, Module module) {
    ReloadModuleData.ReloadedPin rPin = getReloadedPin(pinName);

    if (rPin != null) {
      /* Without a saved function, fall back to the pin's first name in the module */
      pinName = (rPin.getFunction() == null ? model.getPin(pinName).getNamesInModule(module)[0] :
                  rPin.getFunction());
    } else {
      rPin = getReloadedPinByFunction(pinName);
    }

    if (rPin == null) {
      rPin = getReloadedPinByCustomName(pinName);
    }

    if (rPin != null) {
      Pin pin = model.getPin(rPin.getName());

      if (pin.isFree() && !pin.isLocked()) {
        model.selectPin(pin, pinName, module);

        return pin;
      }
    }

    return null;
  }

  @Override
  public Pin selectPin(String pinName, Module module) {
    // While reloading with saved pins, selection comes only from saved data, and this path neither
    // requests generation nor refreshes the view.
    if (reloading && (reloadedPins != null)) {
      Pin p = reloadPin(pinName, module);

      return p;
    }

    if (model.isPinAvailableByFunction(pinName, module)) {
      // The function's default pin is preferred; if it is taken, the first free pin found by alias
      // is used instead.
      Pin pin = model.getDefaultPin(pinName);

      if ((pin != null) && !pin.isFree()) {
        pin = null;
      }

      if (pin == null) {
        pin = model.getFirstFreePinByAlias(pinName);
      }

      model.selectPin(pin, pinName, module);

      // A new selection changes the generated code, so generation is requested, and a built viewer
      // is refreshed.
      requestNeedsGeneration();

      if (viewer != null) {
        viewer.updateView();
      }

      return pin;
    } else {
      return null;
    }
  }

  @Override
  public boolean isPinAvailable(String pinName, Module module) {
    // During reload, availability means only that a saved entry exists by pin name or by function;
    // whether the pin is free is not checked here.
    if (reloading && (reloadedPins != null)) {
      ReloadModuleData.ReloadedPin rPin = getReloadedPin(pinName);

      if (rPin == null) {
        rPin = getReloadedPinByFunction(pinName);
      }

      return rPin != null;
    } else {
      return model.isPinAvailableByFunction(pinName, module);
    }
  }

  @Override
  public boolean isPPSFunction(String functionName, Module module) {
    // The answer depends only on the function name as judged by PinImpl; the module argument is
    // not passed on.
    return PinImpl.isPPSFunction(functionName);
  }

  @Override
  public Pin getPin(String name) {
    return model.getPin(name);
  }

  @Override
  public void viewerChanged(ViewerEvent evt) {
    String event = evt.getProperty();

    // Clicking a used pin deselects it, after confirmation when that is enabled. Clicking a free
    // pin assigns it to the clicked module under the module pin name, fires "pinSelected" and
    // requests generation.
    if (event.equals("cellClicked")) {
      // Stays true until the click is handled, so propertyChange ignores pin changes made along
      // the way.
      expecting = true;

      SelectedPin clickedPin = (SelectedPin) evt.getValue();
      int selectedPin = clickedPin.getPinNumber();
      int selectedModule = clickedPin.getModuleNumber();
      String modulePinName = clickedPin.getModulePinName();

      Pin lastModifiedPin = model.getPin(selectedPin);
      Module mod = model.getUsedModule(selectedModule);

      if (lastModifiedPin.getUsingModule() != null) {
        boolean shouldChange = true;

        if (askBeforeChangingPin()) {
          shouldChange = shouldRemovePin(lastModifiedPin.getName());
        }

        if (shouldChange) {
          pinDeselected(lastModifiedPin);
        }
      } else {
        ((PinImpl) lastModifiedPin).setUsingModule(mod, modulePinName);
        fireActionEvent("pinSelected", lastModifiedPin);
        requestNeedsGeneration();
      }

      expecting = false;
    } else if (event.equals("reverse")) {
      // Flips the model's current sort order.
      setSorting(!model.getPinSorting());
    } else if (event.equals("packageChanged")) {
      String packageName = (String) evt.getValue();
      PinImpl.setSelectedPackage(packageName);
      viewer.packageChanged(packageName);
    }

    // Every event, including unrecognised ones, ends with a view refresh.
    viewer.updateView();
  }

  @Override
  public String getCTemplate() {
    // The C source and header templates are classpath resource paths used in generation.
    return "/com/microchip/mplab/modules/pcg/mcu16/templates/pin_manager.c";
  }

  @Override
  public String getHTemplate() {
    return "/com/microchip/mplab/modules/pcg/mcu16/templates/pin_manager.h";
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // A property change counts as a user edit only when no click is being handled and the viewer
    // is showing. In that case generation is requested, and a "customName" change also refreshes
    // the grid.
    if (!expecting && (viewer != null) && viewer.isVisible()) {
      requestNeedsGeneration();

      if (evt.getPropertyName().equals("customName") && (viewer != null)) {
        viewer.updateView();
      }
    }
  }
}
