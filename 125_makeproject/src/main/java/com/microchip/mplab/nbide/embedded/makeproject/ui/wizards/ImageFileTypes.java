/*
 * Maps each image file type to its file extension, with the leading dot included, as returned by
 * getExtension.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

public enum ImageFileTypes {
    //extensions
    HEX         (".hex"),
    COF         (".cof"),
    ELF         (".elf");
    
    private String extension;
    
    ImageFileTypes(String extension) {
        this.extension = extension;
    }
    
    public String getExtension() {
        return this.extension;
    }
}
