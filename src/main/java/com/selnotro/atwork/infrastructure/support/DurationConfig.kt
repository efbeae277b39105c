/*
 * Holds an optional duration and falls back to 86,400,000 (24*60*60*1000) when it is unset or -1.
 */
package com.selnotro.atwork.infrastructure.support

class DurationConfig {

    private var duration: Long? = null


    fun setDuration(duration: Long?) {
        this.duration = duration
    }

    /**
     * Also true for -1, even though getDuration then returns the default.
     */
    fun hasDuration(): Boolean {
        return duration != null
    }

    fun getDuration(): Long {
        if (duration != null) {
            if (-1L != duration) {
                return duration!!
            }
        }

        return 24 * 60 * 60 * 1000L
    }
}
