/*
 * Java front end to the native "VDS" library, which is loaded when the class is first used. A
 * lazily created singleton exposes native calls to start and stop the service, add or remove a
 * program, and start or stop its playback. The public addProgram and getVersion wrappers call the
 * native overloads with a TransferData holder and copy its result string into the caller's
 * StringBuffer.
 */
package tv.pelbevex.vds;

import java.util.LinkedHashMap;

public class VideoDataService {

	static {
		// Runs once at class initialization. If the library cannot be loaded, the class is
		// unusable and the load error propagates to the first user.
		System.loadLibrary("VDS");
	}

	/** 节目类型位,0：点播，1：直播 **/
	@Deprecated
	public final static int PROGRAM_FILE = 2;
	@Deprecated
	public final static int PROGRAM_LIVE = 1;
	@Deprecated
	public final static int PROGRAM_VOD = 0;

	/**
	 * 直播
	 */
	public static final int PROGRAM_TYPE_DIRECT = 101;

	public static final int PROGRAM_TYPE_LIVE = 103;
	/**
	 * 未知
	 */
	public final static int PROGRAM_TYPE_UNKNOWN = 100;

	/**
	 * 点播
	 */
	public static final int PROGRAM_TYPE_VOD = 102;
	/**
	 * 视频清晰度
	 */

	/**
	 * 全高清
	 */
	public static final String VIDEO_DEFINITION_FHD = "FHD";

	public static final String VIDEO_DEFINITION_HD = "HD";
	/**
	 * 标清
	 */
	public static final String VIDEO_DEFINITION_SD = "SD";

	/**
	 * 未知
	 */
	public static final String VIDEO_DEFINITION_UNKNOWN = "UNKNOWN";

	public static final String VIDEO_DEFINITION_UHD = "UHD";

	private static VideoDataService instance = null;

	private boolean isInit = false;

	private VideoDataService() {}

	/**
	 * 添加节目
	 * 
	 * @param programStream
	 *            节目信息
	 * @param VideoType
	 *            视频类型
	 * @param handle
	 *            返回的结果数据
	 */
	private native int addProgram(String programStream, int VideoType,
			TransferData handle);

	/**
	 * Synchronized so concurrent first callers share one instance.
	 */
	public static synchronized VideoDataService getInstance() {
		if (instance == null) {
			instance = new VideoDataService();
		}
		return instance;
	}

	/**
	 * 获取动态链接库的版本
	 */
	private native int getVersion(TransferData version);

	/**
	 * 添加节目
	 * 
	 * @param programStream
	 *            节目信息
	 * @param VideoType
	 *            视频类型
	 * @param handle
	 *            用于接收返回结果，为 null 时内部新建
	 */
	public int addProgram(String programStream, int VideoType, StringBuffer handle) {
		if (null == handle)
			handle = new StringBuffer();
		handle.delete(0, handle.length());
		TransferData handleTransferData = new TransferData();
		int ret = addProgram(programStream, VideoType, handleTransferData);
		if (null != handleTransferData && null != handleTransferData.getResult()) {
			handle.append(handleTransferData.getResult());
		} else {
			handle.append("");
		}
		return ret;
	}

	/**
	 * Works like the public addProgram: clears the buffer, calls the native method, copies any
	 * non-null result and returns the native return code.
	 */
	public int getVersion(StringBuffer version) {

		if (null == version)
			version = new StringBuffer();
		version.delete(0, version.length());
		TransferData versionTransferData = new TransferData();
		int ret = getVersion(versionTransferData);
		if (null != versionTransferData && null != versionTransferData.getResult()) {
			version.append(versionTransferData.getResult());
		} else {
			version.append("");
		}
		return ret;

	}

	public native int removeProgram();

	/**
	 * 初始化接口
	 * 
	 * @param pszCpuSerialNumber
	 *            设备ID
	 * @param pszPlayerKey
	 *            设备key
	 * @param pszClientVer
	 *            设备版本号
	 * @param pushInfo
	 *            推送信息
	 * @return
	 */
	public native synchronized boolean start(String pszCpuSerialNumber,
			String pszPlayerKey, String pszClientVer, String pushInfo);

	/**
	 * 开始播放
	 * 
	 * @param handle
	 * @return
	 */
	public native int startPlay(String handle, LinkedHashMap<String, String> playUrls);

	/**
	 * 终端停止时调用该函数
	 * 
	 * @return
	 */
	public native synchronized boolean stop();

	/**
	 * 停止播放
	 * 
	 * @param handle
	 * @return
	 */
	public native int stopPlay(String handle);

}
