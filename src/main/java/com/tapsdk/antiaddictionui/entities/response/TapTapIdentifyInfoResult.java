/*
 * Gson-mapped compliance response holding name, ID card and code strings.
 */
package com.tapsdk.antiaddictionui.entities.response;

import com.tds.gson.annotations.SerializedName;

public class TapTapIdentifyInfoResult {

    @SerializedName("name")
    public String name;

    @SerializedName("idcard")
    public String idCard;

    @SerializedName("code")
    public String code;
}
