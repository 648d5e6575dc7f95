/*
 * A blocking offline screen whose only action re-checks the connection on each Retry click and
 * reports success to its caller through the activity result.
 */
package com.alrovik.ui.nointernet

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.alrovik.R
import com.alrovik.common.CommonFunctions
import com.alrovik.utils.showToast

/** Shown while there is no connection; Retry closes it once the device is connected again. */
class NoInternetActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_internet)
        findViewById<View>(R.id.btnRefresh).setOnClickListener {
            if (CommonFunctions.isConnected(this)) {
                // RESULT_OK tells the starting activity that the connection is back; leaving by
                // Back keeps the default RESULT_CANCELED.
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                showToast("No internet connection", this)
            }
        }
    }
}
