// Stand-in for the NetBeans C/C++ module's org.netbeans.modules.cnd.api.xml.VersionException
// (not on Maven Central): a project file written by a newer version than its reader knows.
package org.netbeans.modules.cnd.api.xml;

public class VersionException extends Exception {

    public VersionException(String what, int expectedVersion, int actualVersion) {
        super(what + ": version " + actualVersion + " is newer than the supported version " + expectedVersion);
    }
}
