// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): FolderSchema: the folder properties the app asks for (DisplayName, FolderClass).
package microsoft.exchange.webservices.data.core.c.c;

public class f {
    public static final String dlb = "DisplayName";
    public static final String dnE = "FolderClass";
}
