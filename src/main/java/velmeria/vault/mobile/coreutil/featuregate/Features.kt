package velmeria.vault.mobile.coreutil.featuregate

import container.PreferenceStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import velmeria.vault.mobile.containers.datastore.ApplicationDataStore

/** A part of the app that can be switched off; its switch is stored under [key]. */
interface Feature {
    val key get() = "feature_" + javaClass.simpleName
}

/** A feature switched per vault. */
interface VaultFeature : Feature

/** The app's feature switches, kept on the device: a feature is on unless switched off ("false"). */
class AppFeatureRepository(private val store: ApplicationDataStore) {
    fun isEnabledFlow(feature: Feature): Flow<Boolean?> = store.flow(feature.key).map { it != "false" }
}

/** The vault's feature switches, kept with the vault's values: on unless switched off. */
class VaultFeatureRepository(private val store: PreferenceStore) {
    fun isEnabled(feature: Feature): Boolean? = store.get(feature.key) != "false"

    fun enabledFlow(feature: VaultFeature): Flow<Boolean?> = flowOf(isEnabled(feature))
}
