/*
 * Counts one click off the calling thread. It finds or creates the cached event, increments it,
 * saves it and refreshes the app list.
 */
package com.selnotro.atwork.modules.clickstatistics

import com.velbevan.db.service.dao.ClickStatisticDao
import com.selnotro.atwork.infrastructure.model.clickStatistics.ClickEvent
import com.selnotro.atwork.infrastructure.model.clickStatistics.Type
import com.selnotro.atwork.modules.app.fragment.AppFragment

class RecordTask(private val type: Type, private val id: String) : Runnable {

    override fun run() {
        val cache = ClickEventCache
        var event: ClickEvent? = null
        val events = cache.getEvents(type)
        event = ClickEventCache.findEvent(cache, id, events)
        if (event == null) {
            event = ClickEvent(id, type)
            // Adding the new event to the cached list lets later tasks with the same id find it
            // instead of creating another.
            events.add(event)
        }
        event.click()
        ClickStatisticDao.getInstance().saveStatistic(event)
        AppFragment.refreshAppList()
    }

}
