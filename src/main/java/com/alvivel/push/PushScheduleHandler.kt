/*
 * Statistics reporter whose onReport ignores its title, id and time arguments.
 */
package com.alvivel.push

import push.api.StatisticsReporter

class PushScheduleHandler : StatisticsReporter {
    override fun onReport(
        title: String,
        id: Long,
        startTime: String,
        endTime: String
    ) {
    }

}
