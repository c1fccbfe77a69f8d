/*
 * Logs the plugin's load when the module is restored and, at IDE shutdown, lets the registered
 * MCP19111View run its closing step; closing always returns true, so it never vetoes shutdown.
 */
package com.microchip.mplab.mcp19111.buckpowersupply;

import org.openide.modules.ModuleInstall;
import org.openide.util.NbBundle;

public class Installer extends ModuleInstall
{
  static MCP19111View m_MCP19111View;
  @Override
  public void restored()
  {
    String message = NbBundle.getMessage(MCP19111View.class, "CTL_MCP19111View");
    System.out.println("***\nLoading "+message+" plugin.\n***");
  }

  @Override
  public void uninstalled()
  {
  }

  public static void registerView(final MCP19111View mview)
  {
    m_MCP19111View = mview;
  }
  
  @Override
  public boolean closing()
  {
    if (m_MCP19111View != null)
    {
      m_MCP19111View.closing();
    }
    return true;
  }
}
