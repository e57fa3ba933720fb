/*
 * Carries the parameters of one playback request as a mutable bean. Each private field has a
 * getter and a setter that pass the value straight in or out with no checks or conversion. Most
 * String fields start as empty strings, so their getters return non-null until a setter is given
 * null, but fSource starts as null. Numeric fields start at zero, and playType starts at "0".
 */
package tv.pelbevex.been;

public class PelbevexPlayerInfo {
  private String playUrl = "";
  private String deviceID = "";
  private String platformId = "";
  private String programID = "";
  /**
   * secureKey is kept as a plain String and returned unchanged by getSecureKey, and nothing in
   * this class masks or clears it.
   */
  private String secureKey = "";
  private String cpCode = "";
  private String app_id = "";
  private String checkType = "";
  private String programListID = "";
  /**
   * duration is a long, unlike the int duration in FloatADInfo, and setDuration also takes a long,
   * so no narrowing happens here.
   */
  private long duration = 0L;
  /**
   * The default "0" equals Constants.PLAY_MODEL_VOD, and "1" is Constants.PLAY_MODEL_LIVE. Because
   * this is a String, setPlayType also stores any other text without checking it against those two
   * codes.
   */
  private String playType = "0";
  /**
   * price starts at 0.0F, so an instance whose price was set to 0 looks the same as one whose
   * price was never set.
   */
  private float price = 0.0F;
  private String resolution = "";
  private String columnId = "";
  /**
   * fSource is the only field with no initializer. On a fresh instance getfSource returns null
   * while the other String getters return "", so check it for null before calling methods on it.
   */
  private String fSource;
  /**
   * retain1 through retain5 and extend are free-form strings, and each starts empty and is
   * returned exactly as last set.
   */
  private String retain1 = "";
  private String retain2 = "";
  private String retain3 = "";
  private String retain4 = "";
  private String retain5 = "";
  private String extend = "";

  public String getApp_id() {
    return this.app_id;
  }

  public String getCheckType() {
    return this.checkType;
  }

  public String getColumnId() {
    return this.columnId;
  }

  public String getCpCode() {
    return this.cpCode;
  }

  public String getDeviceID() {
    return this.deviceID;
  }

  public long getDuration() {
    return this.duration;
  }

  public String getExtend() {
    return this.extend;
  }

  public String getPlatformId() {
    return this.platformId;
  }

  public String getPlayType() {
    return this.playType;
  }

  public String getPlayUrl() {
    return this.playUrl;
  }

  public float getPrice() {
    return this.price;
  }

  public String getProgramID() {
    return this.programID;
  }

  public String getProgramListID() {
    return this.programListID;
  }

  public String getResolution() {
    return this.resolution;
  }

  public String getRetain1() {
    return this.retain1;
  }

  public String getRetain2() {
    return this.retain2;
  }

  public String getRetain3() {
    return this.retain3;
  }

  public String getRetain4() {
    return this.retain4;
  }

  public String getRetain5() {
    return this.retain5;
  }

  public String getSecureKey() {
    return this.secureKey;
  }

  public String getfSource() {
    return this.fSource;
  }

  public void setApp_id(String app_id) {
    this.app_id = app_id;
  }

  public void setCheckType(String checkType) {
    this.checkType = checkType;
  }

  public void setColumnId(String columnId) {
    this.columnId = columnId;
  }

  public void setCpCode(String cpCode) {
    this.cpCode = cpCode;
  }

  public void setDeviceID(String deviceID) {
    this.deviceID = deviceID;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void setExtend(String extend) {
    this.extend = extend;
  }

  public void setPlatformId(String platformId) {
    this.platformId = platformId;
  }

  public void setPlayType(String playType) {
    this.playType = playType;
  }

  public void setPlayUrl(String playUrl) {
    this.playUrl = playUrl;
  }

  public void setPrice(float price) {
    this.price = price;
  }

  public void setProgramID(String programID) {
    this.programID = programID;
  }

  public void setProgramListID(String programListID) {
    this.programListID = programListID;
  }

  public void setResolution(String resolution) {
    this.resolution = resolution;
  }

  public void setRetain1(String retain1) {
    this.retain1 = retain1;
  }

  public void setRetain2(String retain2) {
    this.retain2 = retain2;
  }

  public void setRetain3(String retain3) {
    this.retain3 = retain3;
  }

  public void setRetain4(String retain4) {
    this.retain4 = retain4;
  }

  public void setRetain5(String retain5) {
    this.retain5 = retain5;
  }

  public void setSecureKey(String secureKey) {
    this.secureKey = secureKey;
  }

  public void setfSource(String fSource) {
    this.fSource = fSource;
  }
}
