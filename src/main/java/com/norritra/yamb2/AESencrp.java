/*
 * Encrypts and decrypts whole byte arrays with AES under one fixed 16-byte key built into the
 * class. Both directions go through run, so decrypt(encrypt(x)) gives back x.
 */
package com.norritra.yamb2;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The save format's encryption: AES over the whole save with the app's own key.
 */
public class AESencrp {
    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
    private static final byte[] KEY = {
            0x5F, 0x74, 0x5C, 0x7E, 0x62, 0x7E, 0x03, 0x38,
            0x55, 0x6B, 0x28, 0x0B, 0x74, 0x24, 0x69, 0x2C};

    public static byte[] encrypt(byte[] data) throws Exception {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] decrypt(byte[] data) throws Exception {
        return run(Cipher.DECRYPT_MODE, data);
    }

    /**
     * A new Cipher is made on each call, so calls share no state. On decrypt, doFinal throws when
     * the data is not whole 16-byte blocks or its padding does not check out.
     */
    private static byte[] run(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher.doFinal(data);
    }
}
