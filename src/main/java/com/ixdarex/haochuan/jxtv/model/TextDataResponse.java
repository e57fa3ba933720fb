/*
 * Gson-mapped reply with code and message in which data is a plain string, not an object.
 */
package com.ixdarex.haochuan.jxtv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TextDataResponse implements Serializable
{
    @SerializedName( value = "code" )
    public int code = 0;
    @SerializedName( value = "msg" )
    public String msg = "";
    @SerializedName( value = "data" )
    public String data = "";
}
