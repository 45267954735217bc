/*
 * Thin wrapper that looks up an ArtChar by barcode through ArtCharLocalRepo and returns the
 * repository's result, which may be null.
 */
package com.galnodex.datamobile.trade.interactors.seller

import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.repositories.local.ArtCharLocalRepo

class ActivityChoiceArtCharInteractor {
    private val artCharLocalRepo = ArtCharLocalRepo()

    // Получить образец свойства по штрихкоду
    fun getArtCharByBarcode(barcode: String): ArtChar? {
        return artCharLocalRepo.getByBarcode(barcode)
    }
}
