/*
 * Callbacks that a UI component implements to react to login, logout, enable, disable, hide and
 * unhide broadcasts.
 */
package com.microchip.mplab.ipe.events;

public interface CallBackNotification {

    public void logout();

    public void login();

    public void enable(CallBackNotifier.NotificationType wantToEnable);

    public void disable(CallBackNotifier.NotificationType wantToDisable);

    public void hide();

    public void unhide();
}
