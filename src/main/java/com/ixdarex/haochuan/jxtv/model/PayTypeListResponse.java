/*
 * Gson-mapped reply with sequenceId, message and a data list of pay type entries, each pairing a
 * payTypeCode with a payType text. The list starts empty, so a reply without a data key yields no
 * entries instead of null.
 */
package com.ixdarex.haochuan.jxtv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayTypeListResponse implements Serializable
{
    @SerializedName( value = "sequenceId" )
    public String sequenceId = "";
    @SerializedName( value = "message" )
    public String message = "";
    @SerializedName( value = "data" )
    public List< PayTypeEntry > data = new ArrayList< PayTypeEntry >();

    public class PayTypeEntry
    {
        @SerializedName( value = "payTypeCode" )
        public String payTypeCode;
        @SerializedName( value = "payType" )
        public String payType;
    }
}
