/*
 * Builds view models by finding, among its initializers, one whose class equals the requested
 * class and calling it with the creation extras.
 */
package viewmodel.initializer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class InitializerViewModelFactory(vararg val initializers: ViewModelInitializer<*>) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: T? = null
        // every matching initializer is invoked; the last one wins
        for (initializer in initializers) {
            if (initializer.clazz == modelClass) {
                // The class test is an exact match, so an initializer for a superclass is not used
                // for a subclass; a result that cannot be cast to T becomes null.
                viewModel = initializer.initializer.invoke(extras) as? T
            }
        }
        // If nothing matched, or the match gave null, this throws.
        return viewModel
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
