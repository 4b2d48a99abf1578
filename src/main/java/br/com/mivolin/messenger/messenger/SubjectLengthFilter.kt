package br.com.mivolin.messenger.messenger

// Ignores edits that would make the subject longer than 180 characters.
internal class SubjectLengthFilter(val onSubjectChange: (String) -> Unit) : (String) -> Unit { override fun invoke(it: String) { if (it.length <= 180) onSubjectChange(it) } }
