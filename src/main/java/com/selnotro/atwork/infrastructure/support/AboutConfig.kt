/*
 * Reads the About page flags for introducing friends and for feedback from properties; each flag
 * stays true unless its key is present.
 */
package com.selnotro.atwork.infrastructure.support

import java.util.Properties

class AboutConfig: BaseConfig() {

    var isNeedIntroFriends: Boolean = true
        private set

    var isNeedFeedback: Boolean = true
        private set


    override fun loadProperties(pro: Properties) {

        //"关于" 页面, "给朋友介绍" 入口
        //"意见反馈" 入口

        val introFriendsString = pro.getProperty("ABOUT_WORKPLUS_NEED_INTRO_FRIENDS")
        if (introFriendsString != null) {
            // parseBoolean yields true only for true in any letter case, so a present value such
            // as yes or 1 turns the entry off.
            isNeedIntroFriends = java.lang.Boolean.parseBoolean(introFriendsString)
        }

        val needFeedbackString = pro.getProperty("ABOUT_WORKPLUS_NEED_FEEDBACK")
        if (needFeedbackString != null) {
            isNeedFeedback = java.lang.Boolean.parseBoolean(needFeedbackString)
        }

    }
}
