// Part of the stand-in for the app's HTTP API server, which cannot be had here: the request and
// reply ciphers of the app's API protocol, written to the schemes that the app's cipher classes
// document (utils.crypto.codec.CryptoUtil, utils.cipher.ByteCipher, function.message.rsa.RsaCipher).
package standin.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

final class Params {
    /** Key text of the compressed request form ("r" = AES of the query string). */
    private static final String BYTE_CIPHER_KEY = "BYTE_CIPHER_KEY_PLACEHOLDER";
    /** Suffix of the reply key of requests that carry a short token "tk". */
    private static final String REPLY_KEY_SUFFIX = "KEY_SUFFIX_PLACEHOLDER";

    private Params() {
    }

    /** Replaces an enciphered "r" parameter by the parameters it carries. */
    static void decode(Call call) throws Exception {
        String r = call.params.get("r");
        if (r == null) {
            return;
        }
        String json = rsaDecrypt(r);
        if (json != null) {
            JSONObject object = new JSONObject(json);
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                call.params.put(key, object.optString(key));
            }
            return;
        }
        try {
            StandInServer.parseForm(aes(Cipher.DECRYPT_MODE, r, BYTE_CIPHER_KEY), call.params);
        } catch (Exception e) {
            throw new ApiError(2, "bad request cipher");
        }
    }

    /** Enciphers the reply text when the request carried a short token "tk". */
    static String encodeReply(Call call, String reply) throws Exception {
        String tk = call.get("tk");
        return tk == null ? reply : aes(Cipher.ENCRYPT_MODE, reply, tk + REPLY_KEY_SUFFIX);
    }

    /** AES/ECB/PKCS5Padding with MD5(key text) as the key; Base64 cipher text. */
    static String aes(int mode, String text, String keyText) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(keyText.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    /** The plain text of an RSA-enciphered parameter, or null when it is not one. */
    static String rsaDecrypt(String text) {
        if (RsaKey.PRIVATE_KEY.isEmpty()) {
            return null;
        }
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RsaKey.PRIVATE_KEY)));
            byte[] data = Base64.getDecoder().decode(text.trim());
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            int block = RsaKey.BLOCK;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            }
            String plain = out.toString(StandardCharsets.UTF_8);
            return plain.startsWith("{") ? plain : null;
        } catch (Exception e) {
            return null;
        }
    }
}
