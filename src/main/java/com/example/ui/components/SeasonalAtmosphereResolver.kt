/*
 * Turns a Calendar, by default the current time, into an effective atmosphere mode, an
 * anniversary-window flag, a year count and yyyy-MM-dd keys; callers can pass a fixed date.
 */
package com.example.ui.components

import com.example.data.AtmosphereMode
import com.example.data.SnowKnowledgeData
import java.util.Calendar

/**
 * Date-based resolution of seasonal atmosphere modes and date keys.
 */
object SeasonalAtmosphereResolver {

    fun resolveEffective(
        mode: AtmosphereMode,
        calendar: Calendar = Calendar.getInstance(),
    ): AtmosphereMode = when (mode) {
        // AUTO chooses by month: October gives SPOOKY, December and January give HOLIDAY, and
        // every other month gives CRYO. Explicit modes pass through unchanged.
        AtmosphereMode.AUTO -> when (calendar.get(Calendar.MONTH)) {
            Calendar.OCTOBER -> AtmosphereMode.SPOOKY
            Calendar.DECEMBER, Calendar.JANUARY -> AtmosphereMode.HOLIDAY
            else -> AtmosphereMode.CRYO
        }
        else -> mode
    }

    /** True from December 1 through December 18. */
    fun isAnniversaryWindow(calendar: Calendar = Calendar.getInstance()): Boolean {
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        return month == Calendar.DECEMBER && day in 1..18
    }

    /** Years since 2012, never less than 14. */
    fun yearsOnline(calendar: Calendar = Calendar.getInstance()): Int {
        val year = calendar.get(Calendar.YEAR)
        // The floor of 14 applies whatever ESTABLISHED_YEAR holds.
        return (year - SnowKnowledgeData.ESTABLISHED_YEAR).coerceAtLeast(14)
    }

    fun todayDateKey(calendar: Calendar = Calendar.getInstance()): String {
        val y = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so January needs +1 to become 01.
        val m = calendar.get(Calendar.MONTH) + 1
        val d = calendar.get(Calendar.DAY_OF_MONTH)
        return String.format("%04d-%02d-%02d", y, m, d)
    }

    fun yesterdayDateKey(calendar: Calendar = Calendar.getInstance()): String {
        // Cloning leaves the caller's calendar untouched; add rolls across boundaries, so January
        // 1 yields December 31.
        val copy = (calendar.clone() as Calendar).apply {
            add(Calendar.DAY_OF_MONTH, -1)
        }
        return todayDateKey(copy)
    }
}
