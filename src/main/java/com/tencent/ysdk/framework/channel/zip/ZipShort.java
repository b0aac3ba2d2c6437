/*
 * Holds a 16-bit unsigned ZIP field and converts it to and from its two little-endian bytes;
 * equality and hash go by the value alone.
 */
package com.tencent.ysdk.framework.channel.zip;

/**
 * A two-byte little-endian ZIP value, kept as an unsigned int.
 */
public final class ZipShort
{
    private final int value;

    public ZipShort(final int value)
    {
        // Keeps the low 16 bits: 0x12345 becomes 0x2345, which getBytes writes as {0x45, 0x23}.
        this.value = value & 0xFFFF;
    }

    /**
     * Reads bytes[0] (low) and bytes[1] (high).
     */
    public ZipShort(final byte[] bytes)
    {
        // Masking undoes byte sign extension: {(byte) 0xFF, 0x01} gives 0x01FF = 511.
        this.value = (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8);
    }

    public byte[] getBytes()
    {
        return new byte[] {(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }

    public int getValue()
    {
        return value;
    }

    @Override
    public boolean equals(final Object object)
    {
        if (object instanceof ZipShort)
        {
            return value == ((ZipShort) object).getValue();
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return value;
    }
}
