/*
 * Chooses the base URL the library targets: each constant returns its matching Constants root,
 * with USR pointing at a plain HTTP local server.
 */
package com.dalrotia.amadeuscheckout

enum class Environment {
    USR {
        override val url: String
            get() = Constants.BASE_URL_USR
    },

    PDT {
        override val url: String
            get() = Constants.BASE_URL_PDT
    },

    UAT {
        override val url: String
            get() = Constants.BASE_URL_UAT
    },

    MIG {
        override val url: String
            get() = Constants.BASE_URL_MIG
    },

    FRT {
        override val url: String
            get() = Constants.BASE_URL_FRT
    },

    PRD {
        override val url: String
            get() = Constants.BASE_URL_PRD
    };

    abstract val url: String
}
