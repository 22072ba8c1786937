/*
 * Wraps the file system calls made by the Facebook SDK, checking before each gated call whether
 * file access is enabled for "com.facebook". When it is, each method makes the same call on the
 * given object. When it is not, the call fails in the way the wrapped API reports failure: a
 * false, zero, empty or exception result. The gate is checked on every call and not only when a
 * stream is opened, so access turned off later also stops writes on a stream that is already open.
 * Only printWriterCtor has no gate.
 */
package com.safedk.android.internal.partials;

import android.content.Context;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Writer;

/**
 * Handles file access in Facebook SDK
 * <p/>
 * When file access is disabled for the SDK, calls are soft blocked: they pretend to run but fail
 * (an exception or an empty result) instead of touching the file system.
 */

public class FacebookFilesBridge {

    public static boolean fileCreateNewFile(File targetInstance) throws IOException {
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileCreateNewFile(Ljava/io/File;)Z");
        if (FilesBridge.isFilesEnabled("com.facebook")) {
            // Blocked creation throws an IOException with no message, so callers see it as an
            // ordinary I/O failure.
            return targetInstance.createNewFile();
        }
        else { // soft block
            throw new IOException();
        }
    }

    public static boolean fileDelete(File targetInstance) {
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileDelete(Ljava/io/File;)Z");
        if (FilesBridge.isFilesEnabled("com.facebook")) {
            // Returning false when blocked matches how File reports a failed delete, so callers
            // need no special case.
            return targetInstance.delete();
        }
        else { // soft block
            return false;
        }
    }

    public static boolean fileExists(File targetInstance) {
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileExists(Ljava/io/File;)Z");
        if (FilesBridge.isFilesEnabled("com.facebook")) {
            return targetInstance.exists();
        }
        else { // soft block
            // A missing file and blocked access both give false here, so callers cannot tell them
            // apart.
            return false;
        }
    }

    public static String fileGetName(File targetInstance) {
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileGetName(Ljava/io/File;)Ljava/lang/String;");
        if (FilesBridge.isFilesEnabled("com.facebook")) {
            // Blocked lookups return an empty string rather than null, so callers that use the
            // name right away do not hit a NullPointerException.
            return targetInstance.getName();
        }
        else {
            // soft block
            return new String();
        }
    }

    public static String fileGetPath(File targetInstance) {
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileGetPath(Ljava/io/File;)Ljava/lang/String;");
        if (FilesBridge.isFilesEnabled("com.facebook")) {
            // As in fileGetName, a blocked call gives an empty path and not null.
            return targetInstance.getPath();
        }
        else {
            // soft block
            return new String();
        }
    }

    public static long fileLength(File targetInstance) {
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileLength(Ljava/io/File;)J");
        if (FilesBridge.isFilesEnabled("com.facebook")) {
            return targetInstance.length();
        }
        else { // soft block
            // Zero is also what File.length gives for a missing file, so a blocked call looks like
            // an absent or empty file.
            return 0;
        }
    }

    public static File[] fileListFiles(File targetInstance) {
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileListFiles(Ljava/io/File;)[Ljava/io/File;");
        if (FilesBridge.isFilesEnabled("com.facebook")) {
            // File.listFiles itself can return null, for example for a path that is not a
            // directory. A blocked call returns an empty array instead, so a loop over the result
            // runs zero times.
            return targetInstance.listFiles();
        }
        else { // soft block
            return new File[0];
        }
    }

    public static boolean fileMkdirs(File targetInstance) {
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileMkdirs(Ljava/io/File;)Z");
        if (FilesBridge.isFilesEnabled("com.facebook")) {
            return targetInstance.mkdirs();
        }
        else { // soft block
            return false;
        }
    }

    public static boolean fileRenameTo(File targetInstance, File newPath) {
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileRenameTo(Ljava/io/File;Ljava/io/File;)Z");
        if (FilesBridge.isFilesEnabled("com.facebook")) {
            // When blocked, the file keeps its old name and the caller gets the same false it
            // would get from a failed rename.
            return targetInstance.renameTo(newPath);
        }
        else { // soft block
            return false;
        }
    }

    public static boolean fileSetLastModified(File targetInstance, long time) {
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileSetLastModified(Ljava/io/File;J)Z");
        if (FilesBridge.isFilesEnabled("com.facebook")) {
            return targetInstance.setLastModified(time);
        }
        else { // soft block
            return false;
        }
    }

    public static PrintWriter printWriterCtor(Writer wr) {
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->printWriterCtor(Ljava/io/Writer;)Ljava/io/PrintWriter;");
        // There is no gate here: the PrintWriter only wraps a Writer that the caller already
        // holds, so no file is opened by this call.
        return new PrintWriter(wr);
    }

    public static FileInputStream contextOpenFileInput(Context targetInstance, String name) throws FileNotFoundException {
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->contextOpenFileInput(Landroid/content/Context;Ljava/lang/String;)Ljava/io/FileInputStream;");
        if (FilesBridge.isFilesEnabled("com.facebook")) {
            // Blocked reads throw FileNotFoundException, the same exception Context.openFileInput
            // throws for a missing file.
            return targetInstance.openFileInput(name);
        }
        else {
            throw new FileNotFoundException();
        }
    }

    public static FileOutputStream contextOpenFileOutput(Context targetInstance,
                                                         String name,
                                                         int mode) throws FileNotFoundException {
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->contextOpenFileOutput(Landroid/content/Context;Ljava/lang/String;I)Ljava/io/FileOutputStream;");
        if (FilesBridge.isFilesEnabled("com.facebook")) {
            // The mode is passed to Context.openFileOutput unchanged.
            return targetInstance.openFileOutput(name, mode);
        }
        else{
            throw new FileNotFoundException();
        }
    }

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        if (FilesBridge.isFilesEnabled("com.facebook")) {
            // The stream is opened here, which creates or truncates the file, before it is passed
            // with the SDK name and path to CreativeInfoManager.a. The value that call returns is
            // what the caller gets, not necessarily this local.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            return CreativeInfoManager.a("com.facebook", file.getPath(), fileOutputStream);
        } else {
            throw new FileNotFoundException();
        }
    }

    public static void fileOutputStreamWrite(FileOutputStream targetInstance, byte[] buffer) throws IOException {
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileOutputStreamWrite(Ljava/io/FileOutputStream;[B)V");
        if (FilesBridge.isFilesEnabled("com.facebook")){
            // The gate is checked again for each write, not only when the stream was built.
            targetInstance.write(buffer);
        }
        else { // soft block
            throw new IOException();
        }
    }

    public static FileInputStream fileInputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileInputStreamCtor(Ljava/io/File;)Ljava/io/FileInputStream;");
        if (FilesBridge.isFilesEnabled("com.facebook")) {
            // The File overload checks the gate before opening, so a blocked call never touches
            // the file.
            return new FileInputStream(file);
        }
        else {
            throw new FileNotFoundException();
        }
    }

    public static FileInputStream fileInputStreamCtor(String path) throws FileNotFoundException {
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");
        // Unlike the File overload, this stream is opened before the gate is checked. A missing
        // path therefore throws from this line whether or not access is enabled.
        FileInputStream is = new FileInputStream(path);
        if (FilesBridge.isFilesEnabled("com.facebook")) {
            CreativeInfoManager.a("com.facebook", is, path);
            return is;
        } else {
            // When blocked, the stream opened above is closed so that its file handle is not left
            // open. Any error from close is dropped so that the caller always sees
            // FileNotFoundException.
            try {
                is.close();
            } catch (IOException e) {
                // ignore
            }
            throw new FileNotFoundException();
        }
    }

    public static RandomAccessFile randomAccessFileCtor(File file, String mode) throws FileNotFoundException {
        Logger.d("FacebookFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/FacebookFilesBridge;->randomAccessFileCtor(Ljava/io/File;Ljava/lang/String;)Ljava/io/RandomAccessFile;");
        if (FilesBridge.isFilesEnabled("com.facebook")) {
            // The mode string goes to RandomAccessFile unchanged, so an invalid mode still fails
            // as it would with a direct call.
            return new RandomAccessFile(file, mode);
        }
        else { // soft block
            throw new FileNotFoundException();
        }
    }
}
