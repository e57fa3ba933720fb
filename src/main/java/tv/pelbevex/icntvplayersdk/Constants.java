/*
 * Holds the play-model codes, "1" for live and "0" for VOD, plus two shared fair semaphores with
 * one permit each.
 */
package tv.pelbevex.icntvplayersdk;

import java.util.concurrent.Semaphore;

public class Constants {
  public static final String PLAY_MODEL_LIVE = "1";
  public static final String PLAY_MODEL_VOD = "0";
  public static Semaphore mSemaphoreEnd = new Semaphore(1, true);
  public static Semaphore mSemaphoreUnit = new Semaphore(1, true);
}
