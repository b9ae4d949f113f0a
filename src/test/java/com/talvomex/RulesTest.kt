/*
 * Checks the pure helpers the job tests depend on: money formatting in Utils, the password length
 * rule, and the StatusCodes table that maps a booking status number to its label, next button text
 * and next event. No Android runtime is needed here.
 */
package com.talvomex

import com.talvomex.util.AppConstants.StatusCodes
import com.talvomex.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the jobs rest on: shown amounts, the password rule, status-to-button steps. */
class RulesTest {
    @Test
    fun amountsShowTwoDecimalsRoundedHalfUp() {
        // A whole number still shows two decimals, and a third decimal of 5 rounds up, as in
        // 12.345 to 12.35 and 0.095 to 0.10.
        assertEquals("72.00", Utils.round(72.0))
        assertEquals("12.35", Utils.round(12.345))
        assertEquals("0.10", Utils.round(0.095))
    }

    @Test
    fun aNewPasswordNeedsTheMinimumLength() {
        // Seven characters are refused and eight pass, so the minimum is eight.
        assertFalse(Utils.isValidPassword("1234567"))
        assertTrue(Utils.isValidPassword("12345678"))
    }

    @Test
    fun eachStatusOffersItsNextStep() {
        // Statuses 1 to 4 each carry the button for the next step. Status 4's button text and
        // event are the same word.
        assertEquals(listOf("Accept", "Start", "Complete", "WAITING_QC"), (1..4).map { StatusCodes.getStatusCode(it).nextButtonText })
        assertEquals(listOf("ACCEPTED", "STARTED", "SUCCESSFUL", "WAITING_QC"), (1..4).map { StatusCodes.getStatusCode(it).nextEvent })
        // Status 9 is Hold, and an unknown code such as 42 falls back to STATUS_NONE instead of
        // failing.
        assertEquals("Hold", StatusCodes.getStatusCode(9).statusCodeText)
        assertEquals(StatusCodes.STATUS_NONE, StatusCodes.getStatusCode(42))
    }
}
