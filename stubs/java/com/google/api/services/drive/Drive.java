// Stand-in for the Google Drive v3 client's Drive service (com.google.api.services.drive; the server can't be reached here): files are kept in a local folder, <root>/<signed-in account name>, where <root> is the system property "drive.standin.folder" or else <java.io.tmpdir>/drive-stand-in. Each file is <id>.content plus <id>.properties (name, mimeType), so a backup made with it can be listed and restored.
package com.google.api.services.drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.UUID;

public class Drive {
    /** The system property that moves the folder, e.g. for tests. */
    public static final String FOLDER_PROPERTY = "drive.standin.folder";

    final java.io.File folder;

    Drive(java.io.File folder) {
        this.folder = folder;
    }

    public Files files() {
        return new Files();
    }

    public static final class Builder {
        final HttpRequestInitializer httpRequestInitializer;

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
            this.httpRequestInitializer = httpRequestInitializer;
        }

        public Builder setApplicationName(String applicationName) {
            return this;
        }

        /** Each signed-in account has a folder of its own, as each has its own Drive. */
        public Drive build() {
            String accountName = httpRequestInitializer instanceof GoogleAccountCredential ? ((GoogleAccountCredential) httpRequestInitializer).getSelectedAccountName() : null;
            String root = System.getProperty(FOLDER_PROPERTY, new java.io.File(System.getProperty("java.io.tmpdir"), "drive-stand-in").getPath());
            return new Drive(new java.io.File(root, accountName == null ? "anonymous" : accountName));
        }
    }

    public class Files {
        public Create create(File metadata, AbstractInputStreamContent content) throws IOException {
            return new Create(metadata, content);
        }

        public List list() throws IOException {
            return new List();
        }

        public Get get(String fileId) throws IOException {
            return new Get(fileId);
        }

        public class Create {
            final File metadata;
            final AbstractInputStreamContent content;

            Create(File metadata, AbstractInputStreamContent content) {
                this.metadata = metadata;
                this.content = content;
            }

            /** Writes the content before the properties, so a half-written file is never listed. */
            public File execute() throws IOException {
                folder.mkdirs();
                // Millisecond prefix: listing in id order lists in creation order.
                String id = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8);
                try (OutputStream out = new FileOutputStream(new java.io.File(folder, id + ".content"))) {
                    content.writeTo(out);
                }
                Properties properties = new Properties();
                properties.setProperty("name", metadata.getName());
                properties.setProperty("mimeType", metadata.getMimeType());
                try (OutputStream out = new FileOutputStream(new java.io.File(folder, id + ".properties"))) {
                    properties.store(out, null);
                }
                return new File().setId(id).setName(metadata.getName()).setMimeType(metadata.getMimeType());
            }
        }

        public class List {
            List() {
            }

            /** The folder holds only the "drive" space, the one the app lists. */
            public List setSpaces(String spaces) {
                return this;
            }

            /**
             * Lists every file at once, in id order; the real list returns one page and a
             * nextPageToken for the rest.
             */
            public FileList execute() throws IOException {
                java.util.List<File> files = new ArrayList<>();
                String[] names = folder.list();
                if (names != null) {
                    Arrays.sort(names);
                    for (String name : names) {
                        if (!name.endsWith(".properties")) {
                            continue;
                        }
                        Properties properties = new Properties();
                        try (InputStream in = new FileInputStream(new java.io.File(folder, name))) {
                            properties.load(in);
                        }
                        files.add(new File().setId(name.substring(0, name.length() - ".properties".length())).setName(properties.getProperty("name")).setMimeType(properties.getProperty("mimeType")));
                    }
                }
                return new FileList().setFiles(files);
            }
        }

        public class Get {
            final String fileId;

            Get(String fileId) {
                this.fileId = fileId;
            }

            /** An unknown id fails with a FileNotFoundException. */
            public InputStream executeMediaAsInputStream() throws IOException {
                // The real client fails an unknown id with an HTTP 404 HttpResponseException
                // instead.
                return new FileInputStream(new java.io.File(folder, fileId + ".content"));
            }
        }
    }
}
