/*
 * Generates 1024-bit RSA key pairs, exports their keys as Base64 text, and signs or checks strings
 * with MD5withRSA. getPrivateKey and getPublicKey Base64-encode the standard encodings of the keys
 * that generateKeys stores. sign and verify decode those strings back into PKCS#8 and X.509 key
 * specs. sign returns null and verify returns false when any step throws.
 */
package com.lanvivia.login.utils;

import com.lanvivia.crypto.codec.Base64;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

public class RSAUtils {

    /** 
     * 加密算法RSA 
     */
    public static final String KEY_ALGORITHM = "RSA";

    /** 
     * 签名算法
     */
    public static final String SIGNATURE_ALGORITHM = "MD5withRSA";

    /** 
     * 生成密钥对 
     */
    public static Map generateKeys() throws NoSuchAlgorithmException {
        KeyPairGenerator kpGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        kpGen.initialize(1024);
        KeyPair kpair = kpGen.generateKeyPair();

        /** 得到公钥 */
        RSAPublicKey pubkey = (RSAPublicKey) kpair.getPublic();

        /** 得到私钥 */
        RSAPrivateKey prikey = (RSAPrivateKey) kpair.getPrivate();

        // The keys are stored under fixed names that getPrivateKey and getPublicKey read back, so
        // renaming an entry here breaks those lookups.
        Map<String, Key> keyMap = new HashMap<String, Key>(2);
        keyMap.put("RSAPublicKey", pubkey);
        keyMap.put("RSAPrivateKey", prikey);
        return keyMap;
    }

    /** 
     * 验证签名
     * @param data 待验证数据 
     * @param sign 签名 
     * @param key 公钥 
     * @param charsetName 数据编码
     * @return boolean 验证成功为 true 
     */
    public static boolean verify(String data,String sign,String key,String charsetName){
        try {
            /* 初始化公钥 */
            /* 通过给定的编码密钥，创建一个 X509EncodedKeySpec 对象 */
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            // The key string must be Base64 of an X.509 SubjectPublicKeyInfo encoding, which is
            // the form getPublicKey produces.
            byte[] encodedKey = Base64.decode(key);
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            /* 签名验证 */
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initVerify(publicKey);
            // The charset must match the one used when signing, because different bytes make the
            // check fail.
            signature.update(data.getBytes(charsetName));
            // A mismatched signature returns false here, and exceptions such as an unknown charset
            // are caught below, which also give false.
            return signature.verify(Base64.decode(sign));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /** 
     * 签名 
     * @param data 待签名的数据 
     * @param privateKeyBase64 私钥 
     * @param charsetName 数据编码
     * @return Base64 编码的数字签名 
     */
    public static String sign(String data, String privateKeyBase64, String charsetName)
        {
            try {
                /* 初始化私钥 */
                /* 通过给定的编码密钥，创建一个 PKCS8EncodedKeySpec 对象 */
                PKCS8EncodedKeySpec pkcs8 = new PKCS8EncodedKeySpec(Base64.decode(privateKeyBase64));

                KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
                PrivateKey priKey = keyFactory.generatePrivate(pkcs8);

                /* 签名 */
                Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
                signature.initSign(priKey);
                signature.update(data.getBytes(charsetName));
                // The raw signature bytes are Base64-encoded, so the result can be passed straight
                // to verify as its sign argument.
                return Base64.encode(signature.sign());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    /**
     * 从密钥对中取出 Base64 编码的私钥
     */
    public static String getPrivateKey(Map keyMap) {
        // The map must come from generateKeys: if this entry is missing, key is null and
        // getEncoded throws.
        Key key = (Key) keyMap.get("RSAPrivateKey");
        return Base64.encode(key.getEncoded());
    }

    public static String getPublicKey(Map keyMap) {
        Key key = (Key) keyMap.get("RSAPublicKey");
        return Base64.encode(key.getEncoded());
    }

}
