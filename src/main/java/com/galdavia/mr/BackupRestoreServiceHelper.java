/*
 * Builds document-picker intents and runs the app's backup file transfers: uploading to Google
 * Drive, listing Drive files, downloading a Drive file, and reading or writing a document URI
 * through the content resolver. Each transfer method starts an anonymous MyAsyncTask. Its
 * doInBackground step stores either a result or the caught exception in the task's own fields, and
 * onPostExecute then calls onSuccess or onFailure on the listener, if one was given. Errors are
 * also passed to Utils.show at every catch. Both readFile overloads turn their stream into bytes
 * through the shared readFully helper.
 */
package com.galdavia.mr;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.Utils;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public abstract class BackupRestoreServiceHelper {
    /**
     * Returns an ACTION_OPEN_DOCUMENT intent limited to openable text/plain documents; the URI it
     * yields suits the ContentResolver overload of readFile.
     */
    public static final Intent cchooseAnExistingFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        return intent;
    }

    /**
     * Same as the open intent but for ACTION_CREATE_DOCUMENT, with fileName offered as the
     * suggested title; the resulting URI suits saveInFile.
     */
    public static final Intent chooseANewFile(String fileName) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        return intent;
    }

   /**
    * Callback contract for the async methods below: onSuccess receives a String file ID from
    * createFile, a FileList from queryFiles, a byte[] from either readFile and null from
    * saveInFile.
    */
   public interface OnSuccessFailureListener {
        void onFailure(Exception e);
        void onSuccess(Object t);
    }

    /**
     * Uploads data as a new Drive file named filename with MIME type application/zip and reports
     * the new file's ID on success. Drive allows duplicate names, so calling twice with the same
     * filename creates two files rather than replacing one.
     */
    public static final void createFile(Context context, Drive mDriveService, String filename, byte[] data,
                                                              OnSuccessFailureListener
                                                                      onSuccessFailureListener) {
        try {
            new MyAsyncTask() {
                Exception exception = null;
                String fileID = null;
                @Override
                public void doInBackground() {
                    try {
                        // "root" is the Drive alias for the top of the user's My Drive, so the
                        // backup lands there rather than in a folder.
                        File metadata = new File()
                                .setParents(Collections.singletonList("root"))
                                .setMimeType("application/zip")
                                .setName(filename);
                        File googleFile = mDriveService.files().create(metadata,
                                new ByteArrayContent("application/zip", data)).execute();

                        // A null response is turned into an exception so the listener gets
                        // onFailure instead of onSuccess with a null ID.
                        if (googleFile == null) {
                            throw new IOException("Null result when requesting file creation.");
                        }

                        fileID = googleFile.getId();
                    } catch (Exception e){
                        // Storing the exception is what steers onPostExecute to onFailure; fileID
                        // stays null in that case.
                        this.exception = e;
                        Utils.show(e);
                    }
                }

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute() {
                    // Wrapping the listener calls means an exception thrown inside the caller's
                    // callback is shown rather than propagated out of the task.
                    try {
                        if (onSuccessFailureListener != null) {
                            if (this.exception == null) {
                                onSuccessFailureListener.onSuccess(fileID);
                            } else {
                                onSuccessFailureListener.onFailure(this.exception);
                            }
                        }
                    } catch (Exception e){
                        Utils.show(e);
                    }
                }
            }.start();
        } catch (Exception e){
            // Reached only if creating or starting the task throws; the listener is then never
            // called.
            Utils.show(e);
        }
    }

    /**
     * Lists files in the regular "drive" space with a single request, so the FileList passed to
     * onSuccess holds one page of results as the service returned it.
     */
    public static final void queryFiles(Drive mDriveService, OnSuccessFailureListener onSuccessFailureListener) {
        try {
            new MyAsyncTask() {
                Exception exception = null;
                FileList fileList = null;
                @Override
                public void doInBackground() {
                    try {
                        fileList =
                                mDriveService.files().list()
                                        .setSpaces("drive")
                                        .execute();
                    } catch (Exception e){
                        this.exception = e;
                        Utils.show(e);
                    }
                }

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute() {
                    try {
                        if (onSuccessFailureListener != null) {
                            if (exception == null) {
                                onSuccessFailureListener.onSuccess(fileList);
                            } else {
                                onSuccessFailureListener.onFailure(exception);
                            }
                        }
                    } catch (Exception e){
                        Utils.show(e);
                    }
                }
            }.start();
        } catch (Exception e){
            Utils.show(e);
        }
    }

    /**
     * Reads the whole document at uri into memory. The URI is queried first, and a null cursor or
     * one with no row fails with IOException before any stream is opened.
     */
    public static final void readFile(Context context, ContentResolver contentResolver, Uri uri, OnSuccessFailureListener
            onSuccessFailureListener) {
        try {
            new MyAsyncTask() {
                Exception exception = null;
                byte[] data = null;
                @Override
                public void doInBackground() {
                    // try-with-resources closes the cursor even when the check below throws.
                    try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                        if (cursor == null || !cursor.moveToFirst()) {
                            throw new IOException("Empty cursor returned for file.");
                        }
                        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        // If openInputStream returns null, readFully throws a
                        // NullPointerException, which the outer catch records so the listener gets
                        // onFailure.
                        try (InputStream inputStream = contentResolver.openInputStream(uri)) {
                            data = readFully(inputStream);
                        }
                    } catch (Exception e) {
                        this.exception = e;
                        Utils.show(e);
                    }
                }

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute() {
                    try {
                        if (onSuccessFailureListener != null) {
                            if (this.exception == null) {
                                onSuccessFailureListener.onSuccess(data);
                            } else {
                                onSuccessFailureListener.onFailure(this.exception);
                            }
                        }
                    } catch (Exception e){
                        Utils.show(e);
                    }
                }
            }.start();
        } catch (Exception e){
            Utils.show(e);
        }
    }

    /**
     * Downloads the content of the Drive file fileId; executeMediaAsInputStream fetches the file's
     * bytes rather than its metadata, and the stream is closed after readFully drains it.
     */
    public static final void readFile(Context context, Drive mDriveService, String fileId, OnSuccessFailureListener
            onSuccessFailureListener) {
        try {
            new MyAsyncTask() {
                Exception exception = null;
                byte[] data = null;
                @Override
                public void doInBackground() {
                    try (InputStream inputStream = mDriveService.files().get(fileId).executeMediaAsInputStream()) {
                        data = readFully(inputStream);
                    } catch (Exception e){
                        this.exception = e;
                        Utils.show(e);
                    }
                }

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute() {
                    try {
                        if (onSuccessFailureListener != null) {
                            if (this.exception == null) {
                                onSuccessFailureListener.onSuccess(data);
                            } else {
                                onSuccessFailureListener.onFailure(this.exception);
                            }
                        }
                    } catch (Exception e){
                        Utils.show(e);
                    }
                }
            }.start();
        } catch (Exception e){
            Utils.show(e);
        }
    }

    /**
     * Reads until end of stream in 8192-byte chunks and returns everything read; an empty stream
     * yields a zero-length array, not null. It does not close input, so callers close it. Example:
     * a 20000-byte stream read in full chunks takes reads of 8192, 8192 and 3616 bytes.
     */
    public static byte[] readFully(InputStream input) throws IOException {
        final int bufferSize = 8192;
        byte buffer[] = new byte[bufferSize];

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int count;

        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }

        return output.toByteArray();
    }

    /**
     * Writes all of data to the document at uri after the same cursor check as readFile, reporting
     * onSuccess(null) when done. A null data array or a null output stream raises an exception at
     * the write, which leads to onFailure.
     */
    public static final void saveInFile(Context context, ContentResolver contentResolver, Uri uri, byte[] data,
                                                              OnSuccessFailureListener
                                                                      onSuccessFailureListener) {
        try {
            new MyAsyncTask() {
                Exception exception = null;
                @Override
                public void doInBackground() {
                    try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                        if (cursor == null || !cursor.moveToFirst()) {
                            throw new IOException("Empty cursor returned for file.");
                        }
                        cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        try (OutputStream outputStream = contentResolver.openOutputStream(uri)) {
                            outputStream.write(data);
                        }
                    } catch (Exception e) {
                        this.exception = e;
                        Utils.show(e);
                    }
                }

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute() {
                    try {
                        if (onSuccessFailureListener != null) {
                            if (this.exception == null) {
                                onSuccessFailureListener.onSuccess(null);
                            } else {
                                onSuccessFailureListener.onFailure(this.exception);
                            }
                        }
                    } catch (Exception e){
                        Utils.show(e);
                    }
                }
            }.start();
        } catch (Exception e){
            Utils.show(e);
        }
    }
}
