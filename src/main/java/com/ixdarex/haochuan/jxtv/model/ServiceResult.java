/*
 * Gson-mapped reply in which every field is a string: sequenceId, reserve, result, message,
 * detailMessage and even data, each starting as an empty string.
 */
package com.ixdarex.haochuan.jxtv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServiceResult implements Serializable
{
    @SerializedName( value = "sequenceId" )
    public String sequenceId = "";
    @SerializedName( value = "reserve" )
    public String reserve = "";
    @SerializedName( value = "result" )
    public String result = "";
    @SerializedName( value = "message" )
    public String message = "";
    @SerializedName( value = "detailMessage" )
    public String detailMessage = "";
    @SerializedName( value = "data" )
    public String data = "";
}
