/*
 * Requests ads from AdSDK and turns the JSON reply into a map keyed by ad type, which the player
 * reads back. initAdSdk has to succeed first; requestADInfo then stores the request parameters,
 * calls getAD, parses the reply with JsonParse and hands the list to parseADResponseData, and
 * returns the shared adInfoDatasMap. During parsing, video materials are registered with the
 * VideoDataService and their file path is replaced with the URL it returns. Pause images are
 * loaded into ImageViews, and float ads take timing, position and size from the ad's extension
 * string. The summed play time is exposed through getAdDurationTotal, and the last request's
 * series and program ids are reused by reportBeforADLog.
 */
package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.pelbevex.adsdk.AdSDK;
import tv.pelbevex.been.AdInfo;
import tv.pelbevex.been.AdInfos;
import tv.pelbevex.been.FloatADInfo;
import tv.pelbevex.been.MaterialInfo;
import tv.pelbevex.util.DisplayUtil;
import tv.pelbevex.util.JsonParse;
import tv.pelbevex.vds.VideoDataService;

public class PelbevexAdManager {


    private String TAG = PelbevexAdManager.class.getSimpleName();
    private AdSDK mAdSDK;
    private Context mContext;
    /**
     * Empty until initAdSdk or requestADInfo assigns them, so a report sent before any request
     * carries empty series and program ids.
     */
    private String mDeviceId = "";
    private String mPlatformId = "";
    private String mExtend = "";
    /**
     * Holds the result of AdSDK.init; once true, later initAdSdk calls skip init and return true.
     */
    private boolean isInitAdSDK = false;
    /**
     * Value type depends on the key: List<BeforeInfo> under before, middle and before_live,
     * List<PauseInfo> under pause, and a FloatADInfo, possibly null, under float; callers must
     * cast accordingly.
     */
    private Map<String,Object> adInfoDatasMap;

    /**
     * Set by requestADInfo before parsing, because every video material is registered through it.
     */
    private VideoDataService mVideoDataService;
    /**
     * Sum of m_playTime over the collected pre-roll materials; reset only when a non-empty list is
     * parsed, so a failed request keeps the previous total.
     */
    private int adDurationTotal = 0;

    private final String AD_FLAG_VIDEO = "video";
    private final String AD_FLAG_IMAGE = "image";
    private final String floatADImageViewTAG = "floatImageView";
    private String mPosition = "";
    private String mSeriesID = "";
    private String mColumnId = "";
    private String mProgramID = "";
    private String mDuration = "";

    /**
     * Parsed from the extend string on each request; only the prefectureid and
     * isfirstrequestprefecturead keys are read here.
     */
    private Map<String,String> mExtendMap;

    /**
     * These strings serve both as the comma-joined type list sent to getAD and as the m_type
     * values matched in the reply.
     */
    public static final String AD_Type_before = "before";
    public static final String AD_Type_middle = "middle";
    public static final String AD_Type_pause = "pause";
    public static final String AD_Type_float = "float";
    public static final String AD_Type_buffer = "buffer";
    public static final String AD_Type_after = "after";
    public static final String AD_Type_before_live = "before_live";//直播前贴

    /**
     * Pairs one MaterialInfo with the ad id and m_mid of the AdInfo that held it; -1 means the id
     * was never set.
     */
    public static class BeforeInfo  extends MaterialInfo{
        int m_mid = -1;
        int m_aid = -1;
        MaterialInfo materialInfo;

        public void setMaterialInfo(MaterialInfo materialInfo) {
            this.materialInfo = materialInfo;
        }

        public void setM_aid(int m_aid) {
            this.m_aid = m_aid;
        }

        public void setM_mid(int m_mid) {
            this.m_mid = m_mid;
        }

        public MaterialInfo getMaterialInfo() {
            return materialInfo;
        }

        public int getM_aid() {
            return m_aid;
        }

        public int getM_mid() {
            return m_mid;
        }

    }

    /**
     * One pause image per instance: the ImageView already loading it, its ad, m_mid and material
     * ids, and a shown flag that starts false.
     */
    public static class PauseInfo{

        ImageView imageView;
        int m_mid = -1;
        int m_aid = -1;
        int m_id = -1;
        boolean isShow = false;

        public void setShow(boolean isShow) {
            this.isShow = isShow;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public void setM_aid(int m_aid) {
            this.m_aid = m_aid;
        }

        public void setM_id(int m_id) {
            this.m_id = m_id;
        }

        public void setM_mid(int m_mid) {
            this.m_mid = m_mid;
        }

        public int getM_aid() {
            return m_aid;
        }

        public int getM_id() {
            return m_id;
        }

        public int getM_mid() {
            return m_mid;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public boolean isShow() {
            return isShow;
        }
    }

    /**
     * 通过url来获取一个初始化好的imageview，不用设置image。
     */
    private ImageView loadImageView(String url) {
        // The view is returned at once while the image loads asynchronously; the bitmap appears
        // only in onLoadingComplete, so a failed or cancelled load leaves the view empty.
        final ImageView loadImageView = new ImageView(mContext);

        loadImageView.setTag("imageView");

        ImageLoader.getInstance().displayImage(url, loadImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Log.d(TAG, "loadImageView---------------------onLoadingCancelled");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.d(TAG, "loadImageView---------------------onLoadingComplete");
                loadImageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.d(TAG, "loadImageView---------------------onLoadingFailed:" + imageUri.toString());
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.d(TAG, "loadImageView---------------------onLoadingStarted");
            }
        });
        return loadImageView;
    }

    private void parseADResponseData(List<AdInfos> result) {
        // A null or empty list leaves both the map and the duration total as they were.
        if (result != null && result.size() > 0) {

            if(adInfoDatasMap == null){
                adInfoDatasMap = new HashMap<String, Object>();
            }
            // Clearing here drops entries from the previous response so that stale types do not
            // survive into this one.
            adInfoDatasMap.clear();
            adDurationTotal = 0;

            for (AdInfos adInfos : result) {
                String adType = adInfos.m_type;

                // 专区广告非首次请求时取中贴，否则取前贴
                String typeString = AD_Type_before;
                // For a prefecture request that is not the first one (prefectureid non-empty and
                // isfirstrequestprefecturead equal to "false"), mid-rolls are collected instead of
                // pre-rolls; in that case a "before" entry matches no branch below and is skipped.
                if(mExtendMap != null){

                    if(mExtendMap.get("prefectureid") != null && !mExtendMap.get("prefectureid").equals("")){

                        if(mExtendMap.get("isfirstrequestprefecturead") != null && mExtendMap.get("isfirstrequestprefecturead").equals
                            ("false")){
                            Log.i(TAG, "parseADResponseData---isfirstrequestprefecturead==false");
                            typeString = AD_Type_middle;
                        }
                    }
                }
                //----------------------------------------------------------------
                if(adType.equals(typeString)){

                    Log.i(TAG, "typeString="+typeString);
                    List<BeforeInfo> beforeInfos = new ArrayList<BeforeInfo>();

                    for (AdInfo adInfo : adInfos.m_info) {
                        for (final MaterialInfo materialInfo : adInfo.m_material) {

                            BeforeInfo beforeInfo = new BeforeInfo();
                            // Counts every material in this branch, images included; for example,
                            // two materials of 15 and 30 give a total of 45.
                            adDurationTotal = materialInfo.m_playTime + adDurationTotal;

                            beforeInfo.setMaterialInfo(materialInfo);
                            beforeInfo.setM_aid(adInfo.m_aid);
                            beforeInfo.setM_mid(adInfo.m_mid);
                            beforeInfo.setMaterialInfo(materialInfo);

                            // Only video materials are routed through the VideoDataService; other
                            // materials keep their original path.
                            if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {

                                /**********VDS Start**********/
                                Log.d(TAG, "VDS------ADInfo.m_filePath----------->AD URL:" + materialInfo.m_filePath);
                                StringBuffer localAddress = new StringBuffer();
                                // A non-negative result means the SDK has a local copy, which is
                                // registered as PROGRAM_TYPE_DIRECT; otherwise the remote path is
                                // registered as PROGRAM_TYPE_VOD.
                                if (mAdSDK.getLocalAd(materialInfo.m_filePath, localAddress) >= 0) {
                                    Log.d(TAG, "VDS----------------->get local address success");
                                    //-VDS
                                    StringBuffer VDSURL = new StringBuffer();
                                    Log.d(TAG, "VDS------LocalUrl----------->LocalUrl:" + localAddress.toString());
                                    mVideoDataService.addProgram(localAddress.toString(), VideoDataService.PROGRAM_TYPE_DIRECT, VDSURL);
                                    Log.d(TAG, "VDS------addProgram----------->VDSURL" + VDSURL.toString());
                                    // Overwriting the path in the MaterialInfo object means the
                                    // BeforeInfo, which holds that same object, now carries the
                                    // VDS playback URL.
                                    materialInfo.m_filePath = VDSURL.toString();
                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                                } else {//-ADSdk
                                    Log.d(TAG, "VDS----------------->get local address falled");
                                    //-VDS
                                    StringBuffer VDSURL = new StringBuffer();
                                    mVideoDataService.addProgram(materialInfo.m_filePath, VideoDataService.PROGRAM_TYPE_VOD, VDSURL);
                                    Log.d(TAG, "VDS------addProgram----------->VDSURL:" + VDSURL.toString());
                                    materialInfo.m_filePath = VDSURL.toString();
                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                                }
                                /**********VDS End************/
                            }
                            beforeInfos.add(beforeInfo);
                        }
                    }
                    // HashMap.put replaces any list stored earlier under the same key, so a second
                    // entry of this type replaces the first.
                    adInfoDatasMap.put(typeString,beforeInfos);
                }
                //                         m_type:before_live
                else if(adType.equals(AD_Type_before_live)){          //直播前贴
                    List<BeforeInfo> beforeInfos = new ArrayList<BeforeInfo>();
                    for (AdInfo adInfo : adInfos.m_info) {
                        for (final MaterialInfo materialInfo : adInfo.m_material) {

                            // Live pre-rolls keep only video materials, and only those add to the
                            // duration total.
                            if (materialInfo.m_type.equalsIgnoreCase(AD_FLAG_VIDEO)) {
                                BeforeInfo beforeInfo = new BeforeInfo();
                                adDurationTotal = materialInfo.m_playTime + adDurationTotal;

                                beforeInfo.setMaterialInfo(materialInfo);
                                beforeInfo.setM_aid(adInfo.m_aid);
                                beforeInfo.setM_mid(adInfo.m_mid);

                                /**********VDS Start**********/
                                Log.d(TAG, "VDS------ADInfo.m_filePath----------->AD URL:" + materialInfo.m_filePath);
                                StringBuffer localAddress = new StringBuffer();
                                if (mAdSDK.getLocalAd(materialInfo.m_filePath, localAddress) >= 0) {
                                    Log.d(TAG, "VDS----------------->get local address success");
                                    //-VDS
                                    StringBuffer VDSURL = new StringBuffer();
                                    Log.d(TAG, "VDS------LocalUrl----------->LocalUrl:" + localAddress.toString());
                                    mVideoDataService.addProgram(localAddress.toString(), VideoDataService.PROGRAM_TYPE_DIRECT, VDSURL);
                                    Log.d(TAG, "VDS------addProgram----------->VDSURL" + VDSURL.toString());
                                    materialInfo.m_filePath = VDSURL.toString();
                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                                } else {//-ADSdk
                                    Log.d(TAG, "VDS----------------->get local address failed");
                                    //-VDS
                                    StringBuffer VDSURL = new StringBuffer();
                                    mVideoDataService.addProgram(materialInfo.m_filePath, VideoDataService.PROGRAM_TYPE_VOD, VDSURL);
                                    Log.d(TAG, "VDS------addProgram----------->VDSURL:" + VDSURL.toString());
                                    materialInfo.m_filePath = VDSURL.toString();
                                    Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath + "     length:" + materialInfo.m_playTime);
                                }
                                /**********VDS End************/
                                beforeInfos.add(beforeInfo);
                            }
                        }
                    }
                    Log.i(TAG,"AD_Type_before_live beforeInfos size:"+beforeInfos.size());
                    adInfoDatasMap.put(AD_Type_before_live,beforeInfos);
                }
                //                         m_type:pause
                else if(adType.equals(AD_Type_pause)){
                    List<PauseInfo> pauseInfos = new ArrayList<PauseInfo>();
                    for (AdInfo adInfo : adInfos.m_info) {
                        for (final MaterialInfo materialInfo : adInfo.m_material) {
                            // Only image materials become pause ads; the ImageView starts loading
                            // as soon as it is created.
                            if(materialInfo.m_type.equalsIgnoreCase(AD_FLAG_IMAGE)){
                                Log.d(TAG, "------->pause ad url:" + materialInfo.m_filePath);
                                PauseInfo pauseInfo = new PauseInfo();

                                pauseInfo.setImageView(loadImageView(materialInfo.m_filePath));
                                pauseInfo.setM_aid(adInfo.m_aid);
                                pauseInfo.setM_mid(adInfo.m_mid);
                                pauseInfo.setM_id(materialInfo.m_id);
                                pauseInfo.setShow(false);

                                pauseInfos.add(pauseInfo);
                            }
                        }
                    }
                    adInfoDatasMap.put(AD_Type_pause,pauseInfos);
                }
                //                         m_type:float
                else if(adType.equals(AD_Type_float)){

                    // Stays null if no image material carries a valid extension string, and that
                    // null is still stored under float.
                    FloatADInfo floatADInfo = null;

                    for (AdInfo adInfo : adInfos.m_info) {
                        for (final MaterialInfo materialInfo : adInfo.m_material) {
                            if(materialInfo.m_type.equalsIgnoreCase(AD_FLAG_IMAGE)){
                                Log.d(TAG, "------->float ad url:" + materialInfo.m_filePath);

                                String extend = adInfo.m_ext;
                                // The extension string holds seven "key:value" fields separated by
                                // "|": start, interval, duration, x, y, width and height, in that
                                // order.
                                if(extend !=null && !extend.equals("")){

                                    String[] extendArray = extend.split("\\|");
                                    // Any count other than seven skips this material. For example,
                                    // "a:5|b:60|c:10|d:100|e:200|f:300|g:150" yields start 5,
                                    // interval 60, duration 10 and raw box 100, 200, 300, 150.
                                    if(extendArray.length>0 && extendArray.length == 7){
                                        floatADInfo = new FloatADInfo();
                                        floatADInfo.setAid(adInfo.m_aid);
                                        floatADInfo.setPathurl(materialInfo.m_filePath);
                                        floatADInfo.setMid(adInfo.m_mid);
                                        floatADInfo.setMtid(materialInfo.m_id);
                                        // Only the text after the first ":" of each field is
                                        // parsed; a non-numeric value makes parseInt throw out of
                                        // the whole parse.
                                        floatADInfo.setStart(Integer.parseInt(extendArray[0].split(":")[1]));
                                        floatADInfo.setInterval(Integer.parseInt(extendArray[1].split(":")[1]));
                                        floatADInfo.setDuration(Integer.parseInt(extendArray[2].split(":")[1]));

                                        final int xOld = Integer.parseInt(extendArray[3].split(":")[1]);
                                        final int yOld = Integer.parseInt(extendArray[4].split(":")[1]);
                                        final int widthOld = Integer.parseInt(extendArray[5].split(":")[1]);
                                        final int heightOld = Integer.parseInt(extendArray[6].split(":")[1]);

                                        // The raw coordinates and size pass through DisplayUtil's
                                        // adapters with the current context before being stored.
                                        int x = DisplayUtil.p1080AdapterX(mContext,xOld);
                                        floatADInfo.setX(x);
                                        int y = DisplayUtil.p1080AdapterY(mContext,yOld);
                                        floatADInfo.setY(y);
                                        int width = DisplayUtil.p1080AdapterWidth(mContext,widthOld);
                                        floatADInfo.setW(width);
                                        int height = DisplayUtil.p1080AdapterHeigth(mContext,heightOld);
                                        floatADInfo.setH(height);

                                        Log.d(TAG, "-------------------------->x:" + x + "  y:" + y + " width:" + width + " height:" + height);
                                    }
                                }
                            }
                        }
                    }
                    // When several materials qualify, each overwrites floatADInfo, so the last one
                    // is the one stored.
                    adInfoDatasMap.put(AD_Type_float,floatADInfo);
                }
            }
        }
    }

    public int getAdDurationTotal() {
        return adDurationTotal;
    }

    public PelbevexAdManager() {
        // Takes the AdSDK singleton; init still has to happen through initAdSdk.
        mAdSDK = AdSDK.getInstance();
    }

    /**
     * The context, device id and platform id are overwritten on every call, even when init has
     * already succeeded.
     */
    public boolean initAdSdk(Context mContext, String appId, String deviceId, String platformId) {
        this.mContext = mContext;
        this.mDeviceId = deviceId;
        this.mPlatformId = platformId;

        if (!isInitAdSDK) {
            if (mAdSDK != null) {
                // The app's external files directory is passed as the SDK's storage path when it
                // exists; otherwise null is passed.
                if(this.mContext.getExternalFilesDir(null) != null){
                    isInitAdSDK = mAdSDK.init(appId, mDeviceId,
                        mPlatformId,
                        this.mContext.getExternalFilesDir(null).getPath());
                }else{
                    isInitAdSDK = mAdSDK.init(appId, mDeviceId,
                        mPlatformId,
                        null);
                }
            } else {
                Log.d(TAG, "initAdSdk-------->mADSDK = null!");
            }
        } else {
            Log.d(TAG, "initAdSdk-------->isInitAdSDK is true");
        }

        // False when the SDK instance is missing or init failed; requestADInfo then returns an
        // empty map.
        return isInitAdSDK;
    }

    /**
     *
     * @param retcode     –播放错误码
     * @param playStartTime    –客户端播放时延
     * @param preplayStartTime –预加载时延
     * @param btype       –广告类型
     */
    public void reportBeforADLog(int retcode,int playStartTime,int preplayStartTime,int btype){

        if(mAdSDK != null){
            mAdSDK.report(""+retcode,""+playStartTime,""+preplayStartTime,
                    mSeriesID,mProgramID,""+btype,"");
        }
    }

    /**
     *   前贴+直播前贴   广告请求
     *
     */
    public Map<String, Object> requestADInfo(Context mContext,
                                     String requestTypes,
                                     String position,
                                     String columnid,
                                     String seriesid,
                                     String prgmid,
                                     String duate,
                                     String extend,
                                     VideoDataService mVideoDataService) {
        // The returned map is the shared field itself, so the next call clears a map that a caller
        // may still be holding.
        String AD_Type = "";
        this.mContext = mContext;

        if(adInfoDatasMap == null){
            adInfoDatasMap = new HashMap<String, Object>();
        }
        adInfoDatasMap.clear();

        // Without a successful initAdSdk, nothing is requested and the cleared, empty map is
        // returned.
        if (mAdSDK != null && isInitAdSDK) {

            mColumnId = columnid;
            mSeriesID = seriesid;
            mProgramID = prgmid;
            mPosition = position;
            mDuration = duate;
            mExtend = extend;

            // The extend map has to be built before getAD is called, because the prefecture check
            // below reads it.
            mExtendMap = DisplayUtil.getExtendMap(mExtend);

            this.mVideoDataService = mVideoDataService;

            // VOD asks for six ad types, live for before_live and float; any other mode returns
            // the empty map without a request.
            if (requestTypes.equalsIgnoreCase(Constants.PLAY_MODEL_VOD)) {               //点播
                AD_Type = AD_Type_before+","+AD_Type_after+","+AD_Type_buffer+","+AD_Type_float+","+AD_Type_middle+","+AD_Type_pause;
            } else if (requestTypes.equalsIgnoreCase(Constants.PLAY_MODEL_LIVE)) {        //直播
                AD_Type = AD_Type_before_live+","+AD_Type_float;
            }else{
                return adInfoDatasMap;
            }

            StringBuffer reslut = new StringBuffer();

            if(mExtendMap != null){
                // A non-empty prefectureid switches to a prefecture request: only the type list
                // and "ct=prefectureId:<id>" are sent, and the column, series, position and
                // duration are passed as null.
                if(mExtendMap.get("prefectureid") != null && !mExtendMap.get("prefectureid").equals("")){//如果地区id为空的话，走默认线路
                    Log.i(TAG,"requestADInfo---prefectureid != null");

                    this.mAdSDK.getAD(AD_Type, null, null, null, null, "ct="+"prefectureId:"+mExtendMap.get("prefectureid"), reslut);
                }else{
                    Log.i(TAG,"requestADInfo---prefectureid == null");
                    this.mAdSDK.getAD(AD_Type, columnid, seriesid, position, duate, extend, reslut);
                }
            }else{
                Log.i(TAG,"requestADInfo---mExtendMap == null");
                this.mAdSDK.getAD(AD_Type, columnid, seriesid, position, duate, extend, reslut);
            }

            // getAD fills reslut in place; an empty buffer skips parsing, so the map stays empty
            // and the previous duration total is kept.
            if (reslut != null && !reslut.toString().equals("")) {

                Log.d(TAG, "requestADInfo----------------->" + reslut.toString());
                // A null result is handled by parseADResponseData.
                List<AdInfos> adInfosList = JsonParse.parseAdInfo(reslut.toString());
                parseADResponseData(adInfosList);
            } else {
                Log.d(TAG, "requestADInfo----------------->result is null");
            }
        } else {
            Log.d(TAG, "requestADInfo----------> mAdSDK is null!     isInitAdSDK:" + isInitAdSDK);
        }

        return adInfoDatasMap;
    }

}
