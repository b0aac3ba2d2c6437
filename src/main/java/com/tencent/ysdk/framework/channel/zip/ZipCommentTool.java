/*
 * Reads the ZIP archive comment from a file's end-of-central-directory record. readComment returns
 * null for a null or empty path or a zero-length file. Otherwise it opens the file read-only and
 * always closes it after locateComment has run. locateComment scans backwards for the record
 * signature and returns the comment bytes, or null when the comment length is zero.
 */
package com.tencent.ysdk.framework.channel.zip;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipException;

public final class ZipCommentTool
{
    private static final ZipSignature EOCD_SIGNATURE = new ZipSignature(0x06054b50);
    
    public static byte[] readComment(final String apkpath) throws IOException
    {
        if(apkpath == null || apkpath.length() <= 0)
            return null;
        
        RandomAccessFile file = new RandomAccessFile(apkpath, "r");
        if(file.length() == 0)
        {
            file.close();
            System.out.println("ERROR:[ZipEocdCommentTool]Your file length is zero!");
            return null;
        }
        
        try {
            return locateComment(file);
        } finally {
            file.close();
        }
    }
    
    private static byte[] locateComment(final RandomAccessFile file) throws IOException
    {
        // scan backwards from the minimal EOCD position for its signature
        long foundPos = file.length() - 22;
        // 22 bytes is the size of the record without a comment, so the signature cannot start
        // later than this position.
        file.seek(foundPos);
        
        byte[] eocdSig = EOCD_SIGNATURE.toBytes();
        int byte1;
        boolean found = false;
        while(true)
        {
            if(-1 == (byte1 = file.read()))
                break;
            if(byte1 == eocdSig[0] && file.read() == eocdSig[1] && file.read() == eocdSig[2] && file.read() == eocdSig[3])
            {
                found = true;
                break;
            }
            // The reads above moved the file pointer, so the scan re-seeks to one byte before the
            // last start position.
            file.seek(--foundPos);
        }
        
        if (!found)
            throw new ZipException("archive is not a ZIP archive");
        
        // The comment length field sits 20 bytes after the start of the signature.
        file.seek(foundPos + 16 + 4);
        byte[] b_len = new byte[2];
        file.readFully(b_len);
        int len = (new ZipShort(b_len)).getValue();

        if(len == 0)
            return null;
        
        byte[] cmt = new byte[len];
        // The comment bytes follow the length field directly, so no further seek is needed.
        file.read(cmt);
        
        return cmt;
    }
}
