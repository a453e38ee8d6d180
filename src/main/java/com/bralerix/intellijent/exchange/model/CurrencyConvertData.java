package com.bralerix.intellijent.exchange.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The rate of one currency: 1 from is val to.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class CurrencyConvertData {
    @JsonField
    public String from;
    @JsonField
    public String to;
    @JsonField
    public double val;
}
