/*
 * Looks up localized message text through NetBeans NbBundle, with each static method passing its
 * own key and any arguments to getMessage, which fills them into the pattern found in the resource
 * bundle of this class's package.
 */
package com.microchip.mplab.libs.scripting.runner;

class Bundle {

    /**
     * The location fills the first placeholder and the exception the second.
     */
    static String CouldNotFindPackInfo(Object location_of_packs, Object exception) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CouldNotFindPackInfo", location_of_packs, exception);
    }

    static String CouldNotFindPackInfoSimple(Object location_of_packs) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "CouldNotFindPackInfoSimple", location_of_packs);
    }

    /**
     * No arguments are passed, so the stored text is returned without formatting.
     */
    static String LOG_QUEUE_DUMP_REPORT() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LOG_QUEUE_DUMP_REPORT");
    }

    static String PropertyNameNotSet(Object name_of_property) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "PropertyNameNotSet", name_of_property);
    }

    static String ScriptNotFound(Object name_of_main_python_entry_point_file) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ScriptNotFound", name_of_main_python_entry_point_file);
    }

    static String loadingScriptFile(Object The_file) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "loadingScriptFile", The_file);
    }

    private void Bundle() {
    }
}
