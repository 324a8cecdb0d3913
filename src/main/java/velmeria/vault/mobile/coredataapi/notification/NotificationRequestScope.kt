package velmeria.vault.mobile.coredataapi.notification

/** Which notifications a request is about: the mobile pushes, or all of them. */
enum class NotificationRequestScope { Mobile, All }
