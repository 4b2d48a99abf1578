/*
 * Holds sixteen fixed icons and text labels for the messenger screen: bottom tabs, search,
 * filters, image viewer, back and logout. Each field wraps a composable lambda with
 * composableLambdaInstance under its own integer key and casts the result to a plain @Composable
 * () -> Unit. Because the holder is a Kotlin object, each wrapper is built once on first access
 * and every later read returns that same instance. Several fields get their lambda from a private
 * body function further down, so those functions must stay defined for initialization.
 */
package br.com.mivolin.messenger.messenger

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.mivolin.messenger.ui.theme.iqSansFontFamily
import br.com.mivolin.messenger.ui.theme.ink400
import br.com.mivolin.messenger.ui.theme.ink500
import br.com.mivolin.messenger.ui.theme.paper0
import compose.icons.TablerIcons
import compose.icons.tablericons.Bulb
import compose.icons.tablericons.ChevronDown
import compose.icons.tablericons.Download
import compose.icons.tablericons.AdjustmentsHorizontal
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.Messages
import compose.icons.tablericons.Search
import compose.icons.tablericons.X
import compose.icons.tablericons.Settings

/**
 * The casts from the runtime's lambda wrapper type to a bare function type are what this
 * suppression covers.
 */
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsMessengerScreen {
    /**
     * No tint is passed, so the icon takes the surrounding content color and can follow whatever
     * color its container sets, such as a selected-tab highlight.
     */
    internal val conversationsTabIcon = composableLambdaInstance(1258404859, false, conversationsTabIconBody()) as @Composable () -> Unit

    /**
     * No color is set here either, so the label inherits content color like the icon above. The
     * first argument is the wrapper's key, and all sixteen keys in this object are distinct.
     */
    internal val conversationsTabLabel = composableLambdaInstance(1380273342, false, @Composable {
        Text("Conversas", fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = iqSansFontFamily)
    }) as @Composable () -> Unit

    internal val groupsTabLabel = composableLambdaInstance(-155350553, false, groupsTabLabelBody()) as @Composable () -> Unit

    internal val supportTabLabel = composableLambdaInstance(2098941638, false, supportTabLabelBody()) as @Composable () -> Unit

    internal val searchIcon = composableLambdaInstance(-127916224, false, searchIconBody()) as @Composable () -> Unit

    internal val filtersIcon = composableLambdaInstance(379838531, false, filtersIconBody()) as @Composable () -> Unit

    /**
     * The viewer icons use paper0 for their tint, while the toolbar icons use ink400 or ink500.
     */
    internal val imageViewerCloseIcon = composableLambdaInstance(-1093228638, false, imageViewerCloseIconBody()) as @Composable () -> Unit

    internal val backIcon = composableLambdaInstance(58266533, false, backIconBody()) as @Composable () -> Unit

    internal val logoutLabel = composableLambdaInstance(416797655, false, logoutLabelBody()) as @Composable () -> Unit

    /**
     * This control has a description, so accessibility services can announce it. Decorative icons
     * pass null instead.
     */
    internal val imageDownloadIcon = composableLambdaInstance(692388096, false, @Composable {
        Icon(TablerIcons.Download, "Baixar imagem", Modifier.size(20.dp), paper0)
    }) as @Composable () -> Unit

    internal val pipelineLabel = composableLambdaInstance(-570546093, false, @Composable {
        Text("Funil", fontSize = 12.sp, fontFamily = iqSansFontFamily)
    }) as @Composable () -> Unit

    /**
     * Passing a null contentDescription leaves this chevron unannounced, so whatever it sits
     * beside has to provide the meaning.
     */
    internal val chevronDownIcon = composableLambdaInstance(365772528, false, @Composable {
        Icon(TablerIcons.ChevronDown, contentDescription = null, tint = ink500)
    }) as @Composable () -> Unit

    /**
     * The Copilot and Ajustes tab icons and labels fix their color to ink400, so they will not
     * follow an inherited selected color the way the Conversas pair does.
     */
    internal val copilotTabIcon = composableLambdaInstance(895933387, false, @Composable {
        Icon(TablerIcons.Bulb, null, Modifier.size(22.dp), ink400)
    }) as @Composable () -> Unit

    internal val copilotTabLabel = composableLambdaInstance(-1277481586, false, @Composable {
        Text("Copilot", color = ink400, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, fontFamily = iqSansFontFamily)
    }) as @Composable () -> Unit

    internal val settingsTabIcon = composableLambdaInstance(781845677, false, @Composable {
        Icon(TablerIcons.Settings, null, Modifier.size(22.dp), ink400)
    }) as @Composable () -> Unit

    /**
     * With softWrap off and maxLines 1, a long label stays on one line and is cut off instead of
     * growing the tab's height.
     */
    internal val settingsTabLabel = composableLambdaInstance(-1628321424, false, @Composable {
        Text("Ajustes", color = ink400, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, fontFamily = iqSansFontFamily, softWrap = false, maxLines = 1)
    }) as @Composable () -> Unit

    // Corpos dos ícones e rótulos acima (barra inferior, busca, filtros, visualizador, ajustes).
    private fun conversationsTabIconBody(): @Composable () -> Unit = {
        Icon(TablerIcons.Messages, null, Modifier.size(22.dp))
    }

    /**
     * The Grupos and Suporte labels have no color, so they inherit the content color, but like
     * Ajustes they are held to a single line.
     */
    private fun groupsTabLabelBody(): @Composable () -> Unit = {
        Text("Grupos", fontSize = 11.sp, fontWeight = FontWeight.SemiBold, fontFamily = iqSansFontFamily, softWrap = false, maxLines = 1)
    }

    private fun supportTabLabelBody(): @Composable () -> Unit = {
        Text("Suporte", fontSize = 11.sp, fontWeight = FontWeight.SemiBold, fontFamily = iqSansFontFamily, softWrap = false, maxLines = 1)
    }

    private fun searchIconBody(): @Composable () -> Unit = {
        Icon(TablerIcons.Search, "Buscar", Modifier.size(20.dp), ink400)
    }

    private fun filtersIconBody(): @Composable () -> Unit = {
        Icon(TablerIcons.AdjustmentsHorizontal, "Filtros", Modifier.size(20.dp), ink500)
    }

    private fun imageViewerCloseIconBody(): @Composable () -> Unit = {
        Icon(TablerIcons.X, "Fechar", Modifier.size(22.dp), paper0)
    }

    private fun backIconBody(): @Composable () -> Unit = {
        Icon(TablerIcons.ArrowLeft, "Voltar", Modifier.size(22.dp), ink500)
    }

    /**
     * At 15.sp this label is larger than the 11.sp tab labels.
     */
    private fun logoutLabelBody(): @Composable () -> Unit = {
        Text("Sair", fontSize = 15.sp, fontWeight = FontWeight.SemiBold, fontFamily = iqSansFontFamily)
    }
}
