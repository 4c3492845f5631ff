/*
 * Each ConnectionState branch as a real screen (the meeting agenda) draws it: a skeleton, the
 * empty row, an error whose Retry works, and the offline banner above the content.
 */
package app.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.assistant.MeetingScreen
import app.ui.state.ConnectionState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectionStateBranchesTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun eachStateDrawsItsBranch() {
        // The state sits in mutableStateOf, so each later assignment recomposes MeetingScreen with
        // the next branch before the following finder runs.
        val state = mutableStateOf(ConnectionState.LOADING)
        var retries = 0
        // The last lambda is the retry callback; retries counts its calls.
        rule.setContent { MeetingScreen(state.value, "Weekly sync", {}, {}, { retries++ }) }
        rule.onNodeWithContentDescription("Loading").assertExists()
        // Attendees belongs to the agenda content, so it is absent while loading.
        rule.onNodeWithText("Attendees").assertDoesNotExist()

        state.value = ConnectionState.EMPTY
        rule.onNodeWithText("No agenda yet").assertExists()
        // Each state replaces the previous branch, so the skeleton is gone once EMPTY is set.
        rule.onNodeWithContentDescription("Loading").assertDoesNotExist()

        state.value = ConnectionState.ERROR
        rule.onNodeWithText("Meeting could not load").assertExists()
        rule.onNodeWithText("Retry").performClick()
        assertEquals(1, retries)

        state.value = ConnectionState.OFFLINE
        rule.onNodeWithText("You are offline").assertExists()
        // Offline still draws the content under the banner, and its Retry calls the same callback,
        // taking retries to 2.
        rule.onNodeWithText("Attendees").assertExists()
        rule.onNodeWithText("Retry").performClick()
        assertEquals(2, retries)
    }
}
