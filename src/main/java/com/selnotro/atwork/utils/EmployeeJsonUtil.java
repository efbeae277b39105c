/*
 * Converts employee and user data to and from org.json objects for Cordova plugin calls, and holds
 * helpers that send results to a Cordova CallbackContext. employeeToJson writes most fields under
 * both a camelCase and a snake_case key and calls positionsToJson for the nested list.
 * parseUserList reads an array of user objects through getJsonString, which turns missing keys
 * into empty strings. The send helpers either serialize an object and report it as OK, or build
 * error result objects and hand them to sendEmptyResult.
 */
package com.selnotro.atwork.utils;

import android.support.annotation.NonNull;

import com.selnotro.atwork.cordova.plugin.model.CordovaErrorResult;
import com.selnotro.atwork.cordova.plugin.model.CordovaStringResult;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeJsonUtil {
    /**
     * A JSONException stops the remaining puts and is only printed, so the object returned may be
     * partly filled. Fields whose value is null are left out, because org.json's put with a null
     * value removes the key.
     */
    public static JSONObject employeeToJson(Employee employee) {
        JSONObject employeeJSON = new JSONObject();

        try {
            employeeJSON.put("identifier", employee.id);
            employeeJSON.put("accountName", employee.username);
            employeeJSON.put("username", employee.username);
            employeeJSON.put("tenantId", employee.domainId);
            employeeJSON.put("domain_id", employee.domainId);
            employeeJSON.put("userId", employee.userId);
            employeeJSON.put("user_id", employee.userId);
            employeeJSON.put("name", employee.name);
            employeeJSON.put("email", employee.email);
            employeeJSON.put("mobile", employee.mobile);
            employeeJSON.put("avatar", employee.avatar);
            employeeJSON.put("gender", employee.gender);
            employeeJSON.put("firstNameLetter", employee.initial);
            employeeJSON.put("sort", employee.sortOrder);
            employeeJSON.put("sort_order", employee.sortOrder);
            employeeJSON.put("status", employee.status);


            String jobTitle = "";
            String orgName = "";
            String corpName = "";


            // The first position supplies the flat job, org and corp fields. With no positions,
            // those keys hold empty strings and no "positions" key is written.
            if (!CollectionUtil.isEmpty(employee.positions)) {
                jobTitle = employee.positions.get(0).jobTitle;
                orgName = employee.positions.get(0).orgName;
                corpName = employee.positions.get(0).corpName;

                JSONArray positionsArray = positionsToJson(employee);
                employeeJSON.put("positions", positionsArray);
            }


            employeeJSON.put("post", jobTitle);
            employeeJSON.put("jobTitle", jobTitle);
            employeeJSON.put("job_title", jobTitle);
            employeeJSON.put("orgName", orgName);
            employeeJSON.put("org_name", orgName);
            employeeJSON.put("corpName", corpName);
            employeeJSON.put("com_name", corpName);
            // Every employee object carries the fixed platform marker "ANDROID".
            employeeJSON.put("platform", "ANDROID");

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return employeeJSON;
    }

    /**
     * Builds one object per position, in list order. employee.positions is iterated directly, so
     * it must not be null; employeeToJson calls this only after its emptiness check. A
     * JSONException ends the loop, and the entries built so far are kept.
     */
    public static JSONArray positionsToJson(Employee employee) {
        JSONArray positionsArray = new JSONArray();

        try {
            for (Position position : employee.positions) {
                JSONObject positionJSON = new JSONObject();
                positionJSON.put("com_name", position.corpName);
                positionJSON.put("org_name", position.orgName);
                positionJSON.put("job_title", position.jobTitle);
                positionJSON.put("path", position.path);
                positionJSON.put("type", position.type);
                positionJSON.put("primary", position.primary);
                positionsArray.put(positionJSON);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return positionsArray;
    }

    /**
     * Returns a new list of User objects, each with mSelect set to true. Returns null for an empty
     * array or for input that fails to parse, so callers must check for null.
     */
    public static ArrayList<User> parseUserList(String jsonString) {
        ArrayList<User> users = new ArrayList<>();
        JSONArray usersJSON;
        try {

            usersJSON = new JSONArray(jsonString);

            if (usersJSON == null) return null;

            if (usersJSON.length() == 0) return null;


            for (int i = 0; i < usersJSON.length(); i++) {
                JSONObject userJSON = usersJSON.getJSONObject(i);

                if (userJSON != null) {
                    User user = new User();
                    // mName and mUsername are each assigned twice; the later keys, "name" and
                    // "username", decide their final values.
                    user.mName = getJsonString(userJSON, "identifier");
                    user.mUserId = getJsonString(userJSON, "userId");
                    user.mDomainId = getJsonString(userJSON, "domainId");
                    user.mUsername = getJsonString(userJSON, "accountName");
                    user.mUsername = getJsonString(userJSON, "username");
                    user.mEmail = getJsonString(userJSON, "email");
                    user.mTel = getJsonString(userJSON, "mobile");
                    user.mAvatar = getJsonString(userJSON, "avatar");
                    user.mName = getJsonString(userJSON, "name");
                    user.mGender = getJsonString(userJSON, "gender");
                    user.mSelect = true;
                    users.add(user);
                }
            }

            return users;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Returns "" when the key is missing. org.json's getString coerces non-string values such as
     * numbers to their string form.
     */
    public static String getJsonString(JSONObject json, String str) {
        String jsonStr = "";
        try {
            jsonStr = json.getString(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * The object is serialized with JsonUtil and parsed again as a JSONObject, so it must
     * serialize to a JSON object, not an array. A parse failure is printed and nothing is sent.
     */
    public static void sendJsonResult(@NonNull Object object, @NonNull CallbackContext callbackContext) {
        try {
            JSONObject result = new JSONObject(JsonUtil.toJson(object));
            sendJsonPluginResult(result, callbackContext);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void sendJsonPluginResult(@NonNull JSONObject jsonObject, @NonNull CallbackContext callbackContext) {
        // Sends an OK result carrying the object, then calls success() on the same context.
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObject));
        callbackContext.success();
    }

    public static void sendEmptyResult(@NonNull Object object, @NonNull CallbackContext callbackContext) {
        // 不发送任何结果
    }


    @Deprecated
    public static void sendStringResourceError(int resourceString, @NonNull CallbackContext callbackContext) {
        // Resolves the resource through BaseApplication.baseContext and wraps the text in a
        // CordovaStringResult for sendEmptyResult.
        sendEmptyResult(new CordovaStringResult(BaseApplication.baseContext.getString(resourceString)), callbackContext);
    }

    @Deprecated
    public static void sendStringError(String errStr, @NonNull CallbackContext callbackContext) {
        sendEmptyResult(new CordovaStringResult(errStr), callbackContext);
    }


    public static void sendErrorText(String message, @NonNull CallbackContext callbackContext) {
        // Wraps the message in a CordovaErrorResult with code -1 and passes it to sendEmptyResult.
        sendEmptyResult(new CordovaErrorResult(-1, message), callbackContext);
    }


    public static void sendErrorResource(int resId, @NonNull CallbackContext callbackContext) {
        // Same as sendErrorText, with the message resolved from a string resource.
        sendEmptyResult(new CordovaErrorResult(-1, BaseApplication.baseContext.getString(resId)), callbackContext);
    }


}
