/*
 * Three version states; UPDATE_REQUIRED leads onResumeResponseHandler to the not-supported screen.
 */
package velmeria.vault.mobile.services.playstore

enum class AppVersionStatus { UP_TO_DATE, UPDATE_AVAILABLE, UPDATE_REQUIRED }
