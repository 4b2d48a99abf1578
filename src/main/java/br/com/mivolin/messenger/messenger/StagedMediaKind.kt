/*
 * Kinds of media that a StagedMedia can carry as its kind.
 */
package br.com.mivolin.messenger.messenger

enum class StagedMediaKind {
    IMAGE,
    VIDEO,
    DOCUMENT,
    AUDIO,
}
