/*
 * Pairs an optional current programme with an optional following one.
 */
package com.aldadex.seyir.veri

data class SimdiSonra(val simdi: Program?, val sonra: Program?)
