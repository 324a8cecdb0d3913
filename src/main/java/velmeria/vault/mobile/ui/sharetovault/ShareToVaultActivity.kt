package velmeria.vault.mobile.ui.sharetovault

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.velmeria.vault.mobile.limited.R
import session.VaultSessionProvider
import sso.SsoAuthenticationHost

/**
 * Receives the files other apps share (ACTION_SEND, ACTION_SEND_MULTIPLE) and shows share_to_vault_graph
 * with the Intent as its sharedData. Like MainActivity it hands its NavController to the session,
 * so a user who is not signed in signs in first and comes back to the sheet.
 */
class ShareToVaultActivity : AppCompatActivity(), SsoAuthenticationHost {
    private val appContainer get() = VaultSessionProvider.appContainer(this)
    private lateinit var navController: NavController

    override fun ssoAuthenticationRepo() = appContainer.authModule.authReceiverRepo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The graph's own container: a snackbar's parent search stops at android.R.id.content, which must stay the window's.
        setContentView(FrameLayout(this).apply { id = R.id.nav_host_fragment })
        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
            ?: NavHostFragment.create(R.xml.share_to_vault_graph, bundleOf("sharedData" to intent)).also {
                supportFragmentManager.beginTransaction().add(R.id.nav_host_fragment, it).setPrimaryNavigationFragment(it).commitNow()
            }
        navController = host.navController
        appContainer.sessionNavigator.attach(navController)
    }

    override fun onDestroy() {
        appContainer.sessionNavigator.detach(navController)
        super.onDestroy()
    }
}
