package net.soldemex.openvpn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

/**
 * Renames and deletes imported profiles (the .ovpn files in app-private storage) on the screen's
 * behalf. Bundled profiles are assets and are never touched.
 */
public class OpenVPNService extends Service {

    /**
     * Thrown by ProfileUtil.read_file for a type other than bundled or imported, as
     * ProfileUtilTest shows.
     */
    public static class InternalError extends RuntimeException {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Names arrive without the suffix; the file on disk carries ".ovpn".
        String profile = intent.getStringExtra("net.soldemex.openvpn.PROFILE") + ".ovpn";
        if ("net.soldemex.openvpn.RENAME_PROFILE".equals(intent.getAction())) {
            String newname = intent.getStringExtra("net.soldemex.openvpn.NEW_PROFILE") + ".ovpn";
            new File(getFilesDir(), profile).renameTo(new File(getFilesDir(), newname));
        } else if ("net.soldemex.openvpn.DELETE_PROFILE".equals(intent.getAction())) {
            deleteFile(profile);
        }
        // stopSelf(startId) stops only if no later start is pending; not sticky, so a killed
        // service is not restarted.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
