/*
 * Draws one selectable row of an agency list inside a lazy list. The caller passes the item scope
 * and an index, and the row looks that agency up in items. Selection is not stored here: it is
 * worked out on each call by comparing the agency's id with currentAgencyId. A tap hands the
 * agency to onSelectAgency, so the row only changes once the caller supplies a new
 * currentAgencyId. The avatar colour is picked from AvatarPalette by agency id.
 */
package br.com.mivolin.messenger.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.mivolin.messenger.ui.theme.brand50
import br.com.mivolin.messenger.ui.theme.brand600
import br.com.mivolin.messenger.ui.theme.ink200
import br.com.mivolin.messenger.ui.theme.ink400
import br.com.mivolin.messenger.ui.theme.ink900
import br.com.mivolin.messenger.ui.theme.iqMonoFontFamily
import br.com.mivolin.messenger.ui.theme.iqSansFontFamily
import br.com.mivolin.messenger.ui.theme.line
import br.com.mivolin.messenger.ui.theme.paper0

import compose.icons.TablerIcons
import compose.icons.tablericons.Check

/**
 * Item único do seletor de agências.
 */
private class AgencyPickerItem(
    private val items: List<AgencySummary>,
    private val currentAgencyId: Int?,
    private val onSelectAgency: (AgencySummary) -> Unit,
) {
    /**
     * As an operator invoke, an instance is called like a function, for example item(this, index)
     * from a lazy list's item block.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Layout sizes live inside the call, so they are rebuilt on each composition and cannot be
        // changed by callers.
        val bottomSpacingDp = 10.dp
        val rowCornerRadiusDp = 12.dp
        val rowPaddingHDp = 14.dp
        val rowPaddingVDp = 13.dp
        val rowGapDp = 13.dp
        val avatarSizeChromeDp = 44.dp
        val avatarCornerRadiusDp = 11.dp
        val avatarInitialsFontSizeSp = 16.sp
        val agencyNameFontSizeSp = 15.sp
        val agencyNameMarginTopDp = 2.dp
        val slugFontSizeSp = 11.sp
        val checkDiameterDp = 24.dp
        val checkIconSizeDp = 15.dp
        // The Float is turned into Dp with .dp, which gives a 1.5 dp outline.
        val borderWidthDefaultDp = 1.5f.dp
        val borderWidthSmallDp = 2.dp

        // The index must be within 0 until items.size, or the lookup throws
        // IndexOutOfBoundsException.
        val agency = items[index]
        // When currentAgencyId is null, this comparison is false for every row, so no row shows as
        // selected.
        val selected = currentAgencyId == agency.agencyId
        // The modulo wraps ids around the palette: with 5 colours, id 7 gives index 2 and id 5
        // gives index 0. The palette must not be empty. Ids must not be negative, because Kotlin's
        // % keeps the dividend's sign and would give a negative index.
        val avatarBg = AvatarPalette[agency.agencyId % AvatarPalette.size]
        // Modifier order matters here. The bottom padding goes outside the clip, so the gap
        // between rows stays unpainted. The clip comes before the background, so the fill has
        // rounded corners. The last padding only insets the content.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = bottomSpacingDp)
                .clip(RoundedCornerShape(rowCornerRadiusDp))
                .background(if (selected) brand50 else paper0)
                .border(
                    borderWidthDefaultDp,
                    if (selected) brand600 else line,
                    RoundedCornerShape(rowCornerRadiusDp),
                )
                .clickable { onSelectAgency(agency) }
                .padding(horizontal = rowPaddingHDp, vertical = rowPaddingVDp),
            horizontalArrangement = Arrangement.spacedBy(rowGapDp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The avatar is a rounded square filled with the palette colour, with the initials
            // centred on it.
            Box(
                modifier = Modifier
                    .size(avatarSizeChromeDp)
                    .clip(RoundedCornerShape(avatarCornerRadiusDp))
                    .background(avatarBg),
                contentAlignment = Alignment.Center,
            ) {
                // Uses the first two characters, e.g. "mivolin" shows "IQ"; shorter names show
                // fewer.
                Text(
                    agency.name.take(2).uppercase(),
                    color = paper0,
                    fontSize = avatarInitialsFontSizeSp,
                    fontWeight = FontWeight.ExtraBold,
                    fontFamily = iqSansFontFamily,
                )
            }

            // The weight of 1f gives this column all the width left after the avatar and the
            // check. A long name is then cut short instead of pushing the check off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    agency.name,
                    color = ink900,
                    fontSize = agencyNameFontSizeSp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = iqSansFontFamily,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // When slug is null, the second line is left out and the name stands alone.
                agency.slug?.let {
                    Text(
                        it,
                        modifier = Modifier.padding(top = agencyNameMarginTopDp),
                        color = ink400,
                        fontSize = slugFontSizeSp,
                        fontFamily = iqMonoFontFamily,
                    )
                }
            }

            // Check
            Box(
                modifier = Modifier
                    .size(checkDiameterDp)
                    .clip(CircleShape)
                    .background(if (selected) brand600 else Color.Transparent)
                    .then(
                        if (!selected) {
                            // When unselected, the check shows only as a hollow grey ring.
                            Modifier.border(borderWidthSmallDp, ink200, CircleShape)
                        } else {
                            // A bare Modifier adds nothing when passed to then, so the selected
                            // circle has no border.
                            Modifier
                        },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The icon is drawn only for the selected row. Its description "Selecionada" is
                // what accessibility services read out.
                if (selected) {
                    Icon(
                        TablerIcons.Check,
                        "Selecionada",
                        modifier = Modifier.size(checkIconSizeDp),
                        tint = paper0,
                    )
                }
            }
        }
    }
}
