/*
 * Gson-mapped reply with code and message plus a data object holding one integer status; data
 * stays null when the reply omits it.
 */
package com.ixdarex.haochuan.jxtv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatusDataResponse implements Serializable
{
    @SerializedName( value = "code" )
    public int code = 0;
    @SerializedName( value = "msg" )
    public String msg = "";
    @SerializedName( value = "data" )
    public StatusInfo data;

    public class StatusInfo
    {
        @SerializedName( value = "status" )
        public int status;
    }
}
