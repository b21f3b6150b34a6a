package common

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the watch app's activities.
 */
open class BaseActivity : AppCompatActivity()
