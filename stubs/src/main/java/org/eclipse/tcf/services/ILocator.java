// Stands in for the Eclipse TCF library (org.eclipse.tcf.services.ILocator), which is not on Maven Central:
// the table of known peers, by peer ID.
package org.eclipse.tcf.services;

import java.util.Map;

import org.eclipse.tcf.protocol.IPeer;

public interface ILocator {

    /** The live table of known peers, keyed by peer ID; callers may remove entries. */
    Map<String, IPeer> getPeers();
}
