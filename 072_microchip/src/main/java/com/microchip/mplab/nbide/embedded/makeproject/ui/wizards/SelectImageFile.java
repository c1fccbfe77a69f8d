package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

/**
 * The loadable image files a project can be made from or loaded with (its bundle holds the file
 * filter's label, its module node the last project folder used by the wizards).
 */
public class SelectImageFile {

    /**
     * Extensions include the leading dot, so append them directly: "app" + ".hex".
     */
    public enum ImageFileTypes {
        /**
         * Extensions are lower case, so matching one against a name like "APP.HEX" needs a
         * case-insensitive comparison.
         */
        HEX(".hex"),
        COF(".cof"),
        ELF(".elf");

        private final String extension;

        ImageFileTypes(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }
}
