/*
 * Holds one recommendation entry: its id, image, redirect target and the display rules that
 * RecommendationManager applies.
 */
package com.bralerix.recommend.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 *  recommendation configurations model
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class RecommendationConfig {

    @JsonField
    public int id;
    @JsonField
    public String imgUrl;
    @JsonField
    public int redirectType;
    @JsonField
    public String appIntent;
    @JsonField
    public String browserUrl;

    /**
     * Maximum shows per config id, negative meaning unlimited; both LoganSquare and Gson map it to
     * the JSON key clickableTime.
     */
    @JsonField(name = "clickableTime")
    @SerializedName("clickableTime")
    public int showTime;
    /**
     * Start and end of the display window in Unix seconds, both inclusive.
     */
    @JsonField
    public long beginTime;
    @JsonField
    public long endTime;

    /**
     * Minutes between routine config fetches.
     */
    @JsonField
    public int period;
    /**
     * The value 2 hides the entry once it has been clicked.
     */
    @JsonField
    public int showClick;

    @Override
    public String toString() {
        return "Recommendation{" +
                "id=" + id +
                ", imgUrl=" + imgUrl +
                ", redirectType=" + redirectType +
                ", appIntent=" + appIntent +
                ", browserUrl=" + browserUrl +
                ", clickableTime=" + showTime +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", period=" + period +
                ", showClick=" + showClick +
                '}';
    }

}
