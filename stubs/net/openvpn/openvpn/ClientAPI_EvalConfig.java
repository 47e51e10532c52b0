// Stand-in for the VPN core library's result of evaluating a profile: only what the app calls.
package net.openvpn.openvpn;

public class ClientAPI_EvalConfig {
    private final boolean error;

    ClientAPI_EvalConfig(boolean error) {
        this.error = error;
    }

    public boolean getError() {
        return error;
    }
}
