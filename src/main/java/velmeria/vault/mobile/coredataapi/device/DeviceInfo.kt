package velmeria.vault.mobile.coredataapi.device

/** The device's details (LocalComponent); no member is called yet. */
interface DeviceInfo
