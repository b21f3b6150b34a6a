/*
 * Subclasses supply the fragment through createFragment; onCreate sets the shared layout and adds
 * the fragment into single_fragment_container on a first start only.
 */
package common

import android.os.Bundle
import androidx.fragment.app.Fragment
import ch.pete.wakeupwell.R

/**
 * An activity that shows the one fragment createFragment returns. A null fragment leaves the
 * screen empty (the subclass has then finished the activity).
 */
abstract class SingleFragmentActivity : BaseActivity() {

    abstract fun createFragment(): Fragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container must exist before the transaction places the fragment in it.
        setContentView(R.layout.activity_single_fragment)

        // After a recreation the fragment manager has restored the fragment already.
        if (savedInstanceState == null) {
            createFragment()?.let {
                // commit is asynchronous, so the fragment attaches after onCreate returns.
                supportFragmentManager.beginTransaction()
                        .add(R.id.single_fragment_container, it)
                        .commit()
            }
        }
    }
}
