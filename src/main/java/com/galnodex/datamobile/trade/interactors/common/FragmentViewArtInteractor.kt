/*
 * Serves the article view. Articles, their selectable properties and characteristic records come
 * from local repositories, while available stock for a characteristic is requested from the server
 * over SOAP, which takes a user ID, or over REST, which does not. The interactor does not choose
 * between SOAP and REST; the caller picks the method that matches its service type.
 */
package com.galnodex.datamobile.trade.interactors.common

import com.galnodex.datamobile.trade.common.objects.Art
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.PropertyValue
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseDouble
import com.galnodex.datamobile.trade.common.objects.SelectableProperty
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse
import com.galnodex.datamobile.trade.repositories.local.ArtCharLocalRepo
import com.galnodex.datamobile.trade.repositories.local.ArtLocalRepo
import com.galnodex.datamobile.trade.repositories.network.ArtCharNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.ArtCharsRestRepo

class FragmentViewArtInteractor {

    private val artLocalRepo = ArtLocalRepo()

    private val artCharLocalRepo = ArtCharLocalRepo()
    private val artCharNetworkRepo = ArtCharNetworkRepo()
    private val artCharRestRepo = ArtCharsRestRepo()

    suspend fun getArtByServerID(artServerID: Int): Art? = artLocalRepo.getByServerID(artServerID)

    fun getArtSelectableProperties(artID: Int): List<SelectableProperty> = artLocalRepo.getSelectableProperties(artID)

    fun getArtCharByServerID(artCharServerID: Int): ArtChar? = artCharLocalRepo.getByServerID(artCharServerID)

    /**
     * Maps the selected property value, together with all property values of the article, to a
     * characteristic server ID through the local repository.
     */
    fun getArtCharServerIDByProperties(artID: Int,
                                       allProperties : List<PropertyValue>,
                                       selectedValue: PropertyValue)
            : Int = artCharLocalRepo.getServerIDByProperties(artID, allProperties, selectedValue)

    /**
     * Not a suspend function, unlike the REST variants. The count comes back inside a
     * SOAPResponseDouble, which the caller unpacks.
     */
    fun getAvailableCharCount(artCharId: Int, userId: Int): SOAPResponseDouble =
            artCharNetworkRepo.getAvailableArtCharsCount(artCharId, userId)

    fun getAvailableCharCountInShop(artCharId: Int, userId: Int, shopId: Int): SOAPResponseDouble =
            artCharNetworkRepo.getAvailableCharCountInShop(artCharId, userId, shopId)

    /**
     * The REST variants take no user ID and return the count wrapped in a RestResponse.
     */
    suspend fun getAvailableCharCountRest(artCharId: Int): RestResponse<Double> =
            artCharRestRepo.getAvailableArtCharsCount(artCharId)

    suspend fun getAvailableCharCountInShopRest(artCharId: Int, shopId: Int): RestResponse<Double> =
            artCharRestRepo.getAvailableCharCountInShop(artCharId, shopId)

}
