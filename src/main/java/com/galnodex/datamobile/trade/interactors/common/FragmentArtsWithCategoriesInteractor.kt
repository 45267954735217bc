/*
 * Supplies the article picker with article characteristics and categories from two local
 * repositories. Article lists can be narrowed by category, a text filter and complex-item search.
 * Categories come either as tree items below a parent node or as a structured list under a parent
 * id.
 */
package com.galnodex.datamobile.trade.interactors.common

import com.galnodex.datamobile.trade.common.elements.treeview.TreeItem
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.Category
import com.galnodex.datamobile.trade.repositories.local.ArtCharLocalRepo
import com.galnodex.datamobile.trade.repositories.local.CategoryLocalRepo

class FragmentArtsWithCategoriesInteractor {

    private val artCharLocalRepo = ArtCharLocalRepo()
    private val categoryLocalRepo = CategoryLocalRepo()

    @Throws(Exception::class)
    fun getArtCharList(
        categoryServerID: Int?,
        filter: String?,
        findComplex: Boolean,
        complexParentID: Int
    ): List<ArtChar>{
        return artCharLocalRepo.getList(categoryServerID, filter, findComplex, complexParentID)
    }

    @Throws(Exception::class)
    fun getArtCharList(
        categoryServerID: Int?,
        filter: String?,
        findComplex: Boolean,
        complexParentID: Int,
        page: Int
    ): List<ArtChar>{
        return artCharLocalRepo.getList(categoryServerID, filter, findComplex, complexParentID)
    }

    /**
     * Shorthand for a plain search: complex lookup is switched off and complexParentID is 0.
     */
    @Throws(Exception::class)
    fun getArtCharList(categoryServerID: Int?, filter: String?): List<ArtChar>{
        return artCharLocalRepo.getList(categoryServerID, filter, false, 0)
    }

    /**
     * A null parent is passed through to the repository as is.
     */
    fun getItemStructuredCategories(parent: TreeItem?): MutableList<TreeItem>{
        return categoryLocalRepo.getItemStructuredCategories(parent)
    }

    fun getStructuredList(parentId: Int): List<Category>{
        return categoryLocalRepo.getStructuredList(parentId)
    }

}
