/*
 * Downloads a list of URL-to-file items on an AsyncTask background thread, streaming each response
 * into its destination file and reporting progress after every chunk. Items are handled one after
 * another; an existing file is kept unless overwrite is set, and a failure logs a warning, removes
 * the partly written file and moves on to the next item. Each item is updated in place with its
 * position, progress and completion, and the same array reaches the listener when the task ends,
 * through callbacks AsyncTask runs on the main thread.
 */
package com.solvefen.lib.propeller;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class PropellerSDKDownloader extends AsyncTask<PropellerSDKDownloader.PropellerSDKDownloaderItem, PropellerSDKDownloader.PropellerSDKDownloaderItem, PropellerSDKDownloader.PropellerSDKDownloaderItem[]> {
    /**
     * One buffer of this size is allocated per task and reused for every item's reads.
     */
    private static final int IO_STREAM_BUFFER_SIZE = 1024;

    /**
     * When false, an item whose destination already exists as a regular file is skipped without
     * any network access.
     */
    private boolean mOverwrite;

    /**
     * May be null, in which case progress and completion go unreported.
     */
    private PropellerSDKDownloaderListener mListener;

    /**
     * public static class PropellerSDKDownloaderItem
     */

    public static class PropellerSDKDownloaderItem {
        private String mSourceUrlPath;
        private File mDestinationFile;

        /**
         * Stays -1 unless the response stream opened; it is then the item's position in the array
         * passed to execute.
         */
        private int mIndex;
        /**
         * Fraction from 0 to 1, left at 0 while the content length is unknown.
         */
        private float mProgress;
        /**
         * Set only after the whole response was read; skipped items and failed ones both keep
         * false.
         */
        private boolean mCompleted;

        public PropellerSDKDownloaderItem(final String url, final File path) {
            mSourceUrlPath = url;
            mDestinationFile = path;

            mIndex = -1;
            mProgress = 0.0F;
            mCompleted = false;
        }

        public String sourceUrlPath() {
            return mSourceUrlPath;
        }

        public File destinationFile() {
            return mDestinationFile;
        }

        public int index() {
            return mIndex;
        }

        public float progress() {
            return mProgress;
        }

        public boolean completed() {
            return mCompleted;
        }
    }

    /**
     * public static class PropellerSDKDownloaderListener
     */

    public static abstract class PropellerSDKDownloaderListener {
        /**
         * Both callbacks default to doing nothing, so a subclass overrides only the one it needs.
         */
        public void onProgress(PropellerSDKDownloaderItem item) {
        }

        public void onCompleted(PropellerSDKDownloaderItem ... items) {
        }
    }

    /**
     * public class PropellerSDKDownloader
     */

    public PropellerSDKDownloader(boolean overwrite, PropellerSDKDownloaderListener listener) {
        mOverwrite = overwrite;
        mListener = listener;
    }

    @Override
    protected PropellerSDKDownloaderItem[] doInBackground(PropellerSDKDownloaderItem... params) {
        // A null array is returned as is, so onCompleted then receives null rather than an empty
        // array.
        if(params == null) {
            params = null;
        } else {
            byte[] data = new byte[IO_STREAM_BUFFER_SIZE];

            // index advances for every item, skipped or not, so it matches the item's position in
            // params.
            int total, count, index = -1;
            for (final PropellerSDKDownloaderItem item : params) {
                ++index;

                final String url = item.mSourceUrlPath;
                final File path = item.mDestinationFile;

                if(TextUtils.isEmpty(url) || path == null) {
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Invalid downloader source or destination path");
                } else {
                    // Only an existing regular file triggers the overwrite rule; because it is
                    // deleted first, a later failure leaves no file at all rather than the old
                    // copy.
                    if(path.exists() && path.isFile()) {
                        if(!mOverwrite) {
                            // the file has already been downloaded and
                            // we are not set to overwrite this file

                            continue;
                        } else if(!path.delete()) {
                            // we have confirmed that we can or should overwrite this file,
                            // but we were unable to excercise this permission

                            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Unable to remove existing file");

                            continue;
                        }
                    }

                    File parent = path.getParentFile();

                    // mkdirs creates every missing ancestor; failure here, or a parent that can't
                    // be written, ends this item before any file is created.
                    if(!parent.exists() && !parent.mkdirs()) {
                        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Unable to create destination file parent directories");
                    } else if(!parent.canWrite()) {
                        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Parent directory is not writeable");
                    } else {
                        try {
                            // The file is created empty before the URL is checked, so a failure
                            // further on removes it again.
                            path.createNewFile();
                        } catch (IOException e) {
                            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e);

                            continue;
                        }

                        FileOutputStream output;

                        try {
                            output = new FileOutputStream(path);
                        } catch (final FileNotFoundException e) {
                            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e);
                            path.delete();

                            continue;
                        }

                        URL urlResource = null;

                        try {
                            urlResource = new URL(url);
                        } catch (final MalformedURLException e) {
                            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e);
                            closeAndDelete(output, path);

                            continue;
                        }

                        HttpURLConnection connection = null;

                        try {
                            connection = (HttpURLConnection) urlResource.openConnection();
                            // If connect fails, output is closed and the file removed here.
                            connection.connect();
                        } catch (final IOException e) {
                            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e);
                            closeAndDelete(output, path);

                            continue;
                        }

                        InputStream input = null;
                        try {
                            // HttpURLConnection throws from getInputStream on an error status such
                            // as 404, so error responses reach the catch below and the empty file
                            // is deleted.
                            input = connection.getInputStream();

                            // getContentLength is -1 when the size is unknown. With 4096 declared
                            // bytes and full 1024-byte reads, progress goes 0.25, 0.5, 0.75, 1.0;
                            // a body longer than declared is capped at 1.0.
                            total = connection.getContentLength();
                            count = 0;

                            item.mIndex = index;

                            while (true) {
                                int read = input.read(data);
                                if (read == -1) {
                                    break;
                                }

                                output.write(data, 0, read);

                                count += read;

                                if (total == -1) {
                                    item.mProgress = 0.0F;
                                } else {
                                    item.mProgress = (float) count / (float) total;
                                    if (item.mProgress > 1.0F) {
                                        item.mProgress = 1.0F;
                                    }
                                }

                                publishProgress(item);
                            }

                            // Sends one final 1.0 update when the length was unknown or fewer
                            // bytes arrived than declared; in both cases the item still ends as
                            // completed.
                            if(item.mProgress < 1.0F) {
                                item.mProgress = 1.0F;

                                publishProgress(item);
                            }

                            item.mCompleted = true;
                        } catch (final IOException e) {
                            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e);
                            // The continue still runs the finally block, which closes the output,
                            // deletes the partial file since mCompleted is false, and closes the
                            // input.
                            continue;
                        } finally {
                            // The output is closed before the delete below so the file is no
                            // longer held open when it is removed.
                            if (output != null) {
                                try {
                                    output.close();
                                } catch (final IOException e) {
                                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e);
                                }
                            }

                            if (!item.mCompleted) {
                                path.delete();
                            }

                            if (input != null) {
                                try {
                                    input.close();
                                } catch (final IOException e) {
                                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returns the same array the caller passed in, so the listener sees the updated fields of
        // every item, including skipped ones.
        return params;
    }


    /**
     * Used for failures after the output stream is open; a close error is only logged and the file
     * is still deleted.
     */
    private static void closeAndDelete(FileOutputStream output, File path) {
        try {
            output.close();
        } catch (final IOException e) {
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e);
        }
        path.delete();
    }

    @Override
    protected void onProgressUpdate(PropellerSDKDownloaderItem... items) {
        // publishProgress is always called with a single item, so only the first element is read.
        if(mListener != null) mListener.onProgress(items[0]);
    }

    @Override
    protected void onPostExecute(PropellerSDKDownloaderItem[] items) {
        if(mListener != null) mListener.onCompleted(items);
    }
}
