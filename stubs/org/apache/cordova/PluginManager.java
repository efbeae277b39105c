// Stands in for Apache Cordova's PluginManager and ConfigXmlParser: maps each service of res/xml/config.xml to its plug-in and runs a page's exec on it.
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {

    private final CordovaInterface cordova;
    private final Map<String, String> classNames = new HashMap<>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<>();

    public PluginManager(Context context, CordovaInterface cordova) {
        this.cordova = cordova;
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (0 == id) {
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            String service = null;
            for (int type = xml.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("feature".equals(xml.getName())) {
                    service = xml.getAttributeValue(null, "name");
                } else if ("param".equals(xml.getName()) && null != service
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    classNames.put(service, xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            xml.close();
        }
    }

    public synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        String className = classNames.get(service);
        if (null == plugin && null != className) {
            try {
                plugin = (CordovaPlugin) Class.forName(className).newInstance();
                plugin.privateInitialize(cordova);
                plugins.put(service, plugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return plugin;
    }

    public void exec(String service, String action, String callbackId, String rawArgs, CallbackContext.ResultSender sender) {
        CallbackContext callbackContext = new CallbackContext(callbackId, sender);
        CordovaPlugin plugin = getPlugin(service);
        if (null == plugin) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Class not found"));
            return;
        }
        try {
            if (!plugin.execute(action, rawArgs, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION, (String) null));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
        }
    }
}
