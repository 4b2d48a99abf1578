package br.com.mivolin.messenger.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

// Famílias do sistema: sem arquivo de fonte próprio, a sans e a mono do aparelho.
val iqSansFontFamily: FontFamily = FontFamily.SansSerif
val iqMonoFontFamily: FontFamily = FontFamily.Monospace
// Campos JVM: como getters, colidiriam com os de iqSansFontFamily/iqMonoFontFamily.
@JvmField val IqSansFontFamily: FontFamily = iqSansFontFamily
@JvmField val IqMonoFontFamily: FontFamily = iqMonoFontFamily

// Nomes em minúsculas usados pelas telas para os mesmos tokens de Color.kt.
val brand50 = Brand50
val brand100 = Brand100
val brand600 = Brand600
val ink200 = Ink200
val ink300 = Ink300
val ink400 = Ink400
val ink500 = Ink500
val ink900 = Ink900
val paper0 = Paper0
val line = Line
val danger = Danger
/** Fundo suave da linha selecionada numa lista. */
val soft100 = Color(0xFFEEF2FB)
