/*
 * Computes MD5 digests of files and byte arrays as lowercase hex strings, and folds an MD5 hex
 * string into a value within the unsigned 32-bit range. fileMd5ForPath and fileMd5 stream a file
 * through the digest in 8 KB blocks, bytesMd5 hashes an array in one update, and both paths finish
 * in toHexString.
 */
package com.vivo.upgrade.library.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5计算接口
 *
 */

public final class Md5Util {
    /**
     * Returns null for a null, missing or non-regular file, or when MD5 is unavailable; a read
     * error partway through is rethrown as a RuntimeException instead.
     */
    public static String fileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        byte[] buffer = new byte[8192];
        int len;
        String md5 = null;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e2) {
            return null;
        }
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e1) {
            try {
                in.close();
            } catch (IOException e) {
            }
            return null;
        }
        try {
            // Stops on the first read that returns 0 or less; for a FileInputStream with a
            // nonempty buffer that only happens at end of file.
            while ((len = in.read(buffer)) > 0) {
                //该对象通过使用 update（）方法处理数据
                digester.update(buffer, 0, len);
            }
            //对于给定数量的更新数据，digest 方法只能被调用一次。在调用 digest 之后，MessageDigest 对象被重新设置成其初始状态。
            md5 = toHexString(digester.digest());
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return md5;
    }

    /**
     * 计算指定文件的md5值。
     * @param filePath 文件路径。
     * @return 正常内容返回32位的MD5值，异常则返回null。
     */
    public static String fileMd5ForPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        return fileMd5(file);
    }

    /**
     * A null array throws a NullPointerException at content.length; an empty array gives the
     * digest of no input.
     */
    public static String bytesMd5(byte[] content) {
        String md5 = null;
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e1) {
            return null;
        }

        digester.update(content, 0, content.length);

        md5 = toHexString(digester.digest());

        return md5;
    }

    /**
     * 把一个MD5值映射到一个long值空间。
     *
     * @param strFilesMD5 一个有效的MD5字符串。
     * @return  理论上返回一个非负整数。
     */
    public static long hashToLong(String strFilesMD5) {
        // Null or strings shorter than 24 characters return System.nanoTime(), so the result is
        // not reproducible for them.
        if (!TextUtils.isEmpty(strFilesMD5) && strFilesMD5.length() >= 24) {
            // 取第8-23位，前后两段各8位分别转换后相加
            String part1 = strFilesMD5.substring(8, 24);
            long rs1 = 0L;
            long rs2 = 0L;
            long hash = 0L;
            for (int i = 0; i < 8; i++) {
                // 16进制转换成10进制，乘以16^i ( 16的i次方)
                rs1 = rs1 << 4L;
                rs1 += Integer.parseInt(part1.substring(i, i + 1), 16);
            }
            for (int j = 8; j < part1.length(); j++) {
                // 16进制转换成10进制，乘以16^i ( 16的i次方)
                rs2 = rs2 << 4L;
                rs2 += Integer.parseInt(part1.substring(j, j + 1), 16);
            }
            hash = rs1 + rs2;
            // 超过32位亦即负数为了得到非负数，需要安码计算无符号的int范围
            hash = hash & 0x00000000ffffffffL;
            return hash;
        } else {
            return System.nanoTime();
        }
    }

    private static String toHexString(byte[] data) {
        int l = data.length;
        final char chars[] = new char[l << 1];
        char DIGITS[] = new char[]{
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
                'b', 'c', 'd', 'e', 'f'
        };
        for (int i = 0, j = 0; i < l; i++) {
            // Each byte yields two characters, high nibble first; masking with 0xF0 before the
            // unsigned shift keeps negative bytes in range, so byte -1 gives "ff".
            chars[j++] = DIGITS[(0xF0 & data[i]) >>> 4];
            chars[j++] = DIGITS[0x0F & data[i]];
        }
        return new String(chars);
    }
}
