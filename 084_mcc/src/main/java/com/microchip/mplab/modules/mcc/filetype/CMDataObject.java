/*
 * Makes the IDE recognise .mcc files as data objects of their own; each carries an open cookie
 * that runs the configuration open action and is shown as a leaf node whose lookup is the cookie
 * set's.
 */
package com.microchip.mplab.modules.mcc.filetype;

import java.io.IOException;

import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Lookup;

/**
 * A saved code configurator configuration (device_config.mcc): shown as CMFileTypeNode, and
 * opening it (double-click, File > Open File) opens the code configurator.
 */
@MIMEResolver.ExtensionRegistration(displayName = "#LBL_CM_LOADER", mimeType = "text/x-mcc", extension = {"mcc"})
@DataObject.Registration(mimeType = "text/x-mcc", displayName = "#LBL_CM_LOADER", position = 300)
public class CMDataObject extends MultiDataObject {

    public CMDataObject(FileObject file, MultiFileLoader loader) throws IOException {
        super(file, loader);
        // Opening does not look at which file was chosen: it calls the action with a null event.
        getCookieSet().add((OpenCookie) () -> new CMConfigurationOpenAction().actionPerformed(null));
    }

    @Override
    protected Node createNodeDelegate() {
        return new CMFileTypeNode(this, Children.LEAF, getLookup());
    }

    @Override
    public Lookup getLookup() {
        // Returning the cookie set's lookup makes the open cookie added in the constructor
        // reachable through this object and through its node.
        return getCookieSet().getLookup();
    }
}
