// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): a request the server refused or that did not reach it; the HTTP status is in the message, "(401)" for bad credentials.
package microsoft.exchange.webservices.data.core.exception.service.remote;

public class ServiceRequestException extends Exception {

    public ServiceRequestException(String message) {
        super(message);
    }

    public ServiceRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
