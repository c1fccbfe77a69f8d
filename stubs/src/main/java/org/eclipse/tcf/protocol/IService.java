// Stands in for the Eclipse TCF library (org.eclipse.tcf.protocol.IService), which is not on Maven Central:
// a named service on a TCF channel.
package org.eclipse.tcf.protocol;

public interface IService {

    /** The service name, as used in commands and events. */
    String getName();
}
