/*
 * Holds a four-byte ZIP record signature as a long and produces its little-endian bytes for
 * matching against file contents; equality and hashing use only that value.
 */
package com.tencent.ysdk.framework.channel.zip;

public final class ZipSignature implements Cloneable
{
    public ZipSignature(final long value)
    {
        this.value = value;        
    }
    
    private long value;

    @Override
    public boolean equals(final Object object)
    {
        if (object != null && object instanceof ZipSignature)
        {
            return value == ((ZipSignature) object).getValue();
        }
        return false;
    }
    
    // little-endian 4-byte representation
    public byte[] toBytes()
    {
        byte[] data = new byte[4];
        data[0] = (byte)(value & 0xFF);
        data[1] = (byte)((value & 0xFF00) >> 8);
        data[2] = (byte)((value & 0xFF0000) >> 16);
        // The L suffix keeps the mask positive, because as an int literal it would sign-extend
        // when widened to long. For 0x06054b50 the bytes come out as 0x50, 0x4B, 0x05, 0x06.
        data[3] = (byte)((value & 0xFF000000L) >> 24);
        return data;
    }
    
    public long getValue()
    {
        return value;
    }
    
    @Override
    public int hashCode()
    {
        return (int) value;
    }
}
