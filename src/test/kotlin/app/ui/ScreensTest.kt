/*
 * The screens with no data behind them, drawn with content: their texts, and the chips or fields
 * a user changes on them.
 */
package app.ui

import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.assistant.AssistantScreen
import app.assistant.MeetingScreen
import app.assistant.ParticipantsSheet
import app.assistant.ScheduleMeetingSheet
import app.ui.state.ConnectionState
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * onNodeWithText fails when no node or several nodes match, so each text must appear exactly
     * once on the screen.
     */
    private fun assertTexts(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertExists() }

    /** Taps chip [tap], which becomes the only selected one of its row ([other] was selected before). */
    private fun tapChip(tap: String, other: String) {
        // The first node with the label is taken, and indexing fails if there is none.
        val chip = { label: String -> rule.onAllNodesWithText(label)[0] }
        // assertIsSelected also fails on a node with no selection state, so these labels must sit
        // on selectable chips.
        chip(other).assertIsSelected()
        chip(tap).assertIsNotSelected().performClick()
        chip(tap).assertIsSelected()
        chip(other).assertIsNotSelected()
    }

    @Test
    fun meetingScreen() {
        // CONTENT draws the full agenda, where Going starts selected and Declined does not.
        rule.setContent { MeetingScreen(ConnectionState.CONTENT, "Weekly sync", {}, {}, {}) }
        assertTexts("Weekly sync", "Join call", "organiser · going", "weekly-sync-notes.md", "Post-meeting")
        tapChip("Declined", "Going")
    }

    @Test
    fun participantsSheet() {
        rule.setContent { ParticipantsSheet(ConnectionState.CONTENT, {}, {}) }
        // The counts in this text come from the sheet itself, since only a state and two lambdas
        // are passed in.
        assertTexts("4 participants · 1 raised hand", "speaking · hand raised", "Reactions")
        tapChip("Camera", "Mic")
    }

    @Test
    fun scheduleMeetingSheet() {
        rule.setContent { ScheduleMeetingSheet(ConnectionState.CONTENT, {}, {}) }
        assertTexts("TITLE", "Weekly sync", "@rowan:chat.example", "Create room + event")
        // onNode needs exactly one editable node, so the sheet must hold a single text field.
        rule.onNode(hasSetTextAction()).performTextInput("Design review")
        rule.onNode(hasSetTextAction()).assertTextEquals("Design review")
    }

    @Test
    fun assistantConversation() {
        rule.setContent { AssistantScreen(ConnectionState.CONTENT, {}, {}) }
        assertTexts("Summary", "Citations", "Extract action items with owners and due dates", "Draft a status update for the team")
        rule.onNode(hasSetTextAction()).performTextInput("What changed?")
        rule.onNode(hasSetTextAction()).assertTextEquals("What changed?")
        // After Send, the field's texts must be exactly the placeholder and an empty edited text.
        rule.onNodeWithText("Send").performClick()
        // Send empties the draft, so the placeholder is back.
        rule.onNode(hasSetTextAction()).assertTextEquals("Ask the assistant", "")
    }

    @Test
    fun assistantPanel() {
        // With a fourth lambda AssistantScreen draws a panel whose texts differ from the
        // three-lambda call above.
        rule.setContent { AssistantScreen(ConnectionState.CONTENT, {}, {}, {}) }
        assertTexts("Reads only what you grant", "Suggested", "At-risk groups", "Post-storm rollup")
        tapChip("Workspace", "This chat")
    }
}
