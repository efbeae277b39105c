// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): a property read before it was loaded, or another fault found on this side.
package microsoft.exchange.webservices.data.core.exception.service.local;

public class ServiceLocalException extends Exception {

    public ServiceLocalException(String message) {
        super(message);
    }
}
