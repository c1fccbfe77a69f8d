// Stands in for the NetBeans C/C++ support's native project view
// (org.netbeans.modules.cnd.api.project), which is not published to Maven Central: only the
// members the project's code calls.
package org.netbeans.modules.cnd.api.project;

import java.util.List;

public interface NativeProject {

    /**
     * @return the project this view belongs to (an org.netbeans.api.project.Project)
     */
    Object getProject();

    /**
     * @return the native projects this one depends on
     */
    List<NativeProject> getDependences();
}
