/*
 * Reads bit fields of a configurable width, most significant bit first, from an underlying byte
 * stream. Bits of the current byte that are not yet used stay cached at the top of buffer.
 * readBitField does the work. The byte reads, readBitFieldEx and readVarNumber switch the width
 * for one call and restore it in finally, so fields and bytes can be mixed on bit boundaries
 * without losing the cache.
 */
package com.calvotor.hlsdk.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitStreamInputStream extends FilterInputStream
{
    /**
     * Count of unconsumed bits left in buffer, from 0 to 8; at 0 the next field fetches a fresh
     * byte.
     */
    protected int bitsInCache;
    static final int EIGHT = 8;
    protected short buffer;
    protected int fieldSize;

    public BitStreamInputStream(InputStream in)
    {
        this(in, EIGHT);
    }
    public BitStreamInputStream(InputStream in, int aBitFieldSize)
    {
        super(in);
        setBitFieldSize(aBitFieldSize);
        bitsInCache = 0;
    }
    public int getBitFieldSize()
    {
        return fieldSize;
    }
    @Override
	public int read()
        throws IOException
    {
        int oldSize = getBitFieldSize();
        setBitFieldSize(EIGHT);
        try
        {
            return (int)readBitField();
        }
        finally
        {
            setBitFieldSize(oldSize);
        }
    }
    @Override
	public int read(byte[] b)
        throws IOException
    {
        return read(b, 0, b.length);
    }
    @Override
	public int read(byte[] bytes, int off, int len)
        throws IOException
    {
        if (len <= 0)
        {
            return 0;
        }

        // The first byte is read outside the loop so that end of stream with nothing read returns
        // -1, while a later end returns the count so far.
        int c = read();
        if (c == -1)
        {
            return -1;
        }

        bytes[0 + off] = (byte)c;

        int i;
        for (i=1; i<len; i++)
        {
            try
            {
                if ((c = read()) == -1)
                {
                    break;
                }
                if (bytes != null)
                {
                    bytes[i+off] = (byte)c;
                }
            }
            catch (IOException e)
            {
                break;
            }
        }

        // i counts the bytes stored. An IOException after the first byte ends the loop and returns
        // that partial count; one on the first byte propagates.
        return i;
    }
    public long readBitField()
        throws IOException
    {
        long lValue = 0;
        int thisRead;
        // Example with width 3 and next byte 0xB4 (10110100): thisRead is 3 and thisbuffer is
        // 0xB4>>5 = 5. buffer becomes (0xB4<<3)&0xff = 0xA0 with 5 bits still cached, and 5 is
        // returned.
        int read = fieldSize;
        int shift = fieldSize;
        while (read > 0)
        {
            thisRead = 0;
            if (this.bitsInCache == 0)
            {
                this.buffer = (short)this.in.read();
                if (this.buffer == -1)
                {
                    // End of stream in the middle of a field returns -1 and drops the bits already
                    // gathered for it.
                    return -1;
                }
                this.bitsInCache = EIGHT;
            }
            thisRead = Math.min(read, this.bitsInCache);
            // cached bits sit at the top of the byte
            int thisbuffer = buffer >> (EIGHT - thisRead);
            this.buffer = (short)(this.buffer << thisRead);
            // Masking to 8 bits clears the bits shifted above bit 7, so the next right shift
            // extracts only the remaining cached bits.
            this.buffer = (short)(this.buffer & 0xff);
            this.bitsInCache -= thisRead;
            read -= thisRead;
            shift -= thisRead;
            lValue |= ((long)thisbuffer << shift);
        }
        return lValue;
    }
    public long readBitFieldEx(int size)
        throws IOException
    {
        int oldSize = getBitFieldSize();
        setBitFieldSize(size);
        try
        {
            return readBitField();
        }
        finally
        {
            setBitFieldSize(oldSize);
        }
    }
    public int readVarNumber()
        throws IOException
    {
        int num=0;
        int oldsize = getBitFieldSize();
        setBitFieldSize(EIGHT); // var numbers must be byte-aligned
        try
        {
            // Little-endian base-128: each byte supplies 7 low bits, and 0x80 marks that another
            // byte follows, for at most 5 bytes. For example, 0x96 0x01 gives 22 | (1<<7) = 150.
            for (int i=0;i<5;++i)
            {
                int next = (int)readBitField();
                int mask = ((next & 0x7f) << (7*i));
                num = num | mask;
                if ((next & 0x80) == 0)
                {
                    break;
                }
            }
            return num;
        }
        finally
        {
            setBitFieldSize(oldsize);
        }
    }
    public void setBitFieldSize(int newSize)
        throws IllegalArgumentException
    {
        // Fields are assembled in a long, and the size is limited to 1..32.
        if (newSize>32 || newSize<1)
        {
            throw new IllegalArgumentException("BitField size ("+newSize+") no good. Has to be between 1 and 32.");
        }
        this.fieldSize = newSize;
    }
    /**
     * Skips by calling read() once per byte, so skipping moves through the bit cache like any
     * other read; returns the number of bytes actually skipped.
     */
    @Override
	public long skip(long n)
        throws IOException
    {
        long i=0;
        for(; i<n; i++)
        {
            if (read() == -1)
            {
                break;
            }
        }
        return i;
    }
}
