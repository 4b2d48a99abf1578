/*
 * Draws the agency picker header: a title, a 5dp gap, then a subtitle that reports how many
 * agencies are available.
 */
package br.com.mivolin.messenger.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import br.com.mivolin.messenger.ui.theme.IqTextStyles
import br.com.mivolin.messenger.ui.theme.ink500
import br.com.mivolin.messenger.ui.theme.ink900

/**
 * The LazyItemScope receiver means this can only be called where such a scope is in reach, such as
 * inside a lazy list item block; agencies is read only for its size.
 */
@Composable
private fun LazyItemScope.AgencyPickerContent(
    agencies: List<AgencySummary>
) {
    Column(
        modifier = Modifier.padding(horizontal = 2.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(text = "Selecione a empresa", color = ink900, style = IqTextStyles.screenTitle)
        Spacer(Modifier.height(5.dp))
        // The count is agencies.size as is, so an empty list reads as 0, and the "(s)" suffix lets
        // one string cover both singular and plural.
        Text(
            text = "Você tem acesso a ${agencies.size} empresa(s). Escolha para continuar.",
            color = ink500,
            style = IqTextStyles.bodySmall,
        )
    }
}
