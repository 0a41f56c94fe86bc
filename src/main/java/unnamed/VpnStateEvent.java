/*
 * Carries one flag, which the constructor accepts but does not keep.
 */
package unnamed;

/** Bus event posted when the apps left out of the VPN were saved. */
public class VpnStateEvent {
    public VpnStateEvent(boolean changed) {
    }
}
