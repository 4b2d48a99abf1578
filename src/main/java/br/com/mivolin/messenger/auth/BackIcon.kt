/*
 * Supplies only the visual part of a back control, a tinted Tabler arrow with no click behaviour,
 * so any navigation action has to come from whatever wraps it.
 */
package br.com.mivolin.messenger.auth

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import br.com.mivolin.messenger.ui.theme.ink500
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft

/**
 * Seta de voltar (Tabler `ArrowLeft`) na cor `ink500`.
 */
@Composable
fun BackIcon() {
    // The content description "Voltar" is what screen readers announce for this icon.
    Icon(
        imageVector = TablerIcons.ArrowLeft,
        contentDescription = "Voltar",
        tint = ink500,
    )
}
