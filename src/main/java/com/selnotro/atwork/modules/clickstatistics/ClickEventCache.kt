/*
 * Keeps click events in memory, grouped by type, and loads each type's list from ClickStatisticDao
 * the first time it is asked for. Recording a click is handed to the executor as a RecordTask,
 * which reads and changes these cached lists.
 */
package com.selnotro.atwork.modules.clickstatistics

import com.velbevan.executor.ExecutorProvider2
import com.velbevan.db.service.dao.ClickStatisticDao
import com.selnotro.atwork.infrastructure.model.clickStatistics.ClickEvent
import com.selnotro.atwork.infrastructure.model.clickStatistics.Type

import java.util.ArrayList
import java.util.HashMap

object ClickEventCache {
    private val eventCache = HashMap<Type, ArrayList<ClickEvent>>()

    fun getEvents(type: Type): ArrayList<ClickEvent> {
        // A type is loaded only once. Later calls return that same list object, so any change made
        // through it stays cached until clear().
        if (null == eventCache[type]) {
            eventCache[type] = ClickStatisticDao.getInstance().loadStatistics(type) as ArrayList<ClickEvent>
        }
        return eventCache[type]!!
    }

    fun record(id: String, type: Type) {
        ExecutorProvider2.getExecutor().execute(RecordTask(type, id))
    }

    private fun searchById(id: String, list: List<ClickEvent>): ClickEvent? {
        // Gives the first event with a matching id, or null if none matches or the list is empty.
        return list.firstOrNull { id == it.id }
    }

    /**
     * 查找统计元素方法
     */
    @JvmStatic
    fun findEvent(cache: ClickEventCache, id: String, list: List<ClickEvent>): ClickEvent? {
        return cache.searchById(id, list)
    }

    fun clear() {
        eventCache.clear()
    }
}
