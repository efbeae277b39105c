package com.selnotro.atwork.infrastructure.model.clickStatistics

import java.math.BigInteger

/**
 * 点击统计: how often the element with this id was clicked. Sorts by count, most clicked first.
 */
class ClickStatistic() : Comparable<ClickStatistic> {

    var id: String = ""

    var count: BigInteger = BigInteger.ZERO

    var type: Type? = null

    constructor(id: String, type: Type) : this() {
        this.id = id
        this.type = type
    }

    fun click() {
        count = count.add(BigInteger.ONE)
    }

    override fun compareTo(other: ClickStatistic): Int = other.count.compareTo(count)

    companion object {
        fun toIds(statistics: List<ClickStatistic>): List<String> = statistics.map { it.id }
    }
}

typealias ClickEvent = ClickStatistic
