/*
 * Emits the admin's settings rows inside a column: a name row always, then an e-mail row only for
 * a non-blank address.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import br.com.mivolin.messenger.auth.AdminUser

import compose.icons.TablerIcons
import compose.icons.tablericons.Mail
import compose.icons.tablericons.User

/**
 * A null admin makes the check see a blank address, so the e-mail row is skipped.
 */
internal class SettingsAdminRows(val displayName: String, val admin: AdminUser?) { @Composable operator fun ColumnScope.invoke() { SettingsRow(TablerIcons.User, "Nome", displayName); if (!admin?.email.isNullOrBlank()) { SettingsRow(TablerIcons.Mail, "E-mail", admin?.email.orEmpty()) } } }
