/*
 * Extra detail keys attached to notices; each constant name, after the ImportSummary. prefix, is a
 * bundle key read by getDetailMessage.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.conversiondetail;

/**
 * Extra details
 */
public enum DetailMessage {
    CUSTOMBUILD_PREBUILD_MP8,
    CUSTOMBUILD_PREBUILD_MPX,
    CUSTOMBUILD_POSTBUILD_MP8,
    CUSTOMBUILD_POSTBUILD_MPX,
    OUTPUT_DIRECTORY,
    INTERMEDIATE_DIRECTORY,
    C_CASE_CHANGE_DETAIL,
    GENERATED_FILES,
    COFF_TO_ELF,
    VERSION_CONTROL,
    TOOL_LOCKING,
    PREBUILT_FILE,
    IAR_NOTICE,

}
