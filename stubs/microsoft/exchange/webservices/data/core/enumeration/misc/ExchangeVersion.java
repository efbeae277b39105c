// Stand-in for the EWS Java client library (called by partly obfuscated names, can't be had here): the enum of that name.
package microsoft.exchange.webservices.data.core.enumeration.misc;

public enum ExchangeVersion {
    Exchange2007_SP1,
    Exchange2010,
    Exchange2010_SP1,
    Exchange2010_SP2
}
