/*
 * Decides whether a URL fully matches any registered regex, and also holds plain flags for back,
 * close, title bar and menu behavior. Patterns are compiled lazily and cached in the map.
 */
package com.selnotro.atwork.infrastructure.support

import com.selnotro.atwork.infrastructure.utils.MapUtil
import com.selnotro.atwork.infrastructure.utils.StringUtils
import java.util.HashMap
import java.util.regex.Pattern

class BackRegexFilter {

    private val patternCache: HashMap<String, Pattern?> = HashMap()

    var showBackButton: Boolean = true
    var comboBackEnabled: Boolean = false
    var closeOnBack: Boolean = false
    var isAlwaysShowClose: Boolean = false//一直显示 close 按钮
    var showTitleBar: Boolean = false
    var showMenu: Boolean = true

    fun addRegexes(comboBackRegexs: Array<String>): BackRegexFilter {

        for(regex in comboBackRegexs) {
            // Each regex is stored without a compiled pattern. Re-adding a regex resets its cache
            // to null, so it is compiled again on the next match.
            patternCache.put(regex, null)
        }

        return this
    }

    fun matchesBackRegex(url: String?): Boolean {
        if (StringUtils.isEmpty(url)) {
            return false
        }

        if (MapUtil.isEmpty(patternCache)) {
            return false
        }

        for (patternInMap in patternCache) {
            var pattern: Pattern? = patternInMap.value

            if (pattern == null) {
                pattern = Pattern.compile(patternInMap.key)
                // Replacing the value of an existing entry is not a structural change, so the loop
                // can go on iterating the HashMap.
                patternInMap.setValue(pattern)
            }

            val matcher = pattern!!.matcher(url)
            if (matcher.matches()) {
                return true
            }
        }

        return false
    }
}
