/*
 * Decrypts a stream in one of two ways: by flipping every bit of each byte, or by DES in CBC mode
 * with PKCS5 padding, using a fixed IV and a key built from a string. Both read the input in
 * chunks and write each processed chunk to the output.
 */
package com.cydelor.challenge.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

    private static String type   = "DES";
    private static byte[] iv = {(byte)0x01,(byte)0x02,(byte)0x03,(byte)0x04,(byte)0x05,(byte)0x06,(byte)0x07,(byte)0x08};

    public  void decrypt(InputStream in, OutputStream out) throws IOException {
        crypt(in, out);
    }

    // Inverts every bit of each byte read.
    private static void crypt(InputStream in, OutputStream out) throws IOException{
        byte[] buffer = new byte[1024];
        while (true) {
            int readCount = in.read(buffer);
            if (readCount == -1) {
                break;
            }

            for (int i = 0; i < readCount; i++){
                // A byte sign-extends to int, so (byte)0xF0 becomes -16; XOR with -1 gives 15, and
                // the cast keeps the low 8 bits, 0x0F.
                int dex = buffer[i];
                int fex = dex^(-1);
                buffer [i] = (byte)fex;
            }
            out.write(buffer, 0, readCount);
        }
    }

    /**
     * The cipher is set up with the key and IV before the shared chunk loop runs.
     */
    public  void decrypt(InputStream in, OutputStream out, String key) throws GeneralSecurityException, IOException {

        Key sk = getKey(key);
        Cipher cipher = Cipher.getInstance(type + "/CBC/PKCS5Padding");
        IvParameterSpec dps = new IvParameterSpec(iv);

        cipher.init(Cipher.DECRYPT_MODE, sk, dps);
        crypt(in, out, cipher);
    }

    private static void crypt(InputStream in, OutputStream out, Cipher cipher) throws IOException, GeneralSecurityException {
        int blockSize = cipher.getBlockSize();
        // The output buffer is sized for one full chunk of 1000 blocks, so every update call fits
        // into it.
        int outputSize = cipher.getOutputSize(blockSize * 1000);
        byte[] inBytes = new byte[blockSize * 1000];
        byte[] outBytes = new byte[outputSize];

        int num = 0;
        boolean more = true;

        while (more) {
            num = in.read(inBytes);

            // Only a read that fills the whole buffer goes through update. Any shorter read ends
            // the loop and is left for doFinal.
            if (num == inBytes.length) {
                int outLength = cipher.update(inBytes, 0, inBytes.length, outBytes);
                out.write(outBytes, 0, outLength);
            } else {
                more = false;
            }
        }

        // With an 8-byte block, 16000 input bytes give two full reads and then -1, so doFinal() is
        // called with no input. Three leftover bytes would instead go into doFinal(inBytes, 0, 3).
        byte[] fixBytes = num > 0 ? cipher.doFinal(inBytes, 0, num) : cipher.doFinal();
        out.write(fixBytes);
    }

    private static Key getKey(String key) throws GeneralSecurityException {
        // The key bytes come from the platform's default charset.
        SecretKeySpec spec = new SecretKeySpec(key.getBytes(), type);
        return spec;
    }


}
