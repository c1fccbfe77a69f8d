/*
 * Package-private adapter that presents a library IResourceFile as a ResourceFile, replacing null
 * text attributes with empty strings so callers need no null checks on them.
 */
package com.microchip.mplab.libs.packmanagerservice.componentmanager;

import com.microchip.mplab.libs.packmanagerservice.interfaces.ResourceFile;
import com.microchip.packslib.IResourceFile;

import java.nio.file.Path;

class MPLABResourceFile implements ResourceFile {

    private IResourceFile resourceFile;

    public MPLABResourceFile(IResourceFile resourceFile) {
        this.resourceFile = resourceFile;
    }

    @Override
    public String getName() {
        // Each string getter reads the library value twice and returns "" only when it is null.
        return resourceFile.getName() == null ? "" : resourceFile.getName();
    }

    @Override
    public String getCategory() {
        return resourceFile.getCategory() == null ? "" : resourceFile.getCategory();
    }

    @Override
    public String getFileAttribute() {
        return resourceFile.getFileAttribute() == null ? "" : resourceFile.getFileAttribute();
    }

    @Override
    public String getCondition() {
        return resourceFile.getCondition() == null ? "" : resourceFile.getCondition();
    }

    @Override
    public String getSelect() {
        return resourceFile.getSelect() == null ? "" : resourceFile.getSelect();
    }

    @Override
    public String getSrc() {
        return resourceFile.getSrc() == null ? "" : resourceFile.getSrc();
    }

    @Override
    public String getVersion() {
        return resourceFile.getVersion() == null ? "" : resourceFile.getVersion();
    }

    @Override
    public Path getAbsolutePath() {
        // The path is passed through unchanged, with none of the empty-value substitution the
        // string getters apply.
        return resourceFile.getAbsolutePath();
    }
}
