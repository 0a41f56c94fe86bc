/*
 * Wraps a Profile whose Bundle is filled by ServerConverter. The country accessor reads the
 * "country" key and gives null when it is absent.
 */
package unnamed;

import android.os.Bundle;

/**
 * A server picked for connecting. Its profile is the Bundle the VPN engine is started with.
 */
public class ServerInfo {
    public Profile profile;

    public static class Profile {
        public final Bundle data = new Bundle();

        public String country() {
            return data.getString("country");
        }
    }
}
