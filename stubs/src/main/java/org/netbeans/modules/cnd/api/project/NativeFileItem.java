// Stands in for the NetBeans C/C++ support's org.netbeans.modules.cnd.api.project.NativeFileItem
// (not on Maven Central): a file of a native project, with the one member the project's code
// calls.
package org.netbeans.modules.cnd.api.project;

import org.openide.filesystems.FileObject;

public interface NativeFileItem {

    /** The file, or null when it doesn't exist. */
    FileObject getFileObject();
}
