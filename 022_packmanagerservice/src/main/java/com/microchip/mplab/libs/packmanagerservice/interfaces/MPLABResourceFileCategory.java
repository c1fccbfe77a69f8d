/*
 * Mirrors each packslib ResourceFileCategory constant one to one under the same name, and
 * getFileCategory hands back the wrapped constant, which is the type
 * Component.getFileListForCategory takes. Adding a category here needs a matching constant in
 * ResourceFileCategory.
 */
package com.microchip.mplab.libs.packmanagerservice.interfaces;

import com.microchip.packslib.packelements.ResourceFileCategory;

public enum MPLABResourceFileCategory {
 
    doc(ResourceFileCategory.doc), header(ResourceFileCategory.header),
    include(ResourceFileCategory.include), library(ResourceFileCategory.library),
    object(ResourceFileCategory.object), source(ResourceFileCategory.source),
    sourceC(ResourceFileCategory.sourceC), sourceCpp(ResourceFileCategory.sourceCpp),
    sourceAsm(ResourceFileCategory.sourceAsm), linkerScript(ResourceFileCategory.linkerScript),
    utility(ResourceFileCategory.utility), image(ResourceFileCategory.image),
    other(ResourceFileCategory.other), libraryPrefix(ResourceFileCategory.libraryPrefix);
    
    private final ResourceFileCategory actualFilecategory;
    
    private MPLABResourceFileCategory(ResourceFileCategory packlibsFileCategory) {
        this.actualFilecategory = packlibsFileCategory;
    }
    
    public ResourceFileCategory getFileCategory() {
        return actualFilecategory;
    }
}
