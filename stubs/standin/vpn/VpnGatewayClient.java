// Stand-in for the tunnel handshake of the VPN engines (ics-openvpn, Sangfor): no traffic is carried,
// only the login against the gateway at host:port, which answers over HTTP as the backend stand-in does.
package standin.vpn;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class VpnGatewayClient {

    /**
     * null when the gateway let the user in, else the gateway's message; throws when it can't be reached.
     */
    public static String login(String host, int port, String username, String password) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host + ":" + port + "/vpn-gateway/login").openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        String body = "{\"username\":" + quote(username) + ",\"password\":" + quote(password) + "}";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        InputStream in = 200 == code ? connection.getInputStream() : connection.getErrorStream();
        Scanner scanner = null == in ? null : new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = null != scanner && scanner.hasNext() ? scanner.next() : "";
        connection.disconnect();
        return 200 == code ? null : text;
    }

    private static String quote(String s) {
        return null == s ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
