/*
 * Tests ModelDigestUtils, which computes an MD5 fingerprint of model bytes and compares digests.
 * The bundled Hindi model is hashed whole, while larger input is hashed from a 4096-byte sample,
 * so only bytes inside the sampled ranges change the digest.
 */
package com.android.inputmethod.core.modelutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;

public class ModelDigestUtilsTest {

    @Test
    public void bundledModelFileHasItsMd5AndAChangedCopyDoesNotMatch() throws Exception {
        byte[] model = Files.readAllBytes(Paths.get("src/main/assets/tflite_models/modelFile_hi"));
        byte[] digest = ModelDigestUtils.md5Digest(model);
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(model), digest);
        assertTrue(ModelDigestUtils.bytesEqual(digest, ModelDigestUtils.md5Digest(model.clone())));
        byte[] changed = model.clone();
        changed[0]++;
        assertFalse(ModelDigestUtils.bytesEqual(digest, ModelDigestUtils.md5Digest(changed)));
    }

    @Test
    public void largeFilesAreSampledAndOnlyEqualDigestsMatch() throws Exception {
        byte[] big = new byte[10000];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) (i * 31);
        }
        // For 10000 bytes the sample is bytes 0-1023, 2048 bytes from 3976 (5000 - 1024, around
        // the middle) and the last 1024 from 8976 (10000 - 1024).
        byte[] sample = new byte[4096];
        System.arraycopy(big, 0, sample, 0, 1024);
        System.arraycopy(big, 3976, sample, 1024, 2048);
        System.arraycopy(big, 8976, sample, 3072, 1024);
        byte[] digest = ModelDigestUtils.md5Digest(big);
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(sample), digest);
        // Byte 1500 lies in the gap between 1024 and 3976, so its change keeps the digest; 5000 is
        // in the middle range and 9999 in the last, so their changes alter it.
        for (int at : new int[]{1500, 5000, 9999}) {
            byte[] changed = big.clone();
            changed[at]++;
            assertEquals("byte " + at, at != 1500,
                    !ModelDigestUtils.bytesEqual(digest, ModelDigestUtils.md5Digest(changed)));
        }

        // Empty input gives an empty array, not the MD5 of no bytes.
        assertEquals(0, ModelDigestUtils.md5Digest(new byte[0]).length);
        // bytesEqual is false for arrays of different lengths and for null against an array, and
        // true only when both sides are null or hold the same bytes.
        assertFalse(ModelDigestUtils.bytesEqual(new byte[]{1, 2}, new byte[]{1, 2, 3}));
        assertFalse(ModelDigestUtils.bytesEqual(null, new byte[0]));
        assertFalse(ModelDigestUtils.bytesEqual(digest, Arrays.copyOf(digest, 8)));
        assertTrue(ModelDigestUtils.bytesEqual(null, null));
    }
}
