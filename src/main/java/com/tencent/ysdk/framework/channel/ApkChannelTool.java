/*
 * Reads a channel identifier embedded in an APK file. readComment picks the byte source by signing
 * scheme: for V2-signed APKs it is the value under a fixed id in the APK signing block, otherwise
 * it is the ZIP archive comment. ChannelComment.decode then expects a protocol marker, a two-byte
 * length, that many bytes of UTF-8 properties text and optional trailing bytes. getChannel returns
 * the "channelId" property from the decoded text. Signing-block and protocol errors are logged and
 * leave the comment empty, so the caller gets null rather than an exception in those cases.
 */
package com.tencent.ysdk.framework.channel;

import com.tencent.ysdk.framework.channel.apk.ApkV2Reader;
import com.tencent.ysdk.framework.channel.apk.SigningBlockUtil;
import com.tencent.ysdk.framework.channel.zip.ZipCommentTool;
import com.tencent.ysdk.framework.channel.zip.ZipShort;
import com.tencent.ysdk.libware.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ProtocolException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Properties;

public final class ApkChannelTool
{
    public static String getChannel(String apkpath) throws IOException
    {
        ChannelComment comment = readComment(apkpath);
            
        Logger.debug("YSDK_CHANNEL", comment.toString());
        
        String channel = "";
        
        // readComment always returns an object, so channel becomes the property value, or null
        // when no channelId key was decoded.
        if(comment != null )
        {
            channel = comment.props.getProperty("channelId");
        }
        
        Logger.error("YSDK_CHANNEL", comment);
        
        return channel;
    }
    
    private static ChannelComment readComment(String apkpath) throws IOException
    {
        ChannelComment comment = new ChannelComment();
        
        byte[] data = null;
        if(ApkV2Reader.isV2Apk(apkpath))
        {
            Logger.debug("YSDK_CHANNEL", "ApkChannelTool is V2Apk");
            try
            {
                // A signing-block error is logged and swallowed, leaving data null so decoding is
                // skipped.
                data = ApkV2Reader.readSigningBlock(apkpath);
            }
            catch (SigningBlockUtil.SigningBlockException e)
            {
                Logger.debug("YSDK_CHANNEL", e.toString());
                e.printStackTrace();
            }
        }
        else 
        {
            Logger.debug("YSDK_CHANNEL", "ApkChannelTool is V1Apk");
            // Returns null for a zero-length comment, which then takes the "comment is null"
            // branch below.
            data = ZipCommentTool.readComment(apkpath);
        }
        
        if(data != null)
        {
            try
            {
                comment.decode(data);
            }
            catch (ProtocolException e)
            {
                e.printStackTrace();
            }
        }
        else 
        {
            Logger.debug("YSDK_CHANNEL", "comment is null");
        }
        
        return comment;
    }
    
    private static class ChannelComment
    {
        /**
         * The first bytes of the payload must equal this marker, otherwise decode returns with
         * props still empty.
         */
        private static final ZipShort protocol = new ZipShort(0x96FA);
        private Properties props = new Properties();
        private byte[] otherData;
        
        void decode(final byte[] data) throws IOException
        {
            if(null == data)
            {
                Logger.debug("YSDK_CHANNEL", " decode data is null ");
                return;
            }
            
            ByteBuffer buff = ByteBuffer.wrap(data);
            byte[] head = new byte[protocol.getBytes().length];
            
            buff.get(head);
            if( !protocol.equals( new ZipShort(head) ) )
            {
                Logger.error("YSDK_CHANNEL", "decode unknow protocol");
                return;
            }
            
            // At least one byte must follow the marker besides the two-byte length field, so a
            // payload of exactly marker plus two bytes is rejected.
            if ( (data.length - head.length) <= 2)
            {
                Logger.error("YSDK_CHANNEL", "decode data.length - headLength <= 2");
                return;
            }
            
            byte[] b_len = new byte[2];
            buff.get(b_len);
            int len = (new ZipShort(b_len)).getValue();
            
            // The declared length must fit in what is left; e.g. with a 2-byte marker and 10 bytes
            // of data, len 7 is rejected (only 6 left) and len 6 is accepted with no trailing
            // data.
            if ( (data.length - head.length - 2) < len )
            {
                Logger.error("YSDK_CHANNEL", "decode data.length - headLength - 2 <= len");
                return;
            }
            
            byte[] cmt = new byte[len];
            buff.get(cmt);
            props.load(new InputStreamReader(new ByteArrayInputStream(cmt), "UTF-8"));
            
            // Whatever follows the properties text is kept raw; e.g. 20 bytes of data, a 2-byte
            // marker and len 10 leave 6 bytes for otherData.
            int otherlen = data.length - head.length - len - 2;
            if (otherlen > 0)
            {
                otherData = new byte[otherlen];
                buff.get(otherData);
            }
        }

        @Override
        public String toString()
        {
            return "ZIPComment [p=" + props + ", otherData=" + Arrays.toString(otherData) + "]";
        }
    }
}
