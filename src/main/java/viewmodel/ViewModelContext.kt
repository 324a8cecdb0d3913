package viewmodel

import androidx.lifecycle.SavedStateHandle
import container.AppContainer

/** What a vault-scoped ViewModel's initializer gets beside the vault container. */
class ViewModelContext(val savedStateHandle: SavedStateHandle, val appComponent: AppContainer)
