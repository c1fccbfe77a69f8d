/*
 * Package-private accessors for this package's localized strings. Each static method passes its
 * arguments to NbBundle.getMessage under a key equal to its own name.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.actions;

import org.openide.util.NbBundle;

/* package */ class Bundle {

    /**
     * The parameter names describe how each placeholder is meant to be filled; the values are
     * passed through unchanged as message arguments {0} and {1}.
     */
    static String BatchBuildActionName(Object _of_selected_projects_0_if_disabled_or_1_if_main_project, Object project_name_if_exactly_one_project) {
        return NbBundle.getMessage(Bundle.class, "BatchBuildActionName", _of_selected_projects_0_if_disabled_or_1_if_main_project, project_name_if_exactly_one_project);
    }

    static String LBL_BuildMainProjectAction_Name(Object Project_Count, Object Project_Name) {
        return NbBundle.getMessage(Bundle.class, "LBL_BuildMainProjectAction_Name", Project_Count, Project_Name);
    }

    static String LBL_RebuildMainProjectAction_Name(Object Project_Count, Object Project_Name) {
        return NbBundle.getMessage(Bundle.class, "LBL_RebuildMainProjectAction_Name", Project_Count, Project_Name);
    }

    private void Bundle() {
    }
}
