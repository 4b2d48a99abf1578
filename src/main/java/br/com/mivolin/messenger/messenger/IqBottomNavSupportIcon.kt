/*
 * Draws the Tabler eye-check icon through BadgedNavIcon, passing supportUnread as its unread
 * count.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.Composable
import compose.icons.TablerIcons
import compose.icons.tablericons.EyeCheck

@Composable
internal fun IqBottomNavSupportIcon(supportUnread: Int) {
    BadgedNavIcon(icon = TablerIcons.EyeCheck, unreadCount = supportUnread)
}
