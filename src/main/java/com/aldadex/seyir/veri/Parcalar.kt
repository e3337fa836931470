package com.aldadex.seyir.veri

/** Ses ve altyazı parçaları. */
data class Parcalar(
    val ses: List<Parca> = emptyList(),
    val altyazi: List<Parca> = emptyList(),
    val cozulemeyenSes: List<String> = emptyList(),
)
