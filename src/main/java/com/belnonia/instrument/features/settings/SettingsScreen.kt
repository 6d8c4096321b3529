/*
 * Renders the settings screen as a scrolling column of section titles and rows, driven by the view
 * model's uiState; every action goes back to it as a SettingsEvent through onEvent. Three saveable
 * local flags open the theme, clear-data and delete-account dialogs. The result dialogs instead
 * open from the state's nullable clearSuccess and deleteAccountSuccess, and they stay open until a
 * Dismiss event changes that state. SectionTitle, SettingsRow and SwitchRow give the rows one
 * shared layout, and ConfirmDialog closes itself before it runs its action.
 */
package com.belnonia.instrument.features.settings

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belnonia.instrument.R
import com.belnonia.instrument.core.analytics.EventLog
import com.belnonia.instrument.core.auth.LocalAuthRepository
import com.belnonia.instrument.core.ui.banner.LocalBannerDimensions
import com.belnonia.instrument.core.ui.theme.ColorTheme
import com.belnonia.instrument.core.utils.DataClearingManager

/**
 * The settings screen: colour theme (premium-only themes are refused for free users by
 * [SettingsViewModel]), haptic feedback, notifications, clearing the app's data, deleting the
 * account, and the app version. Its ViewModel is built from the repositories that InstrumentRoot
 * and MainScaffold provide.
 */
@Composable
fun SettingsScreen(viewModel: SettingsViewModel = settingsViewModel()) {
    // collectAsState with no initial value reads the flow's current value, so uiState is a
    // StateFlow; each new value recomposes the screen.
    val state by viewModel.uiState.collectAsState()
    // rememberSaveable keeps an open dialog open across configuration changes such as rotation,
    // where plain remember would reset the flag to false.
    var showThemeDialog by rememberSaveable { mutableStateOf(false) }
    var showClearDataDialog by rememberSaveable { mutableStateOf(false) }
    var showDeleteAccountDialog by rememberSaveable { mutableStateOf(false) }

    // Padding comes after verticalScroll, so it is applied inside the scrolling content and
    // scrolls with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 16.dp),
    ) {
        // The banner sits over the top-end corner; the title stays below it.
        Spacer(Modifier.height(LocalBannerDimensions.current.height))
        Text(stringResource(R.string.settings), style = MaterialTheme.typography.headlineSmall)

        SectionTitle(R.string.settings_appearance)
        // The value shows the current theme's localized name through themeName; the event is
        // logged before the dialog opens.
        SettingsRow(
            title = stringResource(R.string.settings_color_theme),
            value = stringResource(themeName(state.colorTheme)),
            onClick = {
                EventLog.viewedColorThemeDialog()
                showThemeDialog = true
            },
        )

        SectionTitle(R.string.settings_preferences)
        // The switch shows only state.hapticFeedbackEnabled, so it moves once the view model
        // publishes the new value, not at the tap itself.
        SwitchRow(stringResource(R.string.settings_haptic_feedback), state.hapticFeedbackEnabled) {
            viewModel.onEvent(SettingsEvent.SetHapticFeedback(it))
        }
        // The new value is logged before the event reaches the view model.
        SwitchRow(stringResource(R.string.settings_notifications), state.notificationsEnabled) {
            EventLog.toggledPushNotifications(it)
            viewModel.onEvent(SettingsEvent.SetNotifications(it))
        }

        SectionTitle(R.string.settings_data_account)
        // While state.isClearing is true the row shows a spinner, and SettingsRow drops its click
        // handler, so the dialog can't be reopened during a clear.
        SettingsRow(
            title = stringResource(R.string.settings_clear_data_button),
            busy = state.isClearing,
            onClick = {
                EventLog.clickedClearData()
                showClearDataDialog = true
            },
        )
        // This works like the clear-data row, with isDeletingAccount blocking clicks while a
        // deletion runs.
        SettingsRow(
            title = stringResource(R.string.settings_delete_account),
            busy = state.isDeletingAccount,
            onClick = {
                EventLog.clickedDeleteAccount()
                showDeleteAccountDialog = true
            },
        )

        SectionTitle(R.string.settings_about)
        // With no onClick the version row takes no clicks.
        SettingsRow(title = stringResource(R.string.settings_version), value = state.appVersion)
    }

    // Premium status is read from the state on every recomposition, so the lock marks follow
    // changes to the user's premium status while the dialog is open.
    if (showThemeDialog) {
        ThemeDialog(
            current = state.colorTheme,
            isPremium = state.isPremium,
            onSelect = { theme ->
                if (theme.isPremiumOnly && !state.isPremium) {
                    // A locked pick logs the block and leaves the dialog open. Only an allowed
                    // pick is logged as a selection and closes the dialog. The event below is sent
                    // in both cases.
                    EventLog.blockedByPremium("color_theme")
                } else {
                    EventLog.selectedColorTheme(theme.name)
                    showThemeDialog = false
                }
                // SettingsViewModel refuses a premium-only theme for a free user.
                viewModel.onEvent(SettingsEvent.SetColorTheme(theme))
            },
            onDismiss = { showThemeDialog = false },
        )
    }
    // ConfirmDialog calls onDismiss first, which clears this flag, and then onConfirm, which sends
    // ClearAllData. The dialog is therefore gone before the clear starts.
    if (showClearDataDialog) {
        ConfirmDialog(
            title = stringResource(R.string.settings_clear_data_dialog_title),
            message = stringResource(R.string.settings_clear_data_dialog_message),
            onConfirm = {
                EventLog.confirmedClearData()
                viewModel.onEvent(SettingsEvent.ClearAllData)
            },
            onDismiss = { showClearDataDialog = false },
        )
    }
    // This has the same order as the clear-data dialog: it closes first, then sends DeleteAccount.
    if (showDeleteAccountDialog) {
        ConfirmDialog(
            title = stringResource(R.string.settings_delete_account),
            message = stringResource(R.string.settings_delete_account_dialog_message),
            onConfirm = {
                EventLog.confirmedDeleteAccount()
                viewModel.onEvent(SettingsEvent.DeleteAccount)
            },
            onDismiss = { showDeleteAccountDialog = false },
        )
    }
    // Null means there is no result to show; true or false picks the message. Both OK and an
    // outside tap send DismissClearResult, and the dialog remains until the view model changes
    // clearSuccess.
    state.clearSuccess?.let { success ->
        ResultDialog(
            if (success) R.string.settings_clear_data_done else R.string.settings_clear_data_failed,
        ) { viewModel.onEvent(SettingsEvent.DismissClearResult) }
    }
    // This works like the clear result, keyed on deleteAccountSuccess and closed through
    // DismissDeleteAccountResult.
    state.deleteAccountSuccess?.let { success ->
        ResultDialog(
            if (success) R.string.settings_delete_account_done else R.string.settings_delete_account_failed,
        ) { viewModel.onEvent(SettingsEvent.DismissDeleteAccountResult) }
    }
}

/**
 * The screen's ViewModel, through [SettingsViewModelFactory], over the settings and premium
 * repositories of InstrumentRoot and the AuthRepository of MainScaffold.
 */
@Composable
private fun settingsViewModel(): SettingsViewModel {
    // The context is passed both to the factory and to DataClearingManager.
    val context = LocalContext.current
    // checkNotNull throws IllegalStateException with this message when the local's current value
    // is null. This composable therefore needs all three repositories provided above it.
    val settingsRepository = checkNotNull(LocalSettingsRepository.current) { "No SettingsRepository provided" }
    val premiumRepository = checkNotNull(LocalPremiumRepository.current) { "No PremiumRepository provided" }
    val authRepository = checkNotNull(LocalAuthRepository.current) { "No AuthRepository provided" }
    // viewModel uses the factory only when the ViewModelStoreOwner has no SettingsViewModel yet;
    // later calls return the stored instance, so the factory and DataClearingManager built here on
    // each recomposition are not used after the first.
    return viewModel(
        factory = SettingsViewModelFactory(
            context,
            settingsRepository,
            premiumRepository,
            DataClearingManager(context, settingsRepository, authRepository),
        ),
    )
}

/**
 * The when has no else branch, so a new ColorTheme constant stops compilation until it gets a
 * string here.
 */
@StringRes
private fun themeName(theme: ColorTheme): Int = when (theme) {
    ColorTheme.TEAL_PRODUCTION -> R.string.theme_teal_production
    ColorTheme.INDIGO -> R.string.theme_indigo
    ColorTheme.CRIMSON -> R.string.theme_crimson
    ColorTheme.AMBER -> R.string.theme_amber
}

/**
 * The top padding spaces one section from the next, and a divider sits under every title.
 */
@Composable
private fun SectionTitle(@StringRes title: Int) {
    Text(
        text = stringResource(title),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(top = 24.dp, bottom = 4.dp),
    )
    HorizontalDivider()
}

/**
 * The clickable modifier is added only when onClick is given and busy is false, so a busy row
 * ignores taps. Because clickable comes before padding, the padded area takes taps too.
 */
@Composable
private fun SettingsRow(title: String, value: String? = null, busy: Boolean = false, onClick: (() -> Unit)? = null) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null && !busy) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title all spare width and pushes the spinner and the value to the
        // end; both can show at once.
        Text(title, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
        if (busy) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        if (value != null) {
            Text(value, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun SwitchRow(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // Only the Switch toggles; tapping the rest of the row does nothing.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * The theme list follows ColorTheme.entries in declaration order. Locked themes stay tappable:
 * both the row and the radio button call onSelect, and the caller decides whether to refuse.
 */
@Composable
private fun ThemeDialog(current: ColorTheme, isPremium: Boolean, onSelect: (ColorTheme) -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.settings_color_theme)) },
        text = {
            Column {
                ColorTheme.entries.forEach { theme ->
                    val locked = theme.isPremiumOnly && !isPremium
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { onSelect(theme) }.padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The selected mark compares against current, so it moves only after the
                        // view model changes colorTheme.
                        RadioButton(selected = theme == current, onClick = { onSelect(theme) })
                        // The swatch is a 20dp circle filled with the theme's own primary colour.
                        Box(Modifier.size(20.dp).clip(CircleShape).background(theme.primary))
                        Spacer(Modifier.width(12.dp))
                        Text(stringResource(themeName(theme)), modifier = Modifier.weight(1f))
                        if (locked) {
                            Icon(Icons.Default.Lock, contentDescription = stringResource(R.string.premium))
                        }
                    }
                }
                // This hint shows for every free user, under the whole list.
                if (!isPremium) {
                    Text(
                        text = stringResource(R.string.settings_theme_premium_only),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}

/**
 * The confirm button runs onDismiss and then onConfirm. Its label is the delete text in the error
 * colour for every caller, both clear-data and delete-account.
 */
@Composable
private fun ConfirmDialog(title: String, message: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = {
            TextButton(onClick = {
                onDismiss()
                onConfirm()
            }) { Text(stringResource(R.string.action_delete), color = MaterialTheme.colorScheme.error) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}

/**
 * There is no dismiss button: OK and outside dismissal both call onDismiss.
 */
@Composable
private fun ResultDialog(@StringRes message: Int, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { Text(stringResource(message)) },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.settings_ok)) } },
    )
}
