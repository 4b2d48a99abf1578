/*
 * Emits the agency rows inside a column: the company name, plus a row that opens the agency picker
 * only when several agencies exist.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowsRightLeft
import compose.icons.tablericons.Building

/**
 * Only the switch row gets an empty value, the true flag and the picker callback.
 */
internal class SettingsAgencyRows(val agencyName: String, val hasMultipleAgencies: Boolean, val onOpenAgencyPicker: () -> Unit) { @Composable operator fun ColumnScope.invoke() { SettingsRow(TablerIcons.Building, "Empresa", agencyName); if (hasMultipleAgencies) { SettingsRow(TablerIcons.ArrowsRightLeft, "Trocar empresa", "", true, onOpenAgencyPicker) } } }
