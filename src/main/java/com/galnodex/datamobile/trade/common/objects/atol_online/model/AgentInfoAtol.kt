/*
 * Groups agent details for Gson serialization: a nullable type enum plus three nullable nested
 * blocks for the paying agent, the receive-payments operator and the money-transfer operator.
 */
package com.galnodex.datamobile.trade.common.objects.atol_online.model

import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.objects.atol_online.model.agent_Info_model.MoneyTransferOperatorAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.agent_Info_model.PayingAgentAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.agent_Info_model.ReceivePaymentsOperatorAtol
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.AgentInfoTypeEnumAtol

/**
 * Every field defaults to null, so the no-argument form gives an empty block; nothing here ties
 * the filled nested block to the chosen type.
 */
data class AgentInfoAtol(
    @SerializedName("type")
    var type: AgentInfoTypeEnumAtol? = null,
    
    @SerializedName("paying_agent")
    var payingAgent: PayingAgentAtol? = null,
    
    @SerializedName("receive_payments_operator")
    var receivePaymentsOperator: ReceivePaymentsOperatorAtol? = null,
    
    @SerializedName("money_transfer_operator")
    var moneyTransferOperator: MoneyTransferOperatorAtol? = null
)
