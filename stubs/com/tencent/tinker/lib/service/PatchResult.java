/*
 * Stand-in for Tencent Tinker's com.tencent.tinker.lib.service.PatchResult (Tinker is not served):
 * the outcome of applying a patch, handed to the result service.
 */
package com.tencent.tinker.lib.service;

import java.io.Serializable;

public class PatchResult implements Serializable {
    public boolean isSuccess;
    public String rawPatchFilePath;
    public long costTime;

    @Override
    public String toString() {
        return "PatchResult{isSuccess=" + isSuccess + ", rawPatchFilePath=" + rawPatchFilePath
                + ", costTime=" + costTime + "}";
    }
}
