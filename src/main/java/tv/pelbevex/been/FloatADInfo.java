/*
 * Holds one floating ad's settings as a mutable bean, where plain getters and setters read and
 * write eleven private fields with no validation. Any int or String, including negative values or
 * null, is stored exactly as given.
 */
package tv.pelbevex.been;

public class FloatADInfo {
  /**
   * aid, mid and mtid default to -1, while every other int field defaults to 0, so a fresh
   * instance reports -1 rather than 0 for these three.
   */
  private int aid = -1;
  private int duration = 0;
  private int h = 0;
  private int interval = 0;
  private int mid = -1;
  private int mtid = -1;
  /**
   * pathurl starts as an empty string, so getPathurl returns a non-null value until setPathurl is
   * passed null.
   */
  private String pathurl = "";
  private int start = 0;
  private int w = 0;
  private int x = 0;
  private int y = 0;

  public int getAid() {
    return this.aid;
  }

  public int getDuration() {
    return this.duration;
  }

  public int getH() {
    return this.h;
  }

  public int getInterval() {
    return this.interval;
  }

  public int getMid() {
    return this.mid;
  }

  public int getMtid() {
    return this.mtid;
  }

  public String getPathurl() {
    return this.pathurl;
  }

  public int getStart() {
    return this.start;
  }

  public int getW() {
    return this.w;
  }

  public int getX() {
    return this.x;
  }

  public int getY() {
    return this.y;
  }

  public void setAid(int aid) {
    this.aid = aid;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public void setH(int h) {
    this.h = h;
  }

  public void setInterval(int interval) {
    this.interval = interval;
  }

  public void setMid(int mid) {
    this.mid = mid;
  }

  public void setMtid(int mtid) {
    this.mtid = mtid;
  }

  public void setPathurl(String pathurl) {
    this.pathurl = pathurl;
  }

  public void setStart(int start) {
    this.start = start;
  }

  public void setW(int w) {
    this.w = w;
  }

  public void setX(int x) {
    this.x = x;
  }

  public void setY(int y) {
    this.y = y;
  }
}
