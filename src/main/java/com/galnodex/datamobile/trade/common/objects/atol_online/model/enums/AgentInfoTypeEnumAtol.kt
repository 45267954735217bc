/*
 * Agent types that Gson reads and writes through the lowercase names in @SerializedName. Each
 * constant also carries an integer id from 0 to 6, and getById maps such an id back to its
 * constant.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model.enums

import com.google.gson.annotations.SerializedName

enum class AgentInfoTypeEnumAtol(private val id: Int) {
    @SerializedName("bank_paying_agent")
    BANK_PAYING_AGENT(0),

    @SerializedName("bank_paying_subagent")
    BANK_PAYING_SUBAGENT(1),

    @SerializedName("paying_agent")
    PAYING_AGENT(2),

    @SerializedName("paying_subagent")
    PAYING_SUBAGENT(3),

    @SerializedName("attorney")
    ATTORNEY(4),

    @SerializedName("commission_agent")
    COMMISSION_AGENT(5),

    @SerializedName("another")
    ANOTHER(6);

    fun getId(): Int {
        return id
    }

    companion object {
        /**
         * Scans all seven constants in declaration order, so an id outside 0..6, such as 7 or -1,
         * gives null rather than throwing.
         */
        fun getById(id: Int): AgentInfoTypeEnumAtol? {
            for (e in values()) {
                if (e.getId() == id) return e
            }
            return null
        }
    }

}
