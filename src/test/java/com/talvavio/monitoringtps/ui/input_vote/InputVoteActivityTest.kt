/*
 * Builds the vote-input activity under Robolectric, clicks its toolbar's image button and checks
 * that the activity is finishing.
 */
package com.talvavio.monitoringtps.ui.input_vote

import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.talvavio.monitoringtps.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InputVoteActivityTest {
    @Test
    fun backArrowClosesTheScreen() {
        val activity = Robolectric.buildActivity(InputVoteActivity::class.java).setup().get()
        // The next line takes the toolbar's direct children and keeps the ImageButtons; single()
        // fails the test if there is none or more than one.
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar_input_vote)
        (0 until toolbar.childCount).map(toolbar::getChildAt).filterIsInstance<ImageButton>().single().performClick()
        // isFinishing is true once finish() has been called, so the test needs no further
        // lifecycle steps.
        assertTrue(activity.isFinishing)
    }
}
