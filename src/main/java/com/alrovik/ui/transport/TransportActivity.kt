package com.alrovik.ui.transport

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alrovik.R

/**
 * Hosts a screen opened from another one: "destination" names it (the menu search, which is not
 * part of this app), "name" titles it.
 */
class TransportActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transport)
        // A missing "name" extra gives null, which leaves the title empty.
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("name")
    }
}
