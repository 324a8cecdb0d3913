/*
 * Shows the unsupported-version screen, whose button runs updateClickAction in a coroutine bound
 * to this activity's lifecycle. When a result arrives for request code 100 with RESULT_OK,
 * MainActivity is started and this screen closes.
 */
package velmeria.vault.mobile.services.playstore

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import container.AppContainer
import databinding.ActivityAppNotSupportedBinding
import kotlinx.coroutines.launch
import session.VaultSessionProvider
import velmeria.vault.mobile.MainActivity
import velmeria.vault.mobile.di.container.AppContainerProvider

class AppNotSupportedActivity : AppCompatActivity(), AppContainerProvider {

    /**
     * The app container is built only on the first getAppContainer call.
     */
    private val appContainerLazy = lazy { VaultSessionProvider.appContainer(this) }

    override fun getAppContainer(): AppContainer = appContainerLazy.value

    /**
     * No locking is used, since the binding is read only from onCreate on the main thread.
     */
    private val bindingLazy = lazy(LazyThreadSafetyMode.NONE) {
        ActivityAppNotSupportedBinding.inflate(layoutInflater)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // After a successful update the app is started again.
            100 -> if (resultCode == RESULT_OK) {
                startActivity(Intent(this, MainActivity::class.java))
                // Finishing keeps this screen off the back stack once the app restarts.
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(bindingLazy.value.root)
        bindingLazy.value.updateButton.setOnClickListener {
            lifecycleScope.launch { updateClickAction(this@AppNotSupportedActivity) }
        }
    }
}
