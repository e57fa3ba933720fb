/*
 * Builds backend URLs by appending a fixed index.php route, given as m, c and a query parameters
 * plus caller values, to one base address. The URLs come from a shared instance that is created on
 * first use.
 */
package com.ixdarex.haochuan.jxtv.util;

public class ApiUrls {

    private String baseUrl;
    private static ApiUrls instance;

    public static ApiUrls getInstance() {
        if (null == instance) {
            instance = new ApiUrls();
        }

        return instance;
    }

    public ApiUrls() {
        this.baseUrl = "http://tv-api.example:8018/tv/";
    }

    /**
     * Arguments are concatenated verbatim with no URL encoding, so callers must pass values that
     * are already valid inside a query string.
     */
    public String getImageUrl(String key) {
        return this.baseUrl + "index.php?m=Home&c=Api&a=AndroidImage&key=" + key;
    }

    /**
     * For example, sequenceId "abc" and resultCode 0 give the base plus
     * "index.php?m=Home&c=Api&a=AndroidSequenceId&SequenceId=abc&resultCode=0".
     */
    public String getSequenceIdUrl(String sequenceId, int resultCode) {
        return this.baseUrl + "index.php?m=Home&c=Api&a=AndroidSequenceId&SequenceId=" + sequenceId + "&resultCode=" + resultCode;
    }

    public String getCreateOrderUrl(String uid, String paySn) {
        return this.baseUrl + "index.php?m=Home&c=JcApi&a=CreatOrder&paySn=" + paySn + "&uid=" + uid;
    }

    public String getActivityNumUrl(String phone, String sequenceId, String uid) {
        return this.baseUrl + "index.php?m=Home&c=AndroidApi&a=activityNum&phone=" + phone + "&sequenceId=" +
                sequenceId + "&uid=" + uid;
    }

    public String getH5IndexUrl() {
        return this.baseUrl + "h5v2/index.html";
    }

    public String getJoinActivityUrl(String phone) {
        return this.baseUrl + "index.php?m=Home&c=AndroidApi&a=joinActivity&phone=" + phone;
    }

    public String getActConfigUrl(){
        return this.baseUrl + "index.php?m=Home&c=Api&a=act_config";
    }
}
