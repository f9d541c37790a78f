// Stand-in for the Athena analytics SDK (not served here): only the members this SDK calls.
package analytics.sdk.core.model;

import java.util.Objects;

/** One cell tower seen by the device. */
public class CellRecord {
    public final String mcc;
    public final String mnc;
    public final int cid;
    public final int lac;
    public final int asuLevel;
    public final boolean registered;

    public CellRecord(String mcc, String mnc, int cid, int lac, int asuLevel, boolean registered) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.cid = cid;
        this.lac = lac;
        this.asuLevel = asuLevel;
        this.registered = registered;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CellRecord)) {
            return false;
        }
        CellRecord other = (CellRecord) o;
        return cid == other.cid && lac == other.lac && Objects.equals(mcc, other.mcc) && Objects.equals(mnc, other.mnc);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mcc, mnc, cid, lac);
    }
}
