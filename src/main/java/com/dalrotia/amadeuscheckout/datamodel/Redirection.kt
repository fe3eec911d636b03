/*
 * Holds a redirect's type, url, method and two parameter sets.
 */
package com.dalrotia.amadeuscheckout.datamodel

data class Redirection(
    var type: String?,
    var url: String?,
    var method: String?,
    var tDSParams: TDSParameters?,
    var aMOPParams: Array<AMOPParameter>?
) {


    /**
     * Only aMOPParams takes part in equality, compared by array content. Two redirections with
     * different urls or types still compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Redirection

        if (aMOPParams != null) {
            if (other.aMOPParams == null) return false
            if (!aMOPParams.contentEquals(other.aMOPParams)) return false
        } else if (other.aMOPParams != null) return false

        return true
    }

    /**
     * Matches equals by hashing only the aMOPParams content, or 0 when it is null.
     */
    override fun hashCode(): Int {
        return aMOPParams?.contentHashCode() ?: 0
    }
}
