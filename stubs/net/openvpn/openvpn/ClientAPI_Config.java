// Stand-in for the VPN core library's config holder, which no registry serves: only what the app calls.
package net.openvpn.openvpn;

public class ClientAPI_Config {
    String content = "";

    public void setContent(String content) {
        this.content = content;
    }
}
