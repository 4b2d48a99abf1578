/*
 * Settings row for push notifications, made of a bell icon, a title with a status line, and a
 * switch. The switch and the status text both read the shared pushEnabled state, so they always
 * show the same value. Toggling writes that state first and then reports the new value to the
 * caller's callback. The row is meant to be invoked inside a Column.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.mivolin.messenger.ui.theme.Brand600
import br.com.mivolin.messenger.ui.theme.Ink400
import br.com.mivolin.messenger.ui.theme.Ink500
import br.com.mivolin.messenger.ui.theme.Ink900
import br.com.mivolin.messenger.ui.theme.IqMonoFontFamily
import br.com.mivolin.messenger.ui.theme.IqSansFontFamily
import br.com.mivolin.messenger.ui.theme.Paper0
import br.com.mivolin.messenger.ui.theme.Paper200

import compose.icons.TablerIcons
import compose.icons.tablericons.Bell

internal class SettingsPushRowContent(
    private val pushEnabled: MutableState<Boolean>,
    private val onTogglePush: (Boolean) -> Unit,
) {
    /**
     * The ColumnScope receiver means this can only be called as a child of a Column; the row fills
     * the column's width and is at least 56 dp tall.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp).padding(horizontal = 16.dp, vertical = 13.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(imageVector = TablerIcons.Bell, contentDescription = null, modifier = Modifier.size(20.dp), tint = Ink500)
            // Weight 1 gives the text column all the width left after the icon and switch, which
            // pushes the switch to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = "Notificações push", color = Ink900, fontSize = 15.sp, fontWeight = FontWeight.Medium, fontFamily = IqSansFontFamily)
                // The status line reads the same state as the switch, so it changes in the same
                // recomposition as the toggle.
                Text(text = if (pushEnabled.value) "Ativas neste dispositivo" else "Nenhum dispositivo ativo", color = Ink400, fontSize = 11.5.sp, fontFamily = IqMonoFontFamily)
            }
            // The new value is stored in local state before onTogglePush runs, so the switch moves
            // without waiting on the callback, which only receives the new value.
            Switch(
                checked = pushEnabled.value, onCheckedChange = { enable ->
                pushEnabled.value = enable
                onTogglePush(enable)
            }, colors = SwitchDefaults.colors(
                checkedThumbColor = Paper0,
                checkedTrackColor = Brand600,
                uncheckedTrackColor = Paper200
            )
            )
        }
    }
}
