/*
 * Plugin contract for a printer and scanner: init and release, copy count and density settings,
 * listener registration, and printer info and status queries by IP address that return strings.
 */
package com.selnotro.atwork.infrastructure.plugin.zebra;

import android.content.Context;

import com.selnotro.atwork.infrastructure.plugin.IPlugin;

public interface IZebraPlugin extends IPlugin {

    void init(Context context);

    void setCopies(int count);

    void setDensity(int density);

    void release();

    String queryPrinterInfo(Context context, String ipAddress);

    String queryPrinterStatus(Context context, String ipAddress);

    void setScanListener(ZebraScanListener scanListener);

    void setPrinterListener(ZebraPrinterListener printerListener);
}
