package com.xh.photoplus

/** Holds the SDK's one config. */
object PhotoPlus {

    private var config: PPConfig? = null

    fun ppConfig(): PPConfig? = config

    fun initPPConfig(config: PPConfig) {
        this.config = config
    }

    fun releaseConfig() {
        config = null
    }
}
