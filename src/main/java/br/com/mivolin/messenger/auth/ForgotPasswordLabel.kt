/*
 * Renders the styled text of the forgot-password action; as a RowScope extension it can only be
 * called inside a Row-scoped content slot, such as a button's content lambda.
 */
package br.com.mivolin.messenger.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import br.com.mivolin.messenger.ui.theme.brand600
import br.com.mivolin.messenger.ui.theme.iqSansFontFamily

// Conteúdo do botão de texto "Esqueci minha senha".
@Composable
internal fun RowScope.ForgotPasswordLabel() {
    // Colour, font family, 13sp size and semibold weight are all set inline here rather than taken
    // from a shared text style.
    Text(
        text = "Esqueci minha senha",
        color = brand600,
        fontFamily = iqSansFontFamily,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
