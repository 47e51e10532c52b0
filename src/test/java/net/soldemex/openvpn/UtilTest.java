/*
 * Checks Util.bytesToHex on three bytes: 0x0A, 0xFF and 0 give 0AFF00.
 */
package net.soldemex.openvpn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {
    @Test
    public void bytesToHexGivesTwoUppercaseDigitsPerByte() {
        assertEquals("0AFF00", Util.bytesToHex(new byte[] {0x0A, (byte) 0xFF, 0}));
    }
}
