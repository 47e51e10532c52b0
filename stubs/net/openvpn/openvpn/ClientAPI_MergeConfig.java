// Stand-in for the VPN core library's result of merging a profile file: only what the app calls.
package net.openvpn.openvpn;

public class ClientAPI_MergeConfig {
    private final String status;
    private final String basename;
    private final String profileContent;

    ClientAPI_MergeConfig(String status, String basename, String profileContent) {
        this.status = status;
        this.basename = basename;
        this.profileContent = profileContent;
    }

    public String getStatus() {
        return status;
    }

    public String getBasename() {
        return basename;
    }

    public String getProfileContent() {
        return profileContent;
    }
}
