/*
 * Offers installed language toolchains that pass a filter as license-manager entries, and builds a
 * license roaming panel for a chosen one. Every call rebuilds the entry map from
 * LanguageToolchainUtil.getTCs(), so results follow the current toolchain list. Each key is a
 * display string that maps to the toolchain's directory.
 */
package com.microchip.mplab.nbide.toolchainCommon;

import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainUtil;
import com.microchip.mplab.nbide.embedded.spi.LicenseManagerProvider;
import com.microchip.mplab.nbide.toolchainCommon.icon.license.LicenseRoamingPanel;
import com.microchip.mplab.nbide.toolchainCommon.predicate.IPredicate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

public abstract class XCLicenseManagerProvider implements LicenseManagerProvider {
  private final String productName;
  private final IPredicate<LanguageToolchain> filter;

  public XCLicenseManagerProvider(String productName, IPredicate<LanguageToolchain> filter) {
    this.productName = productName;
    this.filter = filter;
  }
  
  private Map<String, String> getObjects() {
    Map<String,String> ret = new HashMap<String, String>();
    List<LanguageToolchain> tcs = LanguageToolchainUtil.getTCs();
    for (Iterator<LanguageToolchain> it = tcs.iterator(); it.hasNext();) {
      LanguageToolchain tc = it.next();
      if (filter.evaluate(tc)) {
        // The key has the form "name (version) [directory]". Toolchains that produce the same key
        // collapse into one entry.
        String key = String.format("%s (%s) [%s]", tc.getMeta().getName(), tc.getVersion(), tc.getDirectory());
        ret.put(key, tc.getDirectory());
      }
    }
    return ret;
  }

  @Override
  public Set<String> getKeys() {
    return getObjects().keySet();
  }

  
  @Override
  public String getName(String key) {
    // The display name is the key itself, or null when no current toolchain yields that key.
    Map<String,String> map = getObjects();
    if (map.containsKey(key)) {
      return key;
    }
    return null;
  }
  
  @Override
  public JPanel getJPanel(String key) {
    Map<String,String> map = getObjects();
    if (map.containsKey(key)) {
      // The panel gets the product name and the toolchain directory looked up from the key.
      return createPanel(productName, map.get(key));
    }
    return null;
  }

  /**
   * Subclasses can override this to supply a different panel for the same product name and
   * directory.
   */
  protected JPanel createPanel(String productName, String pathToBin) {
    return new LicenseRoamingPanel(productName, pathToBin).createPanel();
  }
}
