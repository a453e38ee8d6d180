/*
 * Installs an APK by running the pm command in a child process and returns its exit code together
 * with the text written to stdout and stderr. On Android N and later the command names this app as
 * installer with -i and, when the user id can be read through a hidden Context method, targets
 * that user with --user; earlier versions run a plain replace install.
 */
package com.vivo.upgrade.library.util;

import android.content.Context;
import android.os.Build;

import com.vivo.upgrade.library.core.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * 通过pm指令安装
 *
 */

public final class PmInstaller {

    /**
     * resultCode stays -1 if the process can't be started or waitFor is interrupted; the message
     * strings then hold whatever was read before the failure, usually nothing.
     */
    public static CommandResult installWithPm(Context context, String filePath) {
        ProcessBuilder processBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int userId = getUserId(context);
            Logger.info("getUserId for context:", userId);
            String[] command = null;
            if (userId >= 0) {
                // For example, user 0 and app "com.a" give: pm install --user 0 -r -i com.a
                // /path/app.apk; -r replaces an existing install.
                command = new String[]{"pm", "install", "--user", String.valueOf(userId), "-r", "-i", context.getPackageName(), filePath};
            } else {
                command = new String[]{"pm", "install", "-r", "-i", context.getPackageName(), filePath};
            }
            processBuilder = new ProcessBuilder(command);
            Logger.info(Arrays.toString(command));
        } else {
            String[] command = new String[]{"pm", "install", "-r", filePath};
            processBuilder = new ProcessBuilder(command);
            Logger.info(Arrays.toString(command));
        }
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = new StringBuilder();
        StringBuilder errorMsg = new StringBuilder();
        Process process = null;
        int result = -1;
        try {
            // 执行命令
            process = processBuilder.start();
            // 获取返回结果
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            // Output is read only after the process has exited; each stream's lines are appended
            // without separators, so multi-line messages run together.
            result = process.waitFor();
            // 读取操作的结果
            {
                String str = successResult.readLine();
                while (str != null) {
                    successMsg.append(str);
                    str = successResult.readLine();
                }
            }
            {
                String str = errorResult.readLine();
                while (str != null) {
                    errorMsg.append(str);
                    str = errorResult.readLine();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (successResult != null) {
                    successResult.close();
                }
            } catch (IOException e) {
            }
            try {
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {
            }
            // destroy runs after both readers are closed, on the failure paths as well, so the
            // child process is asked to end whatever happened.
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(result, successMsg.toString(), errorMsg.toString());
    }

    /**
     * Context.getUserId isn't public API, so it is reached by reflection; any failure, such as the
     * method being absent, is logged and yields -1, which drops the --user option.
     */
    private static int getUserId(Context context) {
        try {
            Method getUserId = null;
            getUserId = Context.class.getDeclaredMethod("getUserId");
            return (int) getUserId.invoke(context);
        } catch (Exception e) {
            Logger.error("getUserId for context failed.");
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Plain holder of the pm outcome; toString puts all three fields on one line for logging.
     */
    public static final class CommandResult {
        public int resultCode;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int resultCode, String successMsg, String errorMsg) {
            this.resultCode = resultCode;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }

        @Override
        public final String toString() {
            StringBuilder tmpStr = new StringBuilder();
            tmpStr.append("result = ").append(resultCode).append(" successMsg = ").append(successMsg)
                    .append(" errorMsg = ").append(errorMsg);
            return tmpStr.toString();
        }
    }
}
