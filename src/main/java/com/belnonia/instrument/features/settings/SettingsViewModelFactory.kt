/*
 * Builds SettingsViewModel for a ViewModelProvider, passing through the injected repositories and
 * manager, and reads the app's version name from the package manager when create runs. create
 * accepts only classes that SettingsViewModel can be assigned to and throws for any other. The
 * version lookup picks the flags-object or int overload by SDK level, and it falls back to "1.0.0"
 * when the name is null or the package is not found.
 */
package com.belnonia.instrument.features.settings

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belnonia.instrument.core.utils.DataClearingManager
import com.belnonia.instrument.features.premium.PremiumRepository

/**
 * Factory for SettingsViewModel that provides the context
 * and dependencies for version info and data management.
 */
class SettingsViewModelFactory(
    private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val premiumRepository: PremiumRepository,
    private val dataClearingManager: DataClearingManager
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This is true when modelClass is SettingsViewModel itself or one of its supertypes, such
        // as ViewModel.
        if (modelClass.isAssignableFrom(SettingsViewModel::class.java)) {
            // The version is looked up on each create call; it is not cached.
            val appVersion = getAppVersion(context)
            // The cast is unchecked because T is erased at runtime; the assignability check above
            // keeps it valid.
            @Suppress("UNCHECKED_CAST")
            return SettingsViewModel(
                settingsRepository,
                premiumRepository,
                dataClearingManager,
                appVersion
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

    /**
     * Gets the app version from package info.
     */
    private fun getAppVersion(context: Context): String {
        return try {
            // TIRAMISU is API 33, where the PackageInfoFlags overload is available and the int
            // overload is deprecated.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            packageInfo.versionName ?: "1.0.0"
        } catch (e: PackageManager.NameNotFoundException) {
            "1.0.0"
        }
    }
}
