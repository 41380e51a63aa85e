// Stand-in for the sign-in SDK: sign-in screen options. The stand-in shows no sign-in UI, so the
// values are only kept.
package com.zoho.accounts.zohoaccounts

class IAMConfig private constructor() {

    class Builder private constructor() {
        var chromeTabColorRes = 0
            private set
        var scopesSkipped = false
            private set
        var dcFlagShown = false
            private set
        var feedbackFlagShown = false
            private set

        fun setChromeTabColor(colorRes: Int): Builder = apply { chromeTabColorRes = colorRes }

        fun skipSendingScopes(skip: Boolean): Builder = apply { scopesSkipped = skip }

        fun showDCFlag(show: Boolean): Builder = apply { dcFlagShown = show }

        fun showFeedbackFlagInToolBar(show: Boolean): Builder = apply { feedbackFlagShown = show }

        companion object {
            private val builder = Builder()

            @JvmStatic
            fun getBuilder(): Builder = builder
        }
    }
}
