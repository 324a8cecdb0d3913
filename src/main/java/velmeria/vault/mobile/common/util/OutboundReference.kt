package velmeria.vault.mobile.common.util

/** An option a pick list offers (PicklistDialogFragment); equality tells a selected one. */
interface OutboundReference
