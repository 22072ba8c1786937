package com.calvotor.hlsdk.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The writer that BitStreamInputStream reads: fields are written most significant bit first, and
 * close() pads the last byte with zero bits.
 */
public class BitStreamOutputStream extends FilterOutputStream
{
    private int buffer = 0;
    private int bitsInCache = 0;

    public BitStreamOutputStream(OutputStream out)
    {
        super(out);
    }

    public void writeBitFieldEx(int value, int size)
        throws IOException
    {
        for (int bit = size - 1; bit >= 0; bit--)
        {
            buffer = (buffer << 1) | ((value >>> bit) & 1);
            if (++bitsInCache == 8)
            {
                out.write(buffer);
                buffer = 0;
                bitsInCache = 0;
            }
        }
    }

    /**
     * The form readVarNumber reads: 8-bit fields of 7 bits each, lowest first, the high bit set
     * while more follow.
     */
    public void writeBitFieldCompact(int value)
        throws IOException
    {
        do
        {
            int next = value & 0x7f;
            value >>>= 7;
            writeBitFieldEx((value != 0) ? (next | 0x80) : next, 8);
        }
        while (value != 0);
    }

    @Override
    public void close()
        throws IOException
    {
        if (bitsInCache > 0)
        {
            out.write(buffer << (8 - bitsInCache));
            buffer = 0;
            bitsInCache = 0;
        }
        super.close();
    }
}
