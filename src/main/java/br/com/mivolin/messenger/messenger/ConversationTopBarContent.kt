/*
 * Fills the conversation top bar from a lead and auth state that may each be null, giving every
 * field a fallback.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.runtime.Composable
import br.com.mivolin.messenger.auth.AuthState

@Composable
internal fun ConversationTopBarContent(
    lead: InboxLead?,
    authState: AuthState?,
    onBack: () -> Unit,
    onOpenContactCard: () -> Unit,
    onOpenConversationMenu: () -> Unit
) {
        // Example: name " " and phone "123" give title "123"; with no lead, the seed is 0 and no
        // avatar or phone is passed.
        ConversationTopBar(
            // A blank name falls back to the phone; a missing name shows the generic title
            title = lead?.name
                ?.ifBlank { lead.phone ?: "" }
                ?: "Conversa",
            subtitle = authState?.agency?.name.orEmpty(),
            avatarUrl = lead?.avatarUrl,
            fallbackPhone = lead?.phone,
            avatarSeed = lead?.id ?: 0,
            onBack = onBack,
            onOpenContactCard = onOpenContactCard,
            onOpenConversationMenu = onOpenConversationMenu
        )
}
