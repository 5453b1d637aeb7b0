// Stand-in for the Google Drive v3 client's model File (com.google.api.services.drive; the server can't be reached here): the metadata of a file the Drive stand-in keeps.
package com.google.api.services.drive.model;

import java.util.List;

public final class File {
    String id;
    String name;
    String mimeType;

    public String getId() {
        return id;
    }

    public File setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public File setName(String name) {
        this.name = name;
        return this;
    }

    public String getMimeType() {
        return mimeType;
    }

    public File setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    /** The Drive stand-in keeps every file in its one folder, the app's parent "root". */
    public File setParents(List<String> parents) {
        return this;
    }
}
