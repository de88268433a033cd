/*
 * Produces a Base64 signature of a string's UTF-8 bytes using a private key given as Base64 PKCS#8
 * text. sign gets the key from getPrivateKeyFromBase64, which decodes it with this package's
 * Base64 and builds it with an RSA KeyFactory. sign then applies SHA1WithRSA. Any failure along
 * the way is printed and makes sign return null.
 */
package com.lanvivia.crypto.codec;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA签名工具类
 */
public final class RsaSigner {

    private static final String KEY_ALGORITHM = "RSA";
    /**
     * A JCA algorithm name; changing it changes the signatures a verifier must accept.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";
    private static final String CHARSET = "UTF-8";

    /**
     * 使用RSA私钥对数据进行签名
     * 
     * @param content 待签名的数据
     * @param privateKey RSA私钥（Base64编码）
     * @return 签名结果（Base64编码），失败返回null
     */
    private static String sign(String content, String privateKey) {
        try {
            PrivateKey priKey = getPrivateKeyFromBase64(privateKey);
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initSign(priKey);
            // The content is encoded as UTF-8, so the same text yields the same signature whatever
            // the platform default charset.
            signature.update(content.getBytes(CHARSET));
            byte[] signed = signature.sign();
            return Base64.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 从Base64编码的私钥字符串解析出RSA私钥
     * 
     * @param base64PrivateKey Base64编码的私钥字符串
     * @return RSA私钥对象
     * @throws Exception 解析失败抛出异常
     */
    private static PrivateKey getPrivateKeyFromBase64(String base64PrivateKey) throws Exception {
        // Malformed key text makes decode return null, and the key spec constructor then throws
        // NullPointerException, which sign catches and turns into null.
        byte[] encodedKey = Base64.decode(base64PrivateKey);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedKey);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        return keyFactory.generatePrivate(keySpec);
    }

    
}
