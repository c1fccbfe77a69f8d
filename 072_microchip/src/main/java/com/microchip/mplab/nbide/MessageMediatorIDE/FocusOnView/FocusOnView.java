package com.microchip.mplab.nbide.MessageMediatorIDE.FocusOnView;

/**
 * Contract for bringing a window view to the front, identified by its unique top component ID.
 */
public interface FocusOnView {
  /**
   * Shows the view that is passed into the method as the
   * TCID string. Valid views are Program Memory, Data memory window etc
   * @param String strTCID
   */
  public void showView(String strTCID);
    
}
