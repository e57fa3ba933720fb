package tv.pelbevex.vds;

/**
 * Filled by the native VDS side with the result of a call.
 */
public class TransferData {
    private String result;

    public String getResult() {
        return result;
    }
}
