/*
 * Singleton whose sendReport logs the VpnConnectReport event and then sets the report-sent flag.
 * sendReport does not read that flag itself.
 */
package unnamed;

import free.vpn.unblockwebsite.MainApplication;

/**
 * Sends the connection report. No report service can be had, so it goes to the event log, once:
 * AppPrefs.isReportSent stays true afterwards.
 */
public class VpnController {
    private static final VpnController instance = new VpnController();

    public static VpnController getInstance() {
        return instance;
    }

    public void sendReport() {
        com.free.base.analytics.Analytics.logEvent("VpnConnectReport");
        AppPrefs.setReportSent(MainApplication.getInstance(), true);
    }
}
