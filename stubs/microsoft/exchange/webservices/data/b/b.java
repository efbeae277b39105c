// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): WebCredentials (user name and password).
package microsoft.exchange.webservices.data.b;

public class b {

    public final String username;

    public final String password;

    public b(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
