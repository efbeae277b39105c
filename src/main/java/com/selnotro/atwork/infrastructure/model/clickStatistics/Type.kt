package com.selnotro.atwork.infrastructure.model.clickStatistics

/**
 * 点击统计的对象类型; the int is what click_statistics_.type_ stores.
 */
enum class Type(private val value: Int) {

    APP(0);

    fun intValue(): Int = value

    companion object {
        /**
         * Maps a stored type_ value back; an unknown value gives null.
         */
        fun parse(value: Int): Type? = values().firstOrNull { it.value == value }
    }
}
