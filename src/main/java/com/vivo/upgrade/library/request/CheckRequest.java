package com.vivo.upgrade.library.request;

import android.content.Context;

import com.vivo.upgrade.library.core.log.Logger;
import com.vivo.upgrade.library.parser.UpgradeInfoParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for a newer version of a package. The parsed answer goes to onCheckSuccess
 * (whatever the server's code); no answer gives onCheckFailed(CODE_REQUEST_FAILED).
 */
public class CheckRequest extends BaseRequest {
    public static final int CODE_REQUEST_FAILED = 8;

    private final CheckCallback callback;

    public CheckRequest(Context context, String packageName, RequestType type, CheckCallback callback) {
        super(context, packageName, type);
        this.callback = callback;
    }

    @Override
    Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public void execute() {
        String answer;
        try {
            answer = fetch();
        } catch (IOException e) {
            Logger.error("CheckRequest", "check " + packageName + " failed. " + e.getMessage());
            callback.onCheckFailed(CODE_REQUEST_FAILED);
            return;
        }
        callback.onCheckSuccess(new UpgradeInfoParser().parse(answer));
    }
}
