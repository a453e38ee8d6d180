package com.bralerix.ad.config;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * The ads offered for one placement; CustomAdLoader shows one of them at random.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class CustomAdConfig {
    @JsonField
    public List<CustomAdInfo> ads;
}
