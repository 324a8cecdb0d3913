package xh

// The notification types, under the package some files import them from.
typealias NotificationData = notificationdata.NotificationData
typealias NotificationSummary = notificationdata.NotificationSummary
typealias ItemRequest = items.ItemRequest
