// Stands in for the NetBeans C/C++ support's read-only switch of an editor document
// (org.netbeans.modules.cnd.support), which is not published to Maven Central: only the members
// the project's code calls. A data object offers it in its lookup.
package org.netbeans.modules.cnd.support;

public interface ReadOnlySupport {

    void setReadOnly(boolean readOnly);
}
