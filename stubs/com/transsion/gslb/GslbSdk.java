// Stand-in for the GSLB host-lookup SDK (not served here): only the members this SDK calls.
// A host's address is the Java system property "gslb.<host>" (for example
// -Dgslb.pay.host.example=http://127.0.0.1:8080); a host without one keeps its own address. This
// is how a run or a test points the SDK's backend at this machine.
package com.transsion.gslb;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class GslbSdk {

    public interface InitListener {
        void onComplete();

        void onResult(Map<String, String> hosts);
    }

    /** Answers at once with the addresses set for the hosts. */
    public static void init(Context context, String[] hosts, InitListener listener) {
        Map<String, String> result = new HashMap<>();
        for (String host : hosts) {
            String address = System.getProperty("gslb." + host);
            if (address != null) {
                result.put(host, address);
            }
        }
        listener.onResult(result);
        listener.onComplete();
    }

    /** The url with its scheme, host and port replaced by the address set for its host. */
    public static String getDomain(String url, boolean useCache) {
        Uri uri = Uri.parse(url);
        String address = uri.getHost() == null ? null : System.getProperty("gslb." + uri.getHost());
        if (address == null) {
            return url;
        }
        String origin = uri.getScheme() + "://" + uri.getEncodedAuthority();
        return address + url.substring(origin.length());
    }
}
