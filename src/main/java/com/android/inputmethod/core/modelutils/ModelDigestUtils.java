package com.android.inputmethod.core.modelutils;

import android.util.Log;

import java.security.MessageDigest;

public class ModelDigestUtils {
    /**
     * Null or empty input gives an empty array, and a failure gives null. Inputs over 4096 bytes
     * are sampled, so only the sampled 4096 bytes affect the digest.
     */
    public static byte[] md5Digest(byte[] bytes){
        if(null == bytes || bytes.length == 0){
            return new byte[]{};
        }
        try{
            MessageDigest digest = MessageDigest.getInstance("MD5");
            if(bytes.length <= 4096){
                return digest.digest(bytes);
            }else{
                // Large inputs are sampled: 1 KB head, 2 KB middle, 1 KB tail
                byte[] buf = new byte[4096];
                System.arraycopy(bytes, 0, buf, 0, 1024);
                // The middle 2 KB is centred: for 10000 bytes it starts at 1024 + (10000 - 4096) /
                // 2 = 3976.
                System.arraycopy(bytes, 1024 + (bytes.length - 4096) / 2, buf, 1024, 2048);
                System.arraycopy(bytes, bytes.length - 1024, buf, buf.length - 1024, 1024);
                return digest.digest(buf);
            }
        }catch(Exception e){
            Log.e("RNNModelUtils", "getMD5ByteArray", e);
        }
        return null;
    }

    public static boolean bytesEqual(byte[] x, byte[] y){
        // A failed digest (null) equals only another failed one.
        if(null == x || null == y){
            return x == y;
        }
        if(x.length != y.length){
            return false;
        }

        int minLen = Math.min(x.length, y.length);
        for(int i = 0; i < minLen; i++){
            if(x[i] != y[i]){
                return false;
            }
        }
        return true;
    }
}
