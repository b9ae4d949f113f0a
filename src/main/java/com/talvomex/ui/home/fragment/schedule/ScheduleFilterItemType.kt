/*
 * Gson type token capturing ArrayList<ScheduleDetails> for generic deserialization.
 */
package com.talvomex.ui.home.fragment.schedule

import com.google.gson.reflect.TypeToken
import com.talvomex.data.ScheduleDetails

class ScheduleFilterItemType : TypeToken<ArrayList<ScheduleDetails>>()
