package com.zenvidor.hongyan.android.function.message.rsa;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of request parameters and match-channel (MQTT) messages with the server's public
 * key. Data longer than one RSA block is encrypted block by block (PKCS#1 v1.5 padding) and the
 * cipher blocks are joined.
 */
public class RsaCipher {
    /**
     * X.509 public key, Base64. The stand-in server holds the matching private key.
     */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2yblnKqfxa/mG7zk1XSdz5s4FRskbEaoNyryBOMi4EckrvnEE3yfKeWVy0B06HQDmcufOBlpXqqnZb55HMLEJSkNuK3f117W8SvPx1FbFFavsW+mxK7Hon9fSx+iJVumvc1th1+5uipJbsFHXZ1XIJfMbIMCnWBc6dVkGVaF63QIDAQAB";

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * PKCS#1 v1.5 padding takes 11 bytes of each block.
     */
    private static final int PADDING_BYTES = 11;

    public static PublicKey loadPublicKey(String base64Key) throws Exception {
        byte[] encoded = Base64.decode(base64Key, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    /**
     * Null when there is no key or the platform refuses the cipher.
     */
    public static byte[] encrypt(byte[] data, PublicKey publicKey) {
        if (data == null || publicKey == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            int blockSize = ((RSAPublicKey) publicKey).getModulus().bitLength() / 8 - PADDING_BYTES;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += blockSize) {
                out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
