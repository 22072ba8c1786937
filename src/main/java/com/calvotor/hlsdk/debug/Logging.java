/*
 * Manages named debug channels that send formatted messages to the Android log and can also append
 * them to a per-channel file in app-private storage. Callers get a DebugChannel handle from
 * createLogChannel and pass it to the other methods. The handle's ID is the channel's index in a
 * shared list that only grows, so handles stay valid and a repeated name returns the existing
 * handle. A message is written only when its channel is both enabled and open; closeLogChannel
 * marks a channel closed and can delete its file.
 */
package com.calvotor.hlsdk.debug;

import android.content.Context;
import android.util.Log;

import com.calvotor.hlsdk.error.Error;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class Logging {
    /**
     * Per-channel state. The stream and the writer are either both set while a log file is open,
     * or both null.
     */
    private static final class ChannelProperties
    {
        public String mChannelName;
        public boolean mChannelEnabled;
        public boolean mChannelOpen;
        public DebugChannel mDebugChannel;
        public OutputStreamWriter mFileWriter;
        public FileOutputStream mFileStream;
    }

    public static final class DebugChannel {
        private int mChannelId = 0;

        DebugChannel(int id) {
            mChannelId = id;
        }

        public final int ID() {
            return mChannelId;
        }
    }

    public enum Level {
        DEBUG,
        WARNING,
        ERROR
    }


    private static ArrayList<ChannelProperties> sChannelList = new ArrayList<ChannelProperties>();
    /**
     * Global switch read only by isChannelEnabled; log() itself does not consult it.
     */
    private static boolean sLoggingEnabled = true;

    private static void CloseDebugChannel(Context context, ChannelProperties channel, boolean destroy) {
        channel.mChannelOpen = false;

        // Nothing is closed unless both stream and writer exist, which is the only state
        // OpenDebugChannel leaves them in when a file is open.
        if (channel.mFileStream != null && channel.mFileWriter != null) {
            try {
                if (channel.mFileWriter != null)
                    channel.mFileWriter.close();

                if (channel.mFileStream != null)
                    channel.mFileStream.close();
            } catch (Exception e) {

            }

            channel.mFileWriter = null;
            channel.mFileStream = null;
        }

        if (destroy)
            context.deleteFile(channel.mChannelName + ".hlsdk.log");
    }

    private static void OpenDebugChannel(Context context, ChannelProperties channel, boolean isWritable) {
        channel.mChannelOpen = true;

        if (!isWritable)
            return;

        // An already open file is kept, so reopening a channel keeps appending through the same
        // stream.
        if (channel.mFileStream != null || channel.mFileWriter != null)
            return;

        try {
            // MODE_APPEND keeps the file's earlier contents across opens and app runs.
            channel.mFileStream = context.openFileOutput(channel.mChannelName + ".hlsdk.log", Context.MODE_APPEND);
            channel.mFileWriter = new OutputStreamWriter(channel.mFileStream);
        } catch (Exception e) {
            // On failure both fields end up null, so the channel stays open and logs to Logcat
            // only.
            if (channel.mFileStream != null) {
                try {
                    channel.mFileStream.close();
                } catch (Exception e2) {
                }

                channel.mFileStream = null;
            }

            if (channel.mFileWriter != null) {
                try {
                    channel.mFileWriter.close();
                } catch (Exception e2) {
                }
                channel.mFileWriter = null;
            }
        }
    }

    public static void closeLogChannel(Context context, DebugChannel channelHandle, boolean deleteData) {
        ChannelProperties channel = getChannel(channelHandle);
        if (channel == null)
            return;

        // A channel that is already closed is left as it is, so deleteData has no effect on it.
        if (!channel.mChannelOpen)
            return;

        CloseDebugChannel(context, channel, deleteData);
    }

    public static DebugChannel createLogChannel(Context context, String channelName, boolean isActivated, boolean persistentLog) {
        if (channelName == null || channelName.isEmpty()) {
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return null;
        }

        for (int i = 0; i < sChannelList.size(); i++) {
            ChannelProperties channelInfo = sChannelList.get(i);
            // Names are matched exactly and case-sensitively.
            if (!channelInfo.mChannelName.equals(channelName))
                continue;

            // reuse previous channel
            channelInfo.mChannelEnabled = isActivated;

            // Reopening with persistentLog false leaves an existing file writer in place, because
            // OpenDebugChannel returns before it checks the writer.
            OpenDebugChannel(context, channelInfo, persistentLog);

            return channelInfo.mDebugChannel;
        }

        ChannelProperties channelInfo = new ChannelProperties();
        channelInfo.mChannelEnabled = isActivated;
        channelInfo.mChannelName = channelName;

        OpenDebugChannel(context, channelInfo, persistentLog);

        // The list size before the add equals the new entry's index; for example, the third
        // channel created gets ID 2.
        channelInfo.mDebugChannel = new DebugChannel(sChannelList.size());
        sChannelList.add(channelInfo);

        return channelInfo.mDebugChannel;
    }

    public static void enableLogChannel(DebugChannel channelHandle, boolean activate) {
        ChannelProperties channel = getChannel(channelHandle);
        if (channel == null)
            return;

        channel.mChannelEnabled = activate;
    }

    private static ChannelProperties getChannel(DebugChannel channelHandle) {
        if (sChannelList == null) {
            Error.setLastError(Error.Type.NOT_INITIALISED);
            return null;
        }

        // Rejects null and any ID outside 0 to size minus one, and records INVALID_PARAMETERS.
        if (channelHandle == null || channelHandle.ID() < 0 || channelHandle.ID() >= sChannelList.size()) {
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return null;
        }

        return sChannelList.get(channelHandle.ID());
    }

    public static String getChannelName(DebugChannel channelHandle) {
        ChannelProperties channel = getChannel(channelHandle);
        if (channel == null)
            return null;

        return channel.mChannelName;
    }

    public static boolean isChannelEnabled(DebugChannel channelHandle) {
        if (!sLoggingEnabled) // system not enabled
            return false;

        ChannelProperties channel = getChannel(channelHandle);
        if (channel == null)
            return false;

        return channel.mChannelEnabled;
    }

    public static void log(DebugChannel channelHandle, Level logLevel, String msg, Object... argv) {
        ChannelProperties channel = getChannel(channelHandle);
        if (channel == null) {
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return;
        }

        if (!channel.mChannelEnabled)
            return;

        if (!channel.mChannelOpen)
            return;

        if (msg == null) {
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return;
        }

        // msg is used as a format string, so a literal percent sign must be written as %% and argv
        // supplies the placeholder values.
        msg = String.format(msg, argv);

        // The channel name becomes the Logcat tag, and DEBUG and a null level both go to Log.d.
        if (logLevel == Level.ERROR) {
            android.util.Log.e(channel.mChannelName, msg);
        } else if (logLevel == Level.WARNING) {
            android.util.Log.w(channel.mChannelName, msg);
        } else {
            android.util.Log.d(channel.mChannelName, msg);
        }

        if (channel.mFileWriter != null) {
            try {
                channel.mFileWriter.write(channel.mChannelName + ": " + msg + "\n");
                // Flushing after every line puts the message in the file even if the channel is
                // never closed. A write failure returns silently, after the Logcat output has
                // already happened.
                channel.mFileWriter.flush();
            } catch (Exception e) {
                return;
            }
        }
    }

    public static void setLoggingState(boolean enable) {
        sLoggingEnabled = enable;
    }
}
