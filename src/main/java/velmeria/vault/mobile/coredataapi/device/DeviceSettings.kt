package velmeria.vault.mobile.coredataapi.device

/** The device's settings (LocalComponent); no member is called yet. */
interface DeviceSettings
