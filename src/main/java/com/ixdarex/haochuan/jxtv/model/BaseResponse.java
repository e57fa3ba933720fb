/*
 * Gson-mapped reply holding a numeric code and a message, defaulting to 0 and empty.
 */
package com.ixdarex.haochuan.jxtv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResponse implements Serializable
{
    @SerializedName( value = "code" )
    public int code = 0;
    @SerializedName( value = "msg" )
    public String msg = "";
}
