/*
 * Finds profile names and reads profile text from two sources: files bundled in the app assets and
 * files in app-private storage. get_profile_list URL-decodes both listings, keeps .ovpn names and
 * strips the extension, with asset names first.
 */
package net.soldemex.openvpn;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class ProfileUtil {
    private Context context;

    public ProfileUtil(Context context) {
        this.context = context;
    }

    public String[] get_file_list() {
        return context.fileList();
    }

    public String[] get_assets_list() {
        AssetManager am = context.getAssets();
        String[] files = null;
        try {
            files = am.list("");
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        return files;
    }

    public ArrayList<String> get_profile_list() {
        ArrayList<String> list = new ArrayList<String>();

        String[] assets_list = get_assets_list();
        String[] file_list = get_file_list();
        for (int i = 0; i < assets_list.length; ++i) {
            String filename = URLDecoder.decode(assets_list[i]);
            if (has_ovpn_ext(filename)) {
                // Drops the last five characters, which is the ".ovpn" or ".OVPN" suffix, for
                // example "home.ovpn" becomes "home".
                list.add(filename.substring(0, filename.length() - 5));
            }
        }
        for (int i = 0; i < file_list.length; ++i) {
            String filename = URLDecoder.decode(file_list[i]);
            if (has_ovpn_ext(filename)) {
                list.add(filename.substring(0, filename.length() - 5));
            }
        }
        return list;
    }

    /**
     * type picks the source: "bundled" reads an asset and "imported" reads a private file; any
     * other value throws.
     */
    public String read_file(String type, String profile)
            throws IOException {
        if (type.equals("bundled")) {
            return FileUtil.readAsset(context, profile);
        } else if (type.equals("imported")) {
            return FileUtil.readFileAppPrivate(context, profile);
        } else {
            throw new OpenVPNService.InternalError();
        }
    }

    public static boolean has_ovpn_ext(String filename) {
        if (filename == null)
            return false;
        // The case check is exact: ".Ovpn" and other mixed cases are not matched.
        return filename.endsWith(".ovpn") || filename.endsWith(".OVPN");
    }
}
