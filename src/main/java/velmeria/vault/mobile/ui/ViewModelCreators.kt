package velmeria.vault.mobile.ui

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.Factory
import androidx.navigation.fragment.findNavController
import container.AppContainer
import container.NavGraphScope
import viewmodel.ViewModelContext

/** A fragment-scoped ViewModel built from the app container; [factory] overrides it (tests). */
internal inline fun <reified VM : ViewModel> Fragment.createAppViewModel(
    factory: Factory? = null,
    noinline initializer: AppContainer.(SavedStateHandle) -> VM,
): Lazy<VM> = createViewModelLazy(
    VM::class,
    AppViewModelStoreProducer { this },
    factoryProducer = factory?.let(::FactoryOverrideProducer)
        ?: AppViewModelFactoryProducer({ this }, { arguments }, AppContainerCreator(this, initializer)),
)

/** A fragment-scoped ViewModel built from the open vault's container; throws while no vault is open. */
internal inline fun <reified VM : ViewModel> Fragment.createVaultViewModel(
    factory: Factory? = null,
    noinline initializer: NavGraphScope.(ViewModelContext) -> VM,
): Lazy<VM> = createViewModelLazy(
    VM::class,
    VaultViewModelStoreProducer { this },
    factoryProducer = factory?.let(::FactoryOverrideProducer)
        ?: VaultViewModelFactoryProducer({ this }, { arguments }, VaultContainerCreator(this, initializer)),
)

/** A ViewModel shared by the screens of the nav graph [navGraphId], its saved state seeded with [defaultArgs]. */
internal inline fun <reified VM : ViewModel> Fragment.createNavGraphViewModel(
    factory: Factory?,
    @IdRes navGraphId: Int,
    noinline defaultArgs: () -> Bundle? = { null },
    noinline initializer: NavGraphScope.(ViewModelContext) -> VM,
): Lazy<VM> {
    val backStackEntry = lazy { findNavController().getBackStackEntry(navGraphId) }
    return createViewModelLazy(
        VM::class,
        NavGraphBackStackViewModelStoreProducer(backStackEntry),
        factoryProducer = NavGraphFactoryProducer(
            factory?.let(::NavGraphFactoryOverrideProducer) ?: NavGraphViewModelFactoryProducer(
                { backStackEntry.value }, defaultArgs, NavGraphVaultContainerCreator(this, initializer),
            ),
            backStackEntry,
        ),
    )
}
