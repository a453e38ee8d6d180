/*
 * Sends one upgrade event for a package through BaseRequest.fetch. getParams supplies level,
 * eventId and newVerCode, which fetch adds after the common parameters before the GET. execute
 * drops the answer and only logs success or failure, so callers learn nothing of the outcome.
 */
package com.vivo.upgrade.library.request;

import android.content.Context;

import com.vivo.upgrade.library.core.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server of an upgrade event of a package: 10 update found, 11 download started, 12
 * cancelled, 13 downloaded, 14 installed. Its outcome is only logged.
 */
public class ReportRequest extends BaseRequest {
    private final int level;
    private final int eventId;
    private final int versionCode;

    public ReportRequest(Context context, String packageName, RequestType type, int level, int eventId, int versionCode) {
        super(context, packageName, type);
        this.level = level;
        this.eventId = eventId;
        this.versionCode = versionCode;
    }

    @Override
    Map<String, String> getParams() {
        // Sent beside the common verCode, which is the installed version. For example, level 1,
        // event 13 and version 20 add level=1, eventId=13 and newVerCode=20 to the query, in
        // HashMap order.
        Map<String, String> params = new HashMap<>();
        params.put("level", Integer.toString(level));
        params.put("eventId", Integer.toString(eventId));
        params.put("newVerCode", Integer.toString(versionCode));
        return params;
    }

    @Override
    public void execute() {
        try {
            // The body is read and dropped; only a non-success status or a missing body raises the
            // IOException.
            fetch();
            Logger.debug("ReportRequest", "reported event", eventId, "for", packageName);
        } catch (IOException e) {
            Logger.error("ReportRequest", "report event " + eventId + " failed. " + e.getMessage());
        }
    }
}
