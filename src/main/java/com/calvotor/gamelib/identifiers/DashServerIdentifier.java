/*
 * Stores a per-server identifier string in app-private files and reads it back, both under the
 * shared data lock from ActivityGame. The server name picks the file: "production" maps to the
 * bare base name, and any other name is appended after an underscore. Reads check the app's file
 * list first, so a missing file yields an empty string rather than an exception. Reads also return
 * at most the first 50 UTF-8 characters. Writes replace the whole file and report success as a
 * boolean.
 */
package com.calvotor.gamelib.identifiers;

import android.content.Context;

import com.calvotor.gamelib.ActivityGame;

import hardlight.hlcore.HLOutput;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class DashServerIdentifier {
    private static final String CharSetUTF8 = "UTF-8";
    private static final String EmptyString = "";
    private static final int MaxLengthAccount = 50;
    /**
     * Shared scratch buffer for reads; it is only touched inside the synchronized block of
     * GetDashServerIdentifier, so two readers cannot interleave characters in it.
     */
    private static final char[] ServerIdentifierBuffer = new char[50];

    /**
     * Returns null, after logging, when there is no game activity or no application context;
     * callers must handle that null.
     */
    private static Context GetContext() {
        if (ActivityGame.GetActivity() == null) {
            HLOutput.Log("HL_SAVE_GAME", "Error getting the ActivityGame for the dash server identifier.");
            return null;
        }
        Context GetAppContext = ActivityGame.GetAppContext();
        if (GetAppContext != null) {
            return GetAppContext;
        }
        HLOutput.Log("HL_SAVE_GAME", "Error getting the Context for the dash server identifier.");
        return null;
    }

    public static String GetDashServerIdentifier(String serverName) {
        synchronized (ActivityGame.GetDataLock()) {
            try {
                Context GetContext = GetContext();
                if (GetContext == null) {
                    return EmptyString;
                }
                String fileIdentifier = getFileIdentifier(serverName);
                // Checking fileList before opening avoids a FileNotFoundException for a server
                // that has never stored an identifier.
                for (String fileName : GetContext.fileList()) {
                    if (fileName.equals(fileIdentifier)) {
                        FileInputStream fileInputStream = GetContext.openFileInput(fileIdentifier);
                        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, CharSetUTF8);
                        int i = 0;
                        try {
                        // Reads one char at a time up to the buffer size; a 70-character file
                        // yields only its first 50 characters, and an empty file yields an empty
                        // string.
                        while (i < 50) {
                            int read = inputStreamReader.read();
                            if (read == -1) {
                                break;
                            }
                            ServerIdentifierBuffer[i] = (char) read;
                            i++;
                        }
                        } finally {
                            inputStreamReader.close();
                        }
                        // Builds the result from only the i characters just read, so leftovers
                        // from an earlier, longer read are ignored.
                        return new String(ServerIdentifierBuffer, 0, i);
                    }
                }
                return EmptyString;
            } catch (IOException e) {
                HLOutput.LogError("GetDashServerIdentifier", e.toString());
                return EmptyString;
            }
        }
    }

    private static String getFileIdentifier(String serverName)
    {
        // For example "staging" maps to sonic_dash_server_identifier_staging, while "production"
        // keeps the unsuffixed name, so both read and write resolve the same file for a given
        // server.
        switch (serverName) {
            case "production":
                return "sonic_dash_server_identifier";
            default:
                return "sonic_dash_server_identifier_"+serverName;
        }
    }

    public static boolean SetDashServerIdentifier(String dashServerIdentifier, String serverName) {
        try {
            synchronized (ActivityGame.GetDataLock()) {
                // GetContext may return null here; the resulting NullPointerException is caught
                // below and reported as false.
                FileOutputStream fileOutputStream = GetContext().openFileOutput(getFileIdentifier(serverName), Context.MODE_PRIVATE);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, CharSetUTF8);
                try {
                    outputStreamWriter.write(dashServerIdentifier);
                    outputStreamWriter.flush();
                } finally {
                    outputStreamWriter.close();
                }
            }
            return true;
        } catch (IOException e) {
            HLOutput.LogError("SetDashServerIdentifier", e.toString());
            return false;
        } catch (NullPointerException e2) {
            HLOutput.LogError("SetDashServerIdentifier", e2.toString());
            return false;
        }
    }
}
