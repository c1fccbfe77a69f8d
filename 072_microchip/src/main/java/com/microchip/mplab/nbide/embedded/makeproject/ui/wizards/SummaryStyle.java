package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

/**
 * Styles of the import summary's notices: getHTML() is the attribute put into the opening tag of
 * a notice's span or a section's div.
 */
public enum SummaryStyle {

    /**
     * Each value is a complete attribute, quotes included, ready to place inside a tag.
     */
    INFO("style=\"color:#000000\""),
    WARNING("style=\"color:#B06000\""),
    ERROR("style=\"color:#C00000\"");

    private final String html;

    private SummaryStyle(String html) {
        this.html = html;
    }

    public String getHTML() {
        return html;
    }
}
