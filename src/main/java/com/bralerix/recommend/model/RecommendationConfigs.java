/*
 * Wraps the server's version string v and the operateInfo list, whose first entry
 * RecommendationManager uses as the current config.
 */
package com.bralerix.recommend.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class RecommendationConfigs {

    @JsonField
    public String v;
    @JsonField
    public List<RecommendationConfig> operateInfo;

    @Override
    public String toString() {
        return "RecommendationConfigs{" +
                "v=" + v +
                ", operateInfo=" + operateInfo +
                '}';
    }

}
