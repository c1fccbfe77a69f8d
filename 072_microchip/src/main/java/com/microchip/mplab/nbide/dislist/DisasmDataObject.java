/*
 * Registers files with the disasm extension as the text/x-disasm type and gives each one a data
 * object whose lookup is its cookie set, which holds a DisasmEditorSupport built around the file's
 * primary entry.
 */
package com.microchip.mplab.nbide.dislist;

import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.util.Lookup;

/**
 * The disassembly listing file (disassembly/listing.disasm under the project), opened by
 * DisasmEditorSupport.
 */
@MIMEResolver.ExtensionRegistration(displayName = "#LBL_Disassembly_Listing", mimeType = "text/x-disasm", extension = {"disasm"})
@DataObject.Registration(mimeType = "text/x-disasm", displayName = "#LBL_Disassembly_Listing", position = 300)
public class DisasmDataObject extends MultiDataObject {

    public DisasmDataObject(FileObject file, MultiFileLoader loader) throws IOException {
        super(file, loader);
        // The support gets the cookie set itself, so it can take part in the cookies that the
        // object's lookup offers.
        getCookieSet().add(new DisasmEditorSupport(this, getPrimaryEntry(), getCookieSet()));
    }

    @Override
    public Lookup getLookup() {
        // Callers asking this object's lookup only find what the cookie set holds at that moment.
        return getCookieSet().getLookup();
    }
}
