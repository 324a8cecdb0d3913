package velmeria.vault.mobile.coredataapi.document.sharing

/** Who a sharing setting is for; the names are the server's. */
@Suppress("EnumEntryName")
enum class SharingSettingParticipantType { group, user }
