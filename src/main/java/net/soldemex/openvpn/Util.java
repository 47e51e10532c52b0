package net.soldemex.openvpn;

/**
 * Formats bytes as uppercase hex, two characters per byte, high nibble first; the bytes {0x0A,
 * 0xFF} become "0AFF".
 */
public class Util {
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    public static String bytesToHex(byte[] bytes) {
	char[] hexChars = new char[bytes.length * 2];
	for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	}
	return new String(hexChars);
    }
}
