/*
 * Hashing, hex and AES helpers. The MD5 methods feed bytes to MessageDigest and format the digest
 * as lowercase hex through returnHexString, returning "" instead of throwing. encryptToHex and
 * decryptFromHex pair aesEncrypt and aesDecrypt with toHexUpper and fromHex under one key fixed in
 * the code, so each reverses the other.
 */
package com.bralerix.helper2;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    public static String fileMd5(File file) {
        if (file != null) {
            MessageDigest messageDigest;
            FileInputStream fileInputStream = null;
            try {
                messageDigest = MessageDigest.getInstance("MD5");
                fileInputStream = new FileInputStream(file);
                // Reading 1 KB at a time keeps memory fixed for any file size, and only the bytes
                // actually read are hashed.
                byte[] buffer = new byte[1024];
                int read;
                while((read = fileInputStream.read(buffer)) != -1) {
                    messageDigest.update(buffer, 0, read);
                }

                String hex = returnHexString(messageDigest.digest());
                return hex;
            } catch (Exception e) {
                // Any failure, such as a missing file, falls through to the empty-string return.
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly((Closeable) fileInputStream);
            }
        }

        return "";
    }

    public static String md5(String data) {
        // Null and empty input return "" without hashing, and getBytes uses the platform default
        // charset.
        if (data != null && !data.isEmpty()) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(data.getBytes());
                return returnHexString(messageDigest.digest());
            } catch (NoSuchAlgorithmException e) {
            }
        }

        return "";
    }

    public static String md5(byte[] data) {
        if (data != null && data.length != 0) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(data);
                return returnHexString(messageDigest.digest());
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
            }
        }

        return "";
    }

    public static byte[] aesEncrypt(byte[] message, String key) throws Exception {
        // The bare "AES" transformation uses the provider's default mode and padding, and init
        // throws unless the key's byte length is 16, 24 or 32; mode 1 is Cipher.ENCRYPT_MODE.
        Cipher cipher = Cipher.getInstance("AES");
        SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "AES");
        cipher.init(1, spec);
        return cipher.doFinal(message);
    }

    /**
     * Files of 4 KB or more are hashed from their first and last 1 KB only.
     */
    public static String sampledFileMd5(File file) {
        if (file == null) {
            return "";
        } else if (file.length() >= 4096L) {
            RandomAccessFile randomAccessFile = null;

            String result;
            try {
                randomAccessFile = new RandomAccessFile(file, "r");
                byte[] bytes = new byte[2048];
                randomAccessFile.seek(0L);
                randomAccessFile.read(bytes, 0, 1024);
                randomAccessFile.seek(randomAccessFile.length() - 1024L);
                randomAccessFile.read(bytes, 1024, 1024);
                result = md5(bytes);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(randomAccessFile);
            }

            return "";
        } else {
            return fileMd5(file);
        }
    }

    public static String decryptFromHex(String hexText) {
        try {
            // Hex of either case is accepted, and an odd length or a non-hex pair throws and
            // becomes "". The decrypted bytes are decoded with the platform default charset.
            byte[] encrypted = fromHex(hexText.getBytes());
            byte[] decrypted = aesDecrypt(encrypted, "KEY_PLACEHOLDER0");
            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static byte[] aesDecrypt(byte[] message, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "AES");
        // Mode 2 is Cipher.DECRYPT_MODE.
        cipher.init(2, spec);
        return cipher.doFinal(message);
    }

    public static String encryptToHex(String plainText) {
        try {
            byte[] plain = plainText.getBytes();
            byte[] encrypted = aesEncrypt(plain, "KEY_PLACEHOLDER0");
            return toHexUpper(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static byte[] fromHex(byte[] data) {
        if (data.length % 2 != 0) {
            throw new IllegalArgumentException("长度不是偶数");
        } else {
            // Each character pair becomes one byte, e.g. "0AFF" gives 0x0A and 0xFF, which is
            // stored as -1.
            byte[] m = new byte[data.length / 2];

            for(int i = 0; i < data.length; i += 2) {
                String s = new String(data, i, 2);
                m[i / 2] = (byte)Integer.parseInt(s, 16);
            }

            return m;
        }
    }

    public static String toHexUpper(byte[] source) {
        String hex = "";
        for(int i = 0; i < source.length; ++i) {
            // The mask maps a negative byte into 0–255, e.g. -86 becomes "aa", and single digits
            // such as "5" are padded to "05".
            String digits = Integer.toHexString(255 & source[i]);
            if (digits.length() == 1) {
                hex = hex + "0" + digits;
            } else {
                hex = hex + digits;
            }
        }

        return hex.toUpperCase();
    }

    private static String returnHexString(byte[] b) {
        if (b != null && b.length != 0) {
            StringBuffer buffer = new StringBuffer();

            for(int i = 0; i < b.length; ++i) {
                // A leading zero keeps every byte at two characters, e.g. 0x0A gives "0a".
                if ((b[i] & 255) < 16) {
                    buffer.append("0");
                }

                buffer.append(Integer.toHexString(b[i] & 255));
            }

            return buffer.toString();
        } else {
            return "";
        }
    }
}
