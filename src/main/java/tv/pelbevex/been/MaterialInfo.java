package tv.pelbevex.been;

/**
 * One material of an ad: an image or a video, with its play time in seconds.
 */
public class MaterialInfo {
    public int m_id;
    public String m_type;
    public String m_filePath;
    public int m_playTime;
}
