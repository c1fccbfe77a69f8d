package com.microchip.mplab.modules.pcg.core.systemconfiguration.ui;

import com.microchip.mplab.modules.pcg.core.systemconfiguration.SystemModuleModel;
import com.microchip.mplab.modules.pcg.core.ui.ManagerModuleContainer;

import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.util.List;

/**
 * Base class for all containers in the system configuration. It extends
 * <code>ManagerModuleContainer</code>.
 */
public abstract class SystemModuleContainer extends ManagerModuleContainer {

  /**
   * The primary container constructor.
   *
   * @param layout A configured <code>LayoutManager</code>.
   * @param isDoubleBuffered Whether this container is double buffered.
   */
  public SystemModuleContainer(LayoutManager layout, boolean isDoubleBuffered) {
    // Every other constructor ends here, so shared setup belongs after this call.
    super(layout, isDoubleBuffered);
  }

  /**
   * Create a <code>SystemModuleContainer</code> with the specified <code>LayoutManager</code>.
   * Double buffering is set to <code>true</code> by default.
   *
   * @param layout A configured <code>LayoutManager</code>.
   */
  public SystemModuleContainer(LayoutManager layout) {
    // Turns double buffering on and leaves all setup to the primary constructor.
    this(layout, true);
  }

  /**
   * Create a <code>SystemModuleContainer</code> with the specified double buffering. The layout
   * manager will default to a <code>FlowLayout</code>.
   *
   * @param isDoubleBuffered Whether this container is double buffered.
   */
  public SystemModuleContainer(boolean isDoubleBuffered) {
    // A new FlowLayout per container, so containers never share layout state.
    this(new FlowLayout(), isDoubleBuffered);
  }

  /**
   * Create a <code>SystemModuleContainer</code>. Double buffering is set to <code>true</code> by
   * default and the layout manager defaults to <code>FlowLayout</code>.
   */
  public SystemModuleContainer() {
    // Chains through the boolean constructor, so the FlowLayout default is set in only one place.
    this(true);
  }

  /**
   * Retrieve all of the configuration bit IDs for this container.
   *
   * @return A list of all the configuration bit IDs for this container.
   */
  public abstract List<String> getUsedConfigurationBits();

  /**
   * Provide an initial value for each of the System Configuration settings displayed in this panel.
   * Each panel is responsible for initializing its settings.
   *
   * @param model The <code>SystemModuleModel</code> instance responsible for handling
   *        settings for this container.
   */
  public abstract void initializeConfigurationSettings(SystemModuleModel model);

}
