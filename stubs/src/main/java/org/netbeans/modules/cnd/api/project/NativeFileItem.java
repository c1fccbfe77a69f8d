// Stands in for the NetBeans C/C++ support's org.netbeans.modules.cnd.api.project.NativeFileItem
// (not on Maven Central): a file of a native project. The project's code calls none of its
// members; its items are handed on as such.
package org.netbeans.modules.cnd.api.project;

public interface NativeFileItem {
}
