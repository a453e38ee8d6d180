/*
 * Computes the MD5 hex of the first signing certificate on an APK's AndroidManifest.xml entry.
 * getCertMd5 opens the archive as a JarFile and hands the manifest entry to readCertificates,
 * which reads the entry to its end so the jar verifier can attach certificates. Any failure along
 * the way yields null.
 */
package com.vivo.upgrade.library.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 获取APK证书的Md5信息的简单实用类
 */

public final class ApkCertUtil {

    /**
     * 获取指定Apk文件的证书的MD5值。
     *
     * @param apkFile 指定的Apk文件。
     * @return 该ApK对应的证书Md5。解析失败则返回null。
     */
    public static String getCertMd5(File apkFile) {
        String certMd5 = null;
        // A missing file skips all work and returns null; exceptions from opening the archive or
        // encoding the certificate are also turned into null.
        if (apkFile.exists()) {
            JarFile jarFile = null;
            try {
                jarFile = new JarFile(apkFile);
                Certificate[] certificates = readCertificates(jarFile, jarFile.getJarEntry("AndroidManifest.xml"), new byte[8192]);
                if (certificates != null && certificates.length > 0) {
                    // Only the first certificate is hashed; its encoded bytes go through
                    // Md5Util.bytesMd5, giving 32 lowercase hex characters.
                    certMd5 = Md5Util.bytesMd5(certificates[0].getEncoded());
                }
            } catch (Exception e) {
                // 解析失败时返回null
            } finally {
                if (jarFile != null) {
                    try {
                        jarFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return certMd5;
    }

    /**
     * Returns null when the entry is absent, when reading throws an IOException, or when the entry
     * carries no certificates, which getCertificates reports as null.
     */
    private static Certificate[] readCertificates(JarFile jarFile, JarEntry je, byte[] readBuffer) {
        InputStream is = null;
        Certificate[] verifyCert = null;
        if (je != null) {
            try {
                is = jarFile.getInputStream(je);

                // 必须读完条目内容，才能取得其证书
                while (true) {
                    // The bytes read are discarded; the buffer only drives the stream to its end
                    // so that getCertificates has something to return.
                    int n = is.read(readBuffer, 0, readBuffer.length);
                    if (n == -1) {
                        break;
                    }
                }

                if (je != null) {
                    verifyCert = je.getCertificates();
                }
            } catch (IOException e) {
                verifyCert = null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return verifyCert;
    }

}
