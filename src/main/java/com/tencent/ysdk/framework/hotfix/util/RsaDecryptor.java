/*
 * Decodes a Base64 string, runs RSA with PKCS#1 padding over it using a public key read from the
 * ysdk_pubkey.pem asset, and returns the output as a string. decrypt is the entry point, and
 * decryptWithPublicKey opens the asset through the context returned by HotfixManager.
 * loadPublicKey turns the PEM text into a key by way of readPemBody and parsePublicKey, and the
 * cipher then runs in decrypt mode. Key loading and cipher failures are printed and lead to an
 * empty result.
 */
package com.tencent.ysdk.framework.hotfix.util;

import android.util.Base64;

import com.tencent.ysdk.framework.hotfix.impl.HotfixManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaDecryptor {

    public static String decrypt(String msg) {
        String result = "";
        // Null or empty input skips decoding and returns the empty string.
        if (msg != null && !msg.equals("")) {
            byte[] base64EncodedBytes = Base64.decode(msg, Base64.DEFAULT);
            byte[] decrypted = decryptWithPublicKey(base64EncodedBytes);
            if (null != decrypted) {
                // The bytes are turned into text with the platform default charset.
                result = new String(decrypted);
            }
        }
        return result;
    }

    private static byte[] decryptWithPublicKey(byte[] byteArray) {
        byte[] result = null;
        try {
            // The key file is reread and parsed on every call, and nothing is cached between
            // calls.
            InputStream in = HotfixManager.getInstance().getContext().getResources().getAssets().open("ysdk_pubkey.pem");
            PublicKey publicKey = loadPublicKey(in);
            in.close();

            if (null == publicKey) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);

            // doFinal handles a single RSA block, so the decoded input must fit within one block
            // of the key's modulus size.
            result = cipher.doFinal(byteArray);

        } catch (Exception e) {
           e.printStackTrace();
        }

        return result;
    }

    private static PublicKey parsePublicKey(String publicKeyStr) {
        try {
            // The joined PEM body is the Base64 form of an X.509 SubjectPublicKeyInfo structure,
            // which is the format X509EncodedKeySpec expects.
            byte[] pubKey = Base64.decode(publicKeyStr, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKey);
            return keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static PublicKey loadPublicKey(InputStream publicKeyStream) {
        try {
            String publicKeyStr = readPemBody(publicKeyStream);
            return parsePublicKey(publicKeyStr);
        }catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }

    }

    //读取 PEM 内容，跳过以 '-' 开头的头尾行
    private static String readPemBody(InputStream inputStream) {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                // Blank lines are skipped as well, so only the Base64 body lines remain.
                if (line.isEmpty() || line.charAt(0) == '-') {
                    continue;
                } else {
                    sb.append(line);
                    sb.append('\r');
                }
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A read error returns an empty string instead of throwing.
        return "";
    }
}
