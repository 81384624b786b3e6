/*
 * Shows the vote input layout under a toolbar whose back icon closes the screen.
 */
package com.talvavio.monitoringtps.ui.input_vote

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import com.talvavio.monitoringtps.R

class InputVoteActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_vote)
        toolbarUI()
    }

    private fun toolbarUI() {
        // After this call, supportActionBar returns the toolbar's bar, which the two !! below rely
        // on.
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar_input_vote))
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // Home-as-up is off, so this icon and its listener alone handle going back, by finishing
        // the activity.
        findViewById<MaterialToolbar>(R.id.toolbar_input_vote).setNavigationIcon(R.drawable.ic_baseline_arrow_back_ios_24)
        findViewById<MaterialToolbar>(R.id.toolbar_input_vote).setNavigationOnClickListener {
            finish()
        }
    }
}
