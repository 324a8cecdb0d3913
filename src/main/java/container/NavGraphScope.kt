package container

import esignature.ESignatureRepository
import kotlinx.coroutines.CoroutineScope
import items.ItemRequest
import remote.RemoteService
import upload.DocumentUploader
import velmeria.vault.mobile.ui.document.library.LibraryService
import vaultsession.VaultSession
import velmeria.vault.mobile.data.models.vql.RecordNameQuerierFactory
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingRepository
import velmeria.vault.mobile.ui.dashboard.DashboardRepository
import velmeria.vault.mobile.ui.dashboard.UserPreferences
import userinfo.UserInfoRepository
import vaultstore.VaultRepository
import velmeria.vault.mobile.coredataapi.workflow.WorkflowTaskRepo
import velmeria.vault.mobile.coreutil.featuregate.VaultFeatureRepository

/** The vault container: what lives as long as the user's session in one vault. */
interface NavGraphScope : CoroutineScope, PreferenceStore, preferences.PreferenceStore {
    val vaultId: Int
    val session: VaultSession
    val itemRequest: ItemRequest

    fun libraryService(): LibraryService
    fun networkServiceFactory(): RemoteService

    /** The vaults the user may open, as the server listed them with this vault's session. */
    fun vaults(): List<VaultSession.Vault> = session.vaults

    fun recordNameQuerierFactory(): RecordNameQuerierFactory

    /** The vault's web domain. */
    fun getVaultDomain() = session.vault.domain

    fun sharingSettingRepository(): SharingSettingRepository

    val dashboardRepository: DashboardRepository
    val userPreferences: UserPreferences
    fun workflowTaskRepository(): WorkflowTaskRepo
    fun userRepository(): UserInfoRepository
    fun vaultRepository(): VaultRepository
    fun vaultFeatureRepository(): VaultFeatureRepository
    fun documentUploader(): DocumentUploader

    /** The vault's scope: this container, alive as long as the vault's session. */
    fun vaultScope(): NavGraphScope = this

    /** The vault's e-signature tokens. */
    val repository get() = ESignatureRepository(networkServiceFactory(), vaultId) { session.vault.sessionId }
}

/** Values a container keeps on the device. */
interface PreferenceStore {
    fun get(key: String): String?
    fun put(key: String, value: String?)
}
