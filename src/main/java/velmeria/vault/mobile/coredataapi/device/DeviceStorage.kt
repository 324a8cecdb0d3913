package velmeria.vault.mobile.coredataapi.device

/** The device's storage (LocalComponent); no member is called yet. */
interface DeviceStorage
