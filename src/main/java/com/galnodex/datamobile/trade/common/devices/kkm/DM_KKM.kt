package com.galnodex.datamobile.trade.common.devices.kkm

import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums

/**
 * Реестр ККМ: тип по названию из настроек и текущий ККМ выбранного типа.
 */
object DM_KKM {

    // Текущий ККМ и тип, под который он создан
    private var kkm: BaseKKM? = null
    private var kkmType: DMEnums.TypeKKM? = null

    /**
     * Maps the name stored in Settings.KKM_TYPE_DEVICE (an item of res_array_kkm_devices) to its
     * type. The match is exact; an unknown or null name gives null.
     */
    @JvmStatic
    fun getTypeKKM(typeName: String?): DMEnums.TypeKKM? {
        return when (typeName) {
            "Нет" -> DMEnums.TypeKKM.NONE
            "Эмулятор" -> DMEnums.TypeKKM.EMULATOR
            "Атол 11Ф" -> DMEnums.TypeKKM.ATOL11F
            "Атол 15Ф" -> DMEnums.TypeKKM.ATOL15F
            "Атол 60Ф" -> DMEnums.TypeKKM.ATOL60F
            "Атол 150Ф" -> DMEnums.TypeKKM.ATOL150F
            "Атол Online" -> DMEnums.TypeKKM.ATOL_ONLINE
            "Атол (драйвер 10)" -> DMEnums.TypeKKM.ATOL_UNIVERSAL
            "Штрих-М" -> DMEnums.TypeKKM.PAX
            else -> null
        }
    }

    /**
     * Текущий выбранный ККМ.
     * The same object is returned while Settings.KKM stays the same, so its connection and state
     * carry over between calls; a changed type builds the KKM of the new type. NONE and types
     * without a driver give null, so callers must check for null.
     */
    @JvmStatic
    @Synchronized
    fun getCurrentKKM(): BaseKKM? {
        if (kkm == null || kkmType != Settings.KKM) {
            kkmType = Settings.KKM
            kkm = when (Settings.KKM) {
                DMEnums.TypeKKM.EMULATOR -> Emulator.getInstance()
                DMEnums.TypeKKM.ATOL11F,
                DMEnums.TypeKKM.ATOL15F,
                DMEnums.TypeKKM.ATOL60F,
                DMEnums.TypeKKM.ATOL150F -> AtolF()
                DMEnums.TypeKKM.ATOL_ONLINE -> AtolOnline.getInstance()
                DMEnums.TypeKKM.ATOL_UNIVERSAL -> UniversalAtol.getInstance()
                DMEnums.TypeKKM.PAX -> ShtrihKKM.getInstance()
                else -> null
            }
        }
        return kkm
    }

    val currentKKM: BaseKKM?
        @JvmName("currentKKM") get() = getCurrentKKM()
}
