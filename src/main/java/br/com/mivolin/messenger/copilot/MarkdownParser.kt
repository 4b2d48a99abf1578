/*
 * Turns Copilot answer text into a flat list of MarkdownBlock values by scanning trimmed lines
 * with one index. Each branch consumes one line, except a code fence, which consumes every line up
 * to its closing fence.
 */
package br.com.mivolin.messenger.copilot

private val headingRegex = Regex("^(#{1,6})\\s+(.*)$")
/**
 * The number stays a string, so "2) x" gives Numbered("2", "x").
 */
private val numberedRegex = Regex("^(\\d+)[.)]\\s+(.*)$")

/**
 * Splits a Copilot answer into display blocks, line by line; runs of blank lines give one
 * [MarkdownBlock.Blank] and ``` fences enclose a [MarkdownBlock.CodeBlock].
 */
fun parseMarkdown(text: String): List<MarkdownBlock> {
    val blocks = mutableListOf<MarkdownBlock>()
    val lines = text.lines()
    var i = 0
    while (i < lines.size) {
        val line = lines[i].trim()
        when {
            line.startsWith("```") -> {
                val code = mutableListOf<String>()
                // Skips the opening fence. The following lines are taken untrimmed up to the
                // closing fence, or to the end of the text if none comes.
                i++
                while (i < lines.size && !lines[i].trim().startsWith("```")) code += lines[i++]
                blocks += MarkdownBlock.CodeBlock(code)
            }
            // Leading blank lines produce nothing and runs of them collapse, so "a\n\n\nb" yields
            // Paragraph, Blank, Paragraph.
            line.isEmpty() -> if (blocks.isNotEmpty() && blocks.last() != MarkdownBlock.Blank) blocks += MarkdownBlock.Blank
            headingRegex.matches(line) -> headingRegex.find(line)!!.destructured.let { (hashes, title) ->
                blocks += MarkdownBlock.Heading(hashes.length, title)
            }
            line.startsWith("- ") || line.startsWith("* ") || line.startsWith("• ") ->
                blocks += MarkdownBlock.Bullet(line.substring(2).trim())
            // A line such as "1." with no text after it fails the regex and becomes a Paragraph.
            numberedRegex.matches(line) -> numberedRegex.find(line)!!.destructured.let { (index, item) ->
                blocks += MarkdownBlock.Numbered(index, item)
            }
            line.startsWith(">") -> blocks += MarkdownBlock.Quote(line.drop(1).trim())
            else -> blocks += MarkdownBlock.Paragraph(line)
        }
        // Also steps past the closing fence.
        i++
    }
    if (blocks.lastOrNull() == MarkdownBlock.Blank) blocks.removeAt(blocks.lastIndex)
    return blocks
}
