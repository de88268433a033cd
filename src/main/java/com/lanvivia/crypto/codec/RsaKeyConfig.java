/*
 * Holds string constants only, including a Base64 string labelled as an RSA public key in
 * PUBLIC_KEY and two empty placeholders.
 */
package com.lanvivia.crypto.codec;

/**
 * RSA密钥配置类，用于存储公钥。
 */
public final class RsaKeyConfig {
    
    public static final String PLACEHOLDER_ONE = "";
    public static final String PLACEHOLDER_TWO = "";
    
    /** 
     * RSA公钥
     */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDMgNOI+jfFa3JhlCdVu9Vqdn5KxnkDB+Im038sk7kiwnb0XoiMd8ws8vYfnDXKs3n5mYTSGQGZ9ffFaZR/G8Bd51OAnjMCj3tMWJLTiaE/OVMVyj9tlm40gB7q5e1XR1ZhA6wPdqEz4TBhaug7Hs5MCWLJRu53ZustOu4ImgamRwIDAQAB";
}
