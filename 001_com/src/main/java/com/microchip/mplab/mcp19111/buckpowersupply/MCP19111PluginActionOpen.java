/*
 * Menu action, registered under the Window menu, that shows and opens the MCP19111 view.
 */
package com.microchip.mplab.mcp19111.buckpowersupply;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;

@ActionID(category = "Window", id = "com.microchip.mplab.mcp19111.buckpowersupply.MCP19111PluginActionOpen")
@ActionRegistration(displayName = "#CTL_MCP19111View")
@ActionReference(path = "Menu/Window")
public final class MCP19111PluginActionOpen implements ActionListener
{
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Open the view only if it exists and is not already open
        if (MCP19111View.findInstance() != null && !MCP19111View.findInstance().isOpened())
        {
            // The view is made visible before open() so that it displays when it opens.
            MCP19111View.findInstance().setVisible(true);
            MCP19111View.findInstance().open();
        }
    }
}
