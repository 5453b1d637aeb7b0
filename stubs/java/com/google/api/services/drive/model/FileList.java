// Stand-in for the Google Drive v3 client's model FileList: one page of listed files (the Drive stand-in lists all in one page).
package com.google.api.services.drive.model;

import java.util.List;

public final class FileList {
    List<File> files;

    public List<File> getFiles() {
        return files;
    }

    public FileList setFiles(List<File> files) {
        this.files = files;
        return this;
    }
}
