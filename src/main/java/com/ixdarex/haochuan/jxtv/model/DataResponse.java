/*
 * Gson-mapped reply with code, message and a data object; ResponseData declares no fields, so
 * nothing inside data is kept.
 */
package com.ixdarex.haochuan.jxtv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DataResponse implements Serializable
{
    @SerializedName( value = "code" )
    public int code = 0;
    @SerializedName( value = "msg" )
    public String msg = "";
    @SerializedName( value = "data" )
    public ResponseData data = null;

    public class ResponseData
    {
    }
}
