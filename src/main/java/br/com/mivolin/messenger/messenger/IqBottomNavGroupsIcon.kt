/*
 * Draws the Tabler building icon through BadgedNavIcon, passing groupsUnread as its unread count.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.Composable
import compose.icons.TablerIcons
import compose.icons.tablericons.Building

@Composable
internal fun IqBottomNavGroupsIcon(groupsUnread: Int) {
    BadgedNavIcon(icon = TablerIcons.Building, unreadCount = groupsUnread)
}
