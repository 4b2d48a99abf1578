package br.com.mivolin.messenger.messenger

/**
 * Estado de preenchimento das variáveis de um modelo: o modelo, quantas variáveis ele possui e
 * os valores digitados para cada uma.
 */
data class TemplateFillDraft(
    val template: WhatsAppMessageTemplate,
    val variableCount: Int,
    val values: List<String>,
) {
    /**
     * Completo quando há um valor para cada variável **e** cada slot tem conteúdo. Templates sem
     * variáveis ({@code variableCount == 0}) são tratados como sempre completos.
     */
    val isComplete: Boolean
        get() = when {
            variableCount == 0 -> true
            // Fewer or extra values than variables count as incomplete, even if all are filled.
            values.size != variableCount -> false
            else -> values.all { it.isNotBlank() }
        }

    /**
     * Texto do modelo com cada placeholder substituído pelo valor digitado. Substitui o
     * placeholder **com chaves** ({@code {{N}}}) — não o número solto. Substitui **todas** as
     * ocorrências, não apenas a primeira. Valores em branco deixam o placeholder como está.
     */
    val previewText: String
        get() {
            var out = template.bodyText.orEmpty()
            // Index 0 fills {{1}}: values ["x", "y"] turn "{{1}} and {{2}}" into "x and y".
            values.forEachIndexed { index, value ->
                val placeholder = "{{${index + 1}}}"
                // Replacement is sequential, so a value containing a later placeholder gets
                // replaced too.
                if (value.isNotBlank()) out = out.replace(placeholder, value)
            }
            return out
        }
}
