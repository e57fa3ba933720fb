package tv.pelbevex.been;

import java.util.List;

/**
 * The ads of one type ("before", "pause", "float", ...).
 */
public class AdInfos {
    public String m_type;
    public List<AdInfo> m_info;
}
