/*
 * Carries one download's URL, target path, total size, completed amount, status and thread state
 * for the download code and its callers. Size, completed amount, status and thread state are
 * volatile, so a write on one thread is visible to reads on another.
 */
package com.bralerix.download;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载的信息
 */
public class LoadInfo {

    /**
     * 文件大小
     */
    private volatile int fileSize;

    /**
     * 完成进度
     */
    private volatile int completeSize;

    /**
     * 下载地址
     */
    private final String urlStr;

    /**
     * 文件存储位置
     */
    private final String savePath;

    /**
     * 下载状态
     */
    private volatile int status;

    /**
     * 存放临时文件的路径
     */
    private final String tempPath;

    /**
     * 线程状态
     */
    private volatile int threadState;

    /**
     * Tag
     */
    private Object tag;

    private List<String> fallbackUrls = new ArrayList<>();

    LoadInfo(int fileSize, int completeSize, String urlstr, String savePath, int status) {
        this.fileSize = fileSize;
        this.completeSize = completeSize;
        this.urlStr = urlstr;
        this.savePath = savePath;
        this.status = status;
        // The temporary file sits next to the target: a savePath of /data/a.apk gives
        // /data/a.apk.tmp.
        tempPath = this.savePath + ".tmp";
    }

    public int getFileSize() {
        return fileSize;
    }

    void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(int completeSize) {
        this.completeSize = completeSize;
    }

    public String getUrl() {
        return urlStr;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        // Float division then truncation: 1023 of 2048 gives 49.95, returned as 49. With fileSize
        // 0 the quotient is NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        return (int) (((float) getCompleteSize()) / (float) getFileSize() * 100);
    }

    void setThreadState(int threadState) {
        this.threadState = threadState;
    }

    public String getSavePath() {
        return savePath;
    }

    public int getStatus() {
        return status;
    }

    String getTempPath() {
        return tempPath;
    }

    public Object getTag() {
        return tag;
    }

    int getThreadState() {
        return threadState;
    }

    @Override
    public String toString() {
        return "LoadInfo [fileSize=" + fileSize + ", complete=" + completeSize
                + ", urlStr=" + urlStr + ", savePath=" + savePath + ", status="
                + status + ", tempPath=" + tempPath + "]";
    }
}
