/*
 * Gathers the app's named TextStyle values in one object. Most styles use iqSansFontFamily; the
 * meta styles use iqMonoFontFamily. Both families come from this same package, since they are used
 * without an import.
 */
package br.com.mivolin.messenger.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object IqTextStyles {
    /**
     * A negative letterSpacing of -0.02 sp tightens the large titles; loginTitle keeps the same
     * settings at 23 sp.
     */
    val screenTitle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, fontFamily = iqSansFontFamily, letterSpacing = (-0.02).sp)
    val loginTitle  = TextStyle(fontSize = 23.sp, fontWeight = FontWeight.ExtraBold, fontFamily = iqSansFontFamily, letterSpacing = (-0.02).sp)
    val nameStrong  = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = iqSansFontFamily)
    val nameMedium  = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = iqSansFontFamily)
    /**
     * Only body and bodySmall set lineHeight, adding 5 sp and 4.5 sp over their font sizes; the
     * other styles leave it Unspecified.
     */
    val body        = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Normal, fontFamily = iqSansFontFamily, lineHeight = 20.sp)
    val bodySmall   = TextStyle(fontSize = 13.5.sp, fontWeight = FontWeight.Normal, fontFamily = iqSansFontFamily, lineHeight = 18.sp)
    /**
     * The three meta styles differ only in size: 11.5, 11 and 10 sp.
     */
    val meta        = TextStyle(fontSize = 11.5.sp, fontWeight = FontWeight.Normal, fontFamily = iqMonoFontFamily)
    val metaSmall   = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Normal, fontFamily = iqMonoFontFamily)
    val metaTiny    = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.Normal, fontFamily = iqMonoFontFamily)
    val button      = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = iqSansFontFamily)
    val label       = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.SemiBold, fontFamily = iqSansFontFamily)
    /**
     * tag is the only style with positive letterSpacing.
     */
    val tag         = TextStyle(fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold, fontFamily = iqSansFontFamily, letterSpacing = 0.01.sp)
}
