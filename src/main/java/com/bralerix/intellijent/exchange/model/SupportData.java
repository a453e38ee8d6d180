package com.bralerix.intellijent.exchange.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A currency that the rate server knows: its id ("USD") and its symbol ("$").
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class SupportData {
    @JsonField(name = "id")
    @SerializedName("id")
    public String mId;
    @JsonField(name = "symbol")
    @SerializedName("symbol")
    public String mSymbol;
}
