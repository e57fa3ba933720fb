/*
 * Gson-mapped reply whose data object carries two integers, read from the equip_message and
 * power_one keys, beside the usual code and message. data stays null when the reply has none.
 */
package com.ixdarex.haochuan.jxtv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EquipPowerResponse implements Serializable
{
    @SerializedName( value = "code" )
    public int code = 0;
    @SerializedName( value = "msg" )
    public String msg = "";
    @SerializedName( value = "data" )
    public EquipPowerInfo data;

    public class EquipPowerInfo
    {
        @SerializedName( value = "equip_message" )
        public int equipMessage;
        @SerializedName( value = "power_one" )
        public int powerOne;
    }
}
