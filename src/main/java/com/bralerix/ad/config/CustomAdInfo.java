package com.bralerix.ad.config;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One ad of the app's own ad server, or of the oem_ad_config remote config list. The JSON keys are
 * the field names: a title, b body, c call to action, d image URL, e icon URL. type 1 opens action
 * (a Play link or a package name) in Google Play, type 2 opens the action URL in a browser.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class CustomAdInfo {
    @JsonField
    public String a;
    @JsonField
    public String b;
    @JsonField
    public String c;
    @JsonField
    public String d;
    @JsonField
    public String e;
    @JsonField
    public int type;
    @JsonField
    public String action;
}
