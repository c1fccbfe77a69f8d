package com.microchip.mplab.nbide.embedded.api;

/**
 * Metadata of a tool added by hand, with no node in a toolchain description: its ID, name and
 * kind only.
 */
class DummyLanguageToolMeta extends LanguageToolMeta {

    private final String id;
    private final String name;
    private final int kind;

    DummyLanguageToolMeta(String id, String name, int kind) {
        // There is no node, so the overrides below answer from these fields instead.
        super(null);
        this.id = id;
        this.name = name;
        this.kind = kind;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getKind() {
        return kind;
    }

    @Override
    public String getExecutableFilename() {
        // The ID doubles as the executable file name.
        return id;
    }
}
