/*
 * Reply read through Gson annotations with code, message and a data object holding one image URL
 * from the ImgUrl key; data is null when the reply omits it.
 */
package com.ixdarex.haochuan.jxtv.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageDataResponse implements Serializable
{
    @SerializedName( value = "code" )
    public int code = 0;
    @SerializedName( value = "msg" )
    public String msg = "";
    @SerializedName( value = "data" )
    public ImageInfo data;

    public class ImageInfo
    {
        @SerializedName( value = "ImgUrl" )
        public String imgUrl;
    }
}
