/*
 * Defines the closed set of block kinds that parsed Markdown is split into, so a `when` over them
 * must cover every kind.
 */
package br.com.mivolin.messenger.copilot

/** A display block of parsed Markdown text. */
sealed class MarkdownBlock {
    data class Heading(val level: Int, val text: String) : MarkdownBlock()
    data class Bullet(val text: String) : MarkdownBlock()
    data class Numbered(val index: String, val text: String) : MarkdownBlock()
    data class Quote(val text: String) : MarkdownBlock()
    data class CodeBlock(val lines: List<String>) : MarkdownBlock()
    /**
     * A single shared instance, since a blank block carries no data.
     */
    object Blank : MarkdownBlock()
    data class Paragraph(val text: String) : MarkdownBlock()
}
