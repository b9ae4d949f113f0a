/*
 * Gson target for a schedule reply: a list of dated entries plus a count.
 */
package com.talvomex.data

class ScheduleResponse {

    val data = arrayListOf<ScheduleDetails>()

    val count: Number = 0

}
