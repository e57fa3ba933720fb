package tv.pelbevex.been;

import java.util.List;

/**
 * One ad: its ids, its extend string and its materials.
 */
public class AdInfo {
    public int m_aid;
    public int m_mid;
    public String m_ext;
    public List<MaterialInfo> m_material;
}
