// Stand-in for the VPN core library's client, which no registry serves: it merges a profile file with
// the files it references and checks that the result names a server. Only what the app calls.
package net.openvpn.openvpn;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class ClientAPI_OpenVPNClient {
    /**
     * Only these four directives are inlined here; the library's merge also inlines other
     * file-referencing directives, such as tls-crypt.
     */
    private static final List<String> INLINED = Arrays.asList("ca", "cert", "key", "tls-auth");

    public static ClientAPI_MergeConfig merge_config_static(String path, boolean followReferences) {
        File file = new File(path);
        if (!file.getName().endsWith(".ovpn")) {
            return new ClientAPI_MergeConfig("MERGE_OVPN_EXT_FAIL", null, null);
        }
        String text;
        try {
            text = read(file);
        } catch (IOException e) {
            return new ClientAPI_MergeConfig("MERGE_OVPN_FILE_FAIL", null, null);
        }
        StringBuilder merged = new StringBuilder();
        for (String line : text.split("\r?\n")) {
            String[] words = line.trim().split("\\s+");
            if (followReferences && words.length >= 2 && INLINED.contains(words[0])) {
                File ref = new File(words[1]);
                if (!ref.isAbsolute()) {
                    ref = new File(file.getParentFile(), words[1]);
                }
                try {
                    merged.append('<').append(words[0]).append(">\n").append(read(ref).trim())
                            .append("\n</").append(words[0]).append(">\n");
                } catch (IOException e) {
                    return new ClientAPI_MergeConfig("MERGE_REF_FAIL", null, null);
                }
                if (words[0].equals("tls-auth") && words.length > 2) {
                    merged.append("key-direction ").append(words[2]).append('\n');
                }
            } else {
                merged.append(line).append('\n');
            }
        }
        return new ClientAPI_MergeConfig("MERGE_SUCCESS", file.getName(), merged.toString());
    }

    /**
     * Here a remote line alone passes; the library's evaluation parses the whole profile and
     * reports other errors too.
     */
    public static ClientAPI_EvalConfig eval_config_static(ClientAPI_Config config) {
        for (String line : config.content.split("\r?\n")) {
            if (line.trim().split("\\s+")[0].equals("remote")) {
                return new ClientAPI_EvalConfig(false);
            }
        }
        return new ClientAPI_EvalConfig(true);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
