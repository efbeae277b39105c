/*
 * Returns a conferencing SDK user's name by reading it from the user object.
 */
package com.selnotro.atwork.modules.voip.feedback;

import com.tang.gnettangsdk.IGNetTangUser;

public class UserNameUtil {

    public static String nameOf(IGNetTangUser user) {
        return user.getUserName();
    }

}
