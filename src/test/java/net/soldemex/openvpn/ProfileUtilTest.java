/*
 * Checks that ProfileUtil.read_file, keyed by a type string, reads a bundled profile from the
 * assets and an imported one from app-private storage. Any other type throws
 * OpenVPNService.InternalError.
 */
package net.soldemex.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileUtilTest {
    @Test
    public void readFileReadsBundledAndImportedAndRejectsOtherTypes() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        FileUtil.writeFileAppPrivate(app, "mine.ovpn", "remote localhost 443\n");
        ProfileUtil util = new ProfileUtil(app);

        // The bundled local.ovpn asset is only checked for its remote line, so other edits to that
        // asset keep this passing.
        assertTrue(util.read_file("bundled", "local.ovpn").contains("remote localhost 1194"));
        assertEquals("remote localhost 443\n", util.read_file("imported", "mine.ovpn"));
        assertThrows(OpenVPNService.InternalError.class, () -> util.read_file("remote", "mine.ovpn"));
    }
}
