// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): the enum of that name.
package microsoft.exchange.webservices.data.core.enumeration.property;

public enum BasePropertySet {
    IdOnly,
    FirstClassProperties
}
