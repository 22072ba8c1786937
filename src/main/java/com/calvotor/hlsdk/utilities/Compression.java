/*
 * Static helpers that gzip-compress a byte array in memory and read the stored CRC-32 of one entry
 * in a zip file. Both report bad arguments by setting the shared last error and returning null or
 * -1.
 */
package com.calvotor.hlsdk.utilities;

import com.calvotor.hlsdk.debug.Logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Compression
{
    public static byte[] compressDataAsGzip(byte[] data, Logging.DebugChannel channel)
    {
        if (data == null || channel == null)
        {
            com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.INVALID_PARAMETERS);
            return null;
        }
        try
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(os);
            gz.write(data);
            // Closing the gzip stream before toByteArray writes out the remaining compressed data
            // and trailer; reading it earlier would give an incomplete stream.
            gz.close();
            byte[] rawData = os.toByteArray();
            os.close();
            return rawData;
        }
        catch (IOException ioe)
        {
            Logging.log(channel, Logging.Level.ERROR, "Data.compressASGZip - IO exception: %s", ioe.getMessage());
            return null;
        }
    }
    public static int getZipCRC32(String zipFile, String entryName)
    {
        if (zipFile == null || zipFile.length() == 0 || entryName == null || entryName.length() == 0)
        {
            com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.INVALID_PARAMETERS);
            return -1;
        }

        try
        {
            ZipFile file = new ZipFile(zipFile);
            ZipEntry entry = file.getEntry(entryName);
            if (entry != null)
            {
                long crc = entry.getCrc();
                file.close();
                // getCrc returns a long, and the mask and cast keep its 32 bits as an int. A
                // stored CRC of 0xFFFFFFFF, or an unknown CRC reported as -1, therefore comes back
                // as -1.
                return (int)(crc & 0xFFFFFFFFL);
            }
            else
            {
                file.close();
            }
        }
        catch (IOException ioe)
        {
        }
        return -1;
    }
}
