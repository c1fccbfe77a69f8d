/*
 * Supplies one side of a NetBeans diff view from a FileObject. When the optional type file is
 * given, it decides both the charset used to read fileObject and the reported MIME type; otherwise
 * fileObject's own values are used. A non-null displayName marks the source as regenerated. It
 * changes the title and allows editing when the file is writable.
 */
package com.microchip.mplab.modules.mcc.diff;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;

import org.netbeans.api.diff.Difference;
import org.netbeans.api.diff.StreamSource;
import org.netbeans.api.queries.FileEncodingQuery;
import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public class PCGDiffStreamSource extends StreamSource {
    private final String displayName;
    private final FileObject fileObject;
    private final FileObject type;

    public PCGDiffStreamSource(FileObject fileObject, FileObject type) {
        this(fileObject, type, null);
    }

    public PCGDiffStreamSource(FileObject fileObject, FileObject type, String displayName) {
        this.fileObject = fileObject;
        this.type = type;
        this.displayName = displayName;
    }

    @Override
    public Reader createReader() throws IOException {
        // Only the encoding comes from type; the bytes are always read from fileObject. The caller
        // owns the returned reader and must close it.
        if (type != null) {
            return new InputStreamReader(fileObject.getInputStream(),
                    FileEncodingQuery.getEncoding(type));
        } else {
            return new InputStreamReader(fileObject.getInputStream(),
                    FileEncodingQuery.getEncoding(fileObject));
        }
    }

    @Override
    public Writer createWriter(Difference[] conflicts) throws IOException {
        return null;
    }

    @Override
    public Lookup getLookup() {
        // The lookup exposes only the backing file.
        return Lookups.fixed(fileObject);
    }

    @Override
    public String getMIMEType() {
        if (type != null) {
            return type.getMIMEType();
        } else {
            return fileObject.getMIMEType();
        }
    }

    @Override
    public String getName() {
        return fileObject.getName();
    }

    @Override
    public String getTitle() {
        // For example, displayName "main.c" gives "<html>Regenerated <b>main.c</b></html>". With a
        // null displayName and a file main.c, the title is "<html><b>main.c</b></html>".
        return displayName != null ? "<html>Regenerated <b>" + displayName
                + "</b></html>" : "<html><b>" + fileObject.getNameExt()
                + "</b></html>";
    }

    @Override
    public boolean isEditable() {
        // Both a display name and a writable file are required for editing, so a source built with
        // the two-argument constructor is never editable.
        return displayName != null && fileObject.canWrite();
    }
}
