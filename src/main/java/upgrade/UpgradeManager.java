/*
 * Checks an update server for a newer build of the running app, downloads the package on a
 * background thread, verifies it and opens the system installer. checkUpgrade reads the installed
 * versionCode and then, on its own thread, queries the server with httpGet. It turns the XML reply
 * into an attribute map with parseUpgradeXml and lets applyUpgradeInfo decide whether to report
 * success to the callback. startDownload only works after such a success; downloadApk then writes
 * ifa.apk under the app's files directory and posts numbered messages to the handler, which
 * retries (3), installs (4) or resets (5, 6). Fields such as apkFile, downloadThread and
 * retryCount are shared between these worker threads and the handler's thread.
 */
package upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 升级管理：向升级服务器查询新版本信息，下载新版本apk，校验md5后安装。
 */
public class UpgradeManager
{
    /**
     * Both statics are overwritten by each checkUpgrade call (terminalId from its customerId
     * argument) and read back by the query thread, so they are shared across every instance.
     */
    public static String terminalId;
    public static String platformId;
    
	/**
	 * 升级检查回调
	 * */
	public static interface CheckCallBack
	{
		/**
		 * Called when the server offers a higher versionCode with a package location; OnFailure
		 * covers every other outcome. The boolean results are never read here.
		 */
		boolean OnSuccess();

		boolean OnFailure();
	}

	public static interface OnDownloadResultListener
	{
	}

	/**
	 * 升级检查回调
	 * */
	private CheckCallBack callBack;

	/**
	 * 下载出错重试次数
	 * */
	private int retryCount = 10;
	/**
	 * 当前应用版本号，用来与服务器返回的版本号比较大小
	 */
	private int currentVersionCode = -1;

	/**
	 * 程序的上下文
	 * **/
	private Context context;
	/**
	 * 升级服务器地址
	 * */
	private String serverUrl;
	/**
	 * 标志当前操作完成
	 * */
	private boolean finished;
	/**
	 * 用来标志是否进入下载状态
	 * */
	private boolean downloading;
	/**
	 * 当前是否有可更新版本的安装包
	 * */
	private boolean hasUpdate;

	/**
	 * 下载文件的保存路径
	 * **/
	private String saveDirectory;
	/**
	 * 下载文件的md5编码
	 * 
	 * **/
	private String expectedMd5;
	/**
	 * 新版本号
	 * **/
	private String versionId;

	/**
	 * 新版本下载地址
	 * */
	private String packageLocation;
	/**
	 * 下载的apk文件.
	 ***/
	private File apkFile;

	/***
	 * 下载线程
	 */
	private Thread downloadThread;
	/**
	 * Throttles progress messages to at most one per second; starting at 0 lets the first change
	 * report at once.
	 */
	private long lastProgressTime;
	/**
	 * Last percentage reported, so an unchanged value is not sent again.
	 */
	private int progress;

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the manager,
	 * and the worker threads' messages are handled there.
	 */
	private Handler handler = new Handler()
	{
	    @Override
        public void handleMessage(Message msg) {
            handleUpgradeMessage(msg);
        }
	};
	
	/**
	 * 升级管理类
	 * 
	 * @param context
	 *            安卓程序上下文
	 * @param serverUrl
	 *            升级服务器地址
	 * */
	public UpgradeManager(Context context, String serverUrl)
	{
		this.context = context;
		this.serverUrl = serverUrl;
		finished = false;
		hasUpdate = false;
	

		// 安装包存放在应用自己的存储中，校验之后到安装之前其他应用无法改写
		saveDirectory = getInternalSaveDirectory();
	}

	/**
	 * 解析升级xml
	 * 
	 * @param xml
	 *            xml字符串
	 * @return 返回安装包信息
	 * **/
	private Map<String, String> parseUpgradeXml(String xml)
	{
		// Stays null when no upgrade element is seen; if parsing fails after one, the partly
		// filled map is returned.
		Map<String, String> data = null;
		try
		{
			XmlPullParser xmlParser = XmlPullParserFactory.newInstance()
					.newPullParser();
			xmlParser.setInput(new StringReader(xml));
			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.START_TAG:
					String tag = xmlParser.getName();
					if ("upgrade".equals(tag))
					{
						// Each upgrade element starts a fresh map, so if several appear only the
						// last one's attributes are kept.
						data = new HashMap<String, String>();
						int attributeCount = xmlParser.getAttributeCount();
						for (int i = 0; i < attributeCount; i++)
						{
							String name = xmlParser.getAttributeName(i);
							String value = xmlParser.getAttributeValue(i);
							if ("platformId".equals(name))
							{
								data.put("platformId", value);
							} else if ("versionId".equals(name))
							{
								data.put("versionId", value);
							} else if ("versionName".equals(name))
							{
								data.put("versionName", value);
							} else if ("packageType".equals(name))
							{
								data.put("packageType", value);
							} else if ("packageLocation".equals(name))
							{
								data.put("packageLocation", value);
							} else if ("packageStatus".equals(name))
							{
								data.put("packageStatus", value);
							} else if ("upgradeState".equals(name))
							{
								data.put("upgradeState", value);
							} else if ("isForce".equals(name))
							{
								data.put("isForce", value);
							} else if ("md5".equals(name))
							{
								data.put("md5", value);
							} else
							{
								// Unknown attributes are logged and left out of the map.
								Log.e("UpgradeManager",
										"非法的升级服务器返回属性, name " + name
												+ " value : " + value);
							}
						}
					}
					break;
				default:
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return data;
	}

	@SuppressWarnings("unchecked")
    private void handleUpgradeMessage(Message msg) {
		// Message codes: 1 applies parsed info, 3 retries a failed download, 4 installs, 5 (bad
		// md5 or signature) and 6 (interrupted) reset everything. Progress messages (what 2) match
		// no case.
		switch (msg.what)
		{
		// 有新版本更新需要执行
		case 1:
		{
			applyUpgradeInfo((Map<String, String>) msg.obj);
			break;
		}
		// 下载出错，重试下载
		case 3:
		{
			// Post-decrement: starting at 10 the test passes for 10 down to 1, giving ten retries,
			// and the log shows the count after decrement (9 on the first retry). At 0 it falls
			// through to resetState, which restores 10.
			if (retryCount-- >= 1)
			{
				Log.e("UpgradeManager", "剩余重试次数 : " + retryCount);
				// 释放当前已经下载过文件或既存的下载文件
				if (apkFile != null && apkFile.exists())
				{
					// The partial file is removed before restarting so the new attempt writes from
					// an empty file.
					apkFile.delete();
				}
				if (downloadThread != null)
				{
					downloadThread = null;
				}
				downloadThread = new Thread(new Runnable() {
				    @Override
					public void run()
					{
						downloadApk(packageLocation, saveDirectory,
								"ifa.apk");
					}
				});
				downloadThread.start();
			} else
			{ // 所有重复尝试结束，直接跳到最终结果
				resetState();
			}
			break;
		}
		// 下载成功且md5校验通过
		case 4:
			downloading = false;
			installApk();
			break;
		// md5校验失败
		case 5:
			resetState();
			break;
		// 检测线程被中断
		case 6:
			resetState();
			break;
		default:
			break;
		}
	}

	/**
	 * 执行下载任务
	 * 
	 * @param urlParam
	 *            . 下载文件路径
	 * @param dir
	 *            下载文件保存的路径
	 * @param originalName
	 *            . 下载文件名，未使用，文件固定保存为ifa.apk
	 * **/
	private void downloadApk(final String urlParam, final String dir,
			final String originalName)
	{
		FileOutputStream ops = null;
		InputStream ips = null;
		try
		{
			File fpath = new File(dir);
			if (!fpath.exists())
			{
				fpath.mkdirs();
			}
			// Grants search permission on the directory to all users, so a process outside the app
			// can reach the file through the file Uri given to the installer.
			fpath.setExecutable(true, false);
			// The originalName argument is not used; the file name is always ifa.apk.
			File outFile = new File(fpath, "ifa.apk");
			if (outFile.exists())
			{
				outFile.delete();
			}
			ops = new FileOutputStream(outFile);
			// Recorded before connecting so a retry or reset can delete whatever was written.
			apkFile = outFile;
			HttpURLConnection httpCon = (HttpURLConnection) new URL(urlParam)
					.openConnection();
			httpCon.setConnectTimeout(5000);
			int response = httpCon.getResponseCode();
			Log.e("UpgradeManager", "responseCode = " + response);
			if (response == HttpURLConnection.HTTP_OK)
			{
				ips = httpCon.getInputStream();
				int fileSize = httpCon.getContentLength();
				Log.e("UpgradeManager", "待下载文件大小 : " + fileSize);
				byte[] buffer = new byte[2048];
				int length = 0;
				int total = 0;
				while ((length = ips.read(buffer)) != -1)
				{
					// The loop polls downloadThread's interrupt flag, which resetState sets, only
					// between reads; the thrown exception becomes message 6.
					if (downloadThread != null && downloadThread.isInterrupted())
					{
					    Log.e("UpgradeManager", "发现线程被中断");
						throw new InterruptedException();
					}
					try
					{
						ops.write(buffer, 0, length);
					} catch (IOException ioe)
					{
						ioe.printStackTrace();
						// Recomputes the same internal path the constructor chose; the rethrown
						// IOException reaches the outer catch and becomes a retry.
						saveDirectory = getInternalSaveDirectory();
						Log.e("UpgradeManager", "IO异常, 下载app文件至"
								+ saveDirectory);
						throw new IOException();
					}
					total += length;
					// Example: 1,024,000 of 2,048,000 bytes gives 0.5 × 100 = 50. With an unknown
					// size of -1 the value goes negative, e.g. 2048 bytes gives -204800.
					int prog = (int) (((float) total / fileSize) * 100);
					long ct = System.currentTimeMillis();
					if (ct - lastProgressTime >= 1000 && this.progress != prog)
					{
					    // what 2 carries the percentage in arg1.
					    Message.obtain(handler, 2, prog, 0).sendToTarget();
						lastProgressTime = ct;
						this.progress = prog;
					}
				}
				// 未给出文件大小(-1, 如分块传输)时以读完为准, 由md5校验
				if (fileSize < 0 || total == fileSize)
				{
					Log.e("UpgradeManager", "下载大小已经满足了, 下面检测md5值");
					Log.e("UpgradeManager",
							"md5 : " + Md5Utils.computeMd5(outFile));
					// Install only when the server sent an md5 that matches case-insensitively and
					// the archive has this app's package name and signatures. If the stream ends
					// short of a declared size, neither 4 nor 5 is posted.
					if (expectedMd5 != null
							&& expectedMd5.equalsIgnoreCase(Md5Utils
									.computeMd5(outFile))
							&& isSignedLikeCurrentPackage(outFile))
					{
					    Message.obtain(handler, 4).sendToTarget();
					} else
					{
					    Message.obtain(handler, 5).sendToTarget();
					}
				}
			} else
			{
                // Any non-200 status is treated like a network error and retried.
                Message.obtain(handler, 3).sendToTarget();
				Log.e("UpgradeManager", "状态码 : " + response + " 发送网络异常消息");
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			Log.e("UpgradeManager", "网络异常");
			// Connection timeouts and write failures land here and trigger message 3.
			Message.obtain(handler, 3).sendToTarget();
		} catch (InterruptedException ie)
		{
			ie.printStackTrace();
			Log.e("UpgradeManager", "捕获线程中断异常");
			// Interruption leads to resetState, which deletes the file.
			Message.obtain(handler, 6).sendToTarget();
		} finally
		{
			if (ips != null)
			{
				try
				{
					ips.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (ops != null)
			{
				try
				{
					ops.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 处理升级信息
	 * 
	 * @param upgradeData
	 *            升级包信息
	 * 
	 * **/
	private boolean applyUpgradeInfo(Map<String, String> upgradeData)
	{
		boolean ret = false;
		if (upgradeData == null)
		{
			finished = true;
		} else
		{
			versionId = upgradeData.get("versionId");
			// A missing or non-numeric versionId stays -1, which never exceeds an installed
			// versionCode, so it means no update.
			int upgradeVersionId = -1;
			try
			{
				upgradeVersionId = Integer.parseInt(versionId);
			} catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			// Example: installed 12, server "13" gives an update; "12" or "11" marks finished.
			if (upgradeVersionId > currentVersionCode)
			{
				packageLocation = upgradeData.get("packageLocation");
				if (packageLocation != null)
				{
					// packageLocation and expectedMd5 stay in fields that the download thread
					// reads later.
					expectedMd5 = upgradeData.get("md5");
					return true;
				} else
					finished = true;
			} else
				finished = true;
		}
		return ret;
	}

	/**
	 * HTTP GET
	 * 
	 * @param urlParam
	 *            请求地址
	 * @return 服务器的回复
	 * */
	private String httpGet(final String urlParam)
	{
		// Null on a null URL, a non-200 status or any exception; checkUpgrade treats null as
		// failure.
		String rspContent = null;
		if (urlParam == null)
		{
			Log.e("UpgradeManager",
					"HttpUtil.httpGet---> urlParam is null !");
		} else
		{
			HttpGet httpGet = new HttpGet(urlParam);
			HttpClient client = new DefaultHttpClient();
			try
			{
				HttpResponse httpResponse = client.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)
				{
					String response = EntityUtils.toString(httpResponse.getEntity());
					if (response != null)
					{
						Log.d("UpgradeManager",
								"httpGet---> responseContent = " + response);
						rspContent = response;
					}
				}
			} catch (ClientProtocolException e)
			{
				e.printStackTrace();
			} catch (HttpHostConnectException connErr)
			{
				connErr.printStackTrace();
			} catch (IOException e1)
			{
				Log.e("UpgradeManager",
						"HttpUtil::httpGet---> EntityUtils解析错误");
				e1.printStackTrace();
			} finally
			{
				// A new client is built per call, so its connections are shut down each time.
				client.getConnectionManager().shutdown();
			}
		}
		return rspContent;
	}

	/**
	 * 检查下载的安装包与当前应用包名相同且签名一致
	 * */
	private boolean isSignedLikeCurrentPackage(File file)
	{
		if (context == null)
		{
			return false;
		}
		PackageManager pm = context.getPackageManager();
		try
		{
			// Null when the file cannot be parsed as a package, which is reported as a mismatch.
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0)
			{
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the Signature arrays element by element in order, so the sets
			// must match in count and order.
			return context.getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取内部存储的存放目录
	 * */
	private String getInternalSaveDirectory()
	{
		String path = null;
		if (context != null)
		{
			StringBuilder sb = new StringBuilder(256);
			try
			{
				// Gives the canonical files directory plus "ifap"; null is returned if context is
				// null or canonicalization throws.
				sb.append(context.getFilesDir().getCanonicalPath())
						.append(File.separator).append("ifap");
				sb.trimToSize();
				path = sb.toString();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return path;
	}

	/**
	 * 安装下载的安装包
	 * **/
	private void installApk()
	{
		downloading = false;
		// The path is rebuilt from saveDirectory, the directory downloadApk wrote ifa.apk into.
		String name = saveDirectory + File.separator + "ifa.apk";
		File file_path = new File(name);
		if (!file_path.exists())
		{
			Toast.makeText(
					context,
					"procDwnldPckgComplete---> 安装更新的apk时发现该文件不存在",
					Toast.LENGTH_SHORT).show();
		} else
		{
			try
			{
				// Makes the file world-readable so the separate installer process can open it
				// through the file Uri.
				Runtime.getRuntime().exec("chmod 644 " + name);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file_path),
					"application/vnd.android.package-archive");
			// Needed to start an activity from a Context that may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// finished is set only when the installer was launched; a missing file just shows a
			// toast.
			finished = true;
		}
	}

	/**
	 * 复位所有状态
	 * **/
	private void resetState()
	{
		// Restores the full retry budget for any later download.
		retryCount = 10;
		downloading = false;
		if (apkFile != null && apkFile.exists())
		{
			apkFile.delete();
			apkFile = null;
		}
		if (downloadThread != null)
		{
			// Sets the flag the download loop polls; a thread that is still reading will stop at
			// its next buffer.
			downloadThread.interrupt();
		}
		finished = true;
	}

	public void startDownload()
	{
		// hasUpdate is set on the check thread just before OnSuccess, so calling this from within
		// that callback proceeds.
		if (hasUpdate)
		{
			downloadThread = new Thread(new Runnable() {
			    @Override
			    public void run()
			    {
				downloadApk(packageLocation, saveDirectory, "ifa.apk");
			    }
			});
			downloadThread.start();
		} else
		{
			Log.e("UpgradeManager", "没有可用的安装包更新");
		}
	}

	/**
	 * 检查升级
	 * 
	 * @param callback
	 *            回调
	 * @param platformId
	 *            应用id
	 * @param customerId
	 *            平台id
	 * */
	public void checkUpgrade(final CheckCallBack callback,
			final String platformId, final String customerId)
	{
		// Stored for the query thread; callbacks from there run on that worker thread, not the
		// caller's.
		this.callBack = callback;
		if (context == null)
		{
			Log.e("UpgradeManager", "mContext为空");
			// The early failures call back synchronously on the caller's thread.
			callback.OnFailure();
		} else if ("".equals(serverUrl))
		{
			Log.e("UpgradeManager", "升级服务器地址为空");
			callback.OnFailure();
		} else
		{
			// Without a network only finished is set; the query still runs and will fail in
			// httpGet, giving OnFailure.
			if (!isNetworkAvailable())
			{
				finished = true;
			}
			try
			{
				// On failure currentVersionCode stays -1, so any numeric server version above -1
				// counts as newer.
				currentVersionCode = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
				Log.e("UpgradeManager", "获取当期应用版本号异常");
				finished = true;
			}
			UpgradeManager.platformId = platformId;
			UpgradeManager.terminalId = customerId;
			Log.e("UpgradeManager", "获取到当前应用版本号为 : "
					+ currentVersionCode);
			new Thread(new Runnable() {
			    @Override
			    public void run()
			    {
				// Builds serverUrl/stb/getUpgradeInfor/platformId/terminalId/versionCode; e.g. ids
				// "p1" and "t7" with code 12 give .../stb/getUpgradeInfor/p1/t7/12.
				StringBuffer urlBuf = new StringBuffer(1024);
				urlBuf.append(serverUrl);
				urlBuf.append("/stb/getUpgradeInfor/");
				urlBuf.append(UpgradeManager.platformId).append("/");
				urlBuf.append(UpgradeManager.terminalId).append("/");
				urlBuf.append(String.valueOf(currentVersionCode));
				urlBuf.trimToSize();
				Log.e("UpgradeManager", "访问升级服务器："
						+ urlBuf.toString());
				String serverReturn = httpGet(urlBuf.toString());
				if (serverReturn == null)
				{
					callBack.OnFailure();
					finished = true;
				} else
				{
					if (applyUpgradeInfo(parseUpgradeXml(serverReturn)))
					{
						Log.e("UpgradeManager", "有新版本可以更新");
						hasUpdate = true;
						callBack.OnSuccess();
					} else
					{
						Log.e("UpgradeManager", "没有新版本可以更新");
						callBack.OnFailure();
					}
				}
			    }
			}).start();
		}
	}

	/**
	 * 判断设备是否联网
	 * **/
	public boolean isNetworkAvailable()
	{
		ConnectivityManager manager = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as offline.
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
		{
			return true;
		} else
			Log.e("UpgradeManager", "当前设备未接入网络，取消系统更新检测");
		return false;
	}
}
