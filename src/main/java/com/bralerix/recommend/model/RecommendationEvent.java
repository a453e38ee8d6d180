package com.bralerix.recommend.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * How often one action happened to one config on one day: type 1 click, 2 show; date is yyyyMMdd;
 * input names the keyboard that sends it.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class RecommendationEvent {
    @JsonField
    public int id;
    @JsonField
    public int type;
    @JsonField
    public int times;
    @JsonField
    public String date;
    @JsonField
    public String input;
}
