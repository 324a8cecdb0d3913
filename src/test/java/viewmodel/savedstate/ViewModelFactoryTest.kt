/*
 * Checks under Robolectric that ViewModelFactory hands its lambda a SavedStateHandle seeded with
 * the given default arguments, and that the provider returns the very model the lambda built.
 */
package viewmodel.savedstate

import androidx.activity.ComponentActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewModelFactoryTest {
    class Model(val handle: SavedStateHandle) : ViewModel()

    @Test
    fun handsTheLambdaTheSavedStateWithDefaultArgsAndReturnsWhatItMade() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var made: Model? = null
        /**
         * The lambda keeps what it built in made, so assertSame can prove the provider returned
         * that instance and not another.
         */
        val factory = ViewModelFactory(activity, bundleOf("vaultId" to 7)) { Model(it).also { m -> made = m } }
        val model = ViewModelProvider(activity, factory)[Model::class.java]
        assertSame(made, model)
        assertEquals(7, model.handle.get<Int>("vaultId"))
    }
}
