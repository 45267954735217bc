/*
 * A fragment that lets the user browse goods through a category tree, a paged grid, or both side
 * by side, depending on FormState. onCreateView reads arguments and restored values, onViewCreated
 * picks the state, and onActivityCreated shows the matching panes and starts loading. Loads run as
 * coroutines on the main dispatcher that switch to IO inside loadArts and loadCategories, then
 * fill artChars or categories and refresh the views. The whole art list is fetched at once, and
 * updateAdapterList hands the adapter a growing prefix of it, pageLimit items per page, as the
 * grid is scrolled down.
 */
package com.galnodex.datamobile.trade.forms.common

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterArtCharsNew
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.treeview.CategoriesHolder
import com.galnodex.datamobile.trade.common.elements.treeview.TreeItem
import com.galnodex.datamobile.trade.common.extensions.toBitmap
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BaseFilter
import com.galnodex.datamobile.trade.common.objects.Category
import com.galnodex.datamobile.trade.interactors.common.FragmentArtsWithCategoriesInteractor

import kotlin.coroutines.CoroutineContext

import kotlinx.android.synthetic.main.common_fragment_arts_with_categories.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Универсальная форма выбора товаров с категориями
 */

open class FragmentArtsWithCategories : DMBaseFragment(), CoroutineScope {

    /**
     * Which panes are visible: only the goods grid, only the category tree, or both at once when
     * the layout contains the separator view.
     */
    enum class FormState {
        ShowArts,
        ShowCategories,
        DualPane
    }

    /**
     * The main dispatcher makes code after each load run on the UI thread. The SupervisorJob keeps
     * one failed launch from cancelling the others. The whole context is cancelled in onDestroy.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    /**
     * Set in onDestroy; only the launch in onActivityCreated checks it before loading.
     */
    private var isCoroutineCanceled = false
    private var categories: MutableList<out TreeItem>? = null
    private var currentCategory: Category? = null
    /**
     * Search filter from the last updateContent call. It is not written to the saved instance
     * state, so it is lost when the fragment is recreated.
     */
    private var mCurrentBaseFilter: BaseFilter? = null
    private val interactor = FragmentArtsWithCategoriesInteractor()
    /**
     * Cached by setupAdapter and read by the scroll listener, so setupAdapter must run before the
     * grid can scroll.
     */
    private var layoutManager: GridLayoutManager? = null
    private var adapter: AdapterArtCharsNew? = null
    /**
     * True from the start of updateAdapterList until the adapter's addItems callback runs; it
     * blocks further page loads meanwhile.
     */
    private var isLoading = false
    private val pageLimit = 50
    /**
     * The prefix of artChars that was last handed to the adapter.
     */
    private var loadedArtCharList = mutableListOf<Pair<ArtChar, Bitmap?>>()
    /**
     * One-based page count; page n shows the first n * pageLimit items.
     */
    private var currentPage = 1
    /**
     * Complete result of the last load, with main images already decoded. The grid shows a prefix
     * of it, and adapter positions index into it directly.
     */
    protected var artChars: MutableList<Pair<ArtChar, Bitmap?>>? = null
    protected var orderDetailID = 0 // ID детали заказа
    protected var currentViewType = DMEnums.ViewArtsType.ReadOnly
    var currentFormState = FormState.ShowCategories
        internal set
    /**
     * Any value above zero puts the form in complex mode. The grid opens directly, back does not
     * return to the tree, and loadArts requests the complex items of this parent.
     */
    protected var complexArtCharParentID = 0 //Id товара на который вешаем комплекс

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        super.onCreateView(inflater, container, savedInstanceState)
        val fragmentView = inflater!!.inflate(R.layout.common_fragment_arts_with_categories, container, false)

        // The host must be a DMBaseFragmentActivity, or this cast throws; every later
        // parentActivity!! relies on this assignment.
        parentActivity = activity as DMBaseFragmentActivity
        parentActivity!!.setCurrentFragment(this)
        parentActivity!!.initToolbar(
            Utils.getResourcesString(R.string.admin_sidebar_directories_arts),
            null,
            R.menu.toolbar_arts,
            R.mipmap.ic_back_white
        )
        checkStatusBar()

        parentActivity!!.setSearchView(R.id.tbTopArtsSearch, resources.getString(R.string.res_toolbar_hint_enter_art_name),
            object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {

                    parentActivity!!.searchView!!.clearFocus()
                    parentActivity!!.searchView!!.isIconified = false

                    // A blank query drops the filter and reloads the current category. Any other
                    // text becomes the Name filter, which loadArts turns into a LIKE clause.
                    if (Utils.nullOrEmpty(query)) {
                        updateContent()
                    } else {
                        updateContent(BaseFilter("Name", "Name", query))
                    }
                    parentActivity!!.searchView!!.closeSearch()
                    return false
                }

                // Returning true without loading means results change only on submit, not while
                // typing.
                override fun onQueryTextChange(query: String): Boolean {
                    return true
                }
            })

        parentActivity!!.searchView!!.setOnCloseListener {

            // When search closes over the grid with no category selected, the form returns to the
            // tree. With a category selected, that category is reloaded unfiltered. In the other
            // states only the stored filter is cleared.
            when (currentFormState) {
                FormState.ShowArts -> {
                    if (currentCategory == null) {
                        showArtCategoriesView()
                    } else {
                        updateContent(null)
                    }
                }
                else -> {
                    mCurrentBaseFilter = null
                }
            }
            false
        }

        (parentActivity!!.searchView!!.findViewById<View>(R.id.search_close_btn) as ImageView).setOnClickListener {
            parentActivity!!.searchView!!.closeSearch()
        }

        // A listener that is already set is kept; only a missing one defaults to the activity's
        // back handling.
        if (toolbarNavigationOnClickListener == null) {
            toolbarNavigationOnClickListener = View.OnClickListener {
                parentActivity!!.onBackPressed()
            }
        }

        arguments?.let { b ->
            currentViewType = b.getSerializable(Core.BUNDLE_VIEW_ARTS_TYPE) as DMEnums.ViewArtsType
            complexArtCharParentID = b.getInt(Core.BUNDLE_COMPLEX_ARTCHAR_PARENT_ID)
            orderDetailID = b.getInt(Core.BUNDLE_ORDER_DETAIL_ID)
        }

        savedInstanceState?.let { // Вызывается только если форма была уничтожена и восстанавливает данные при повторном запуске либо поворотее экрана
            // The form state read here is recomputed in onViewCreated, so only the restored
            // category affects what is shown.
            currentCategory = it.getParcelable("CurrentCategory")
            currentFormState = it.getSerializable("CurrentFormState") as FormState
        }

        return fragmentView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        treeViewCategories.setContext(parentActivity!!)
        treeViewCategories.childLeftPadding = 40
        treeViewCategories.setBackground("#FFFFFF")
        treeViewCategories.customHolder = CategoriesHolder::class.java
        // Only leaf items select a category; tapping an expandable node does nothing here.
        treeViewCategories.setOnTreeItemClicked { item ->
            if (!item.isExpandable) {
                setArtCategory(item.innerObject as Category)
            }
        }

        // The first matching case wins. Complex mode forces the grid, and a layout containing
        // vArtsSeparator forces two panes. Otherwise the grid is shown only when a category or
        // filter is already set. Example: after recreation with a restored category, on a layout
        // without the separator, the state becomes ShowArts.
        currentFormState = when {
            complexArtCharParentID > 0 -> {
                FormState.ShowArts
            }
            vArtsSeparator != null -> {
                FormState.DualPane
            }
            currentCategory == null && mCurrentBaseFilter == null -> {
                FormState.ShowCategories
            }
            else -> {
                FormState.ShowArts
            }
        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onViewCreated, so currentFormState is the value just computed there.
        when (currentFormState) {
            FormState.ShowCategories -> {
                showArtCategoriesView()
                // Categories stay in the field while this fragment instance lives, so only a fresh
                // instance queries them again.
                if (categories == null) {
                    updateCategories()
                } else {
                    setCategories()
                }
                setupAdapter()
            }
            FormState.ShowArts -> {
                // No list is loaded yet: show the spinner and state text, hide the grid, then load
                // with the current filter.
                if (artChars == null) {
                    if (currentFormState != FormState.DualPane) {
                        showArtsView()
                        checkStatusBar()
                    }
                    pgAdminArtCharsState.visibility = View.VISIBLE
                    tvAdminArtCharsState.visibility = View.VISIBLE
                    rvFragmentArtChars.visibility = View.GONE
                    tvAdminArtCharsState.text = Utils.getResourcesString(R.string.res_state_get_art_chars_in_category)
                    launch {
                        if (isCoroutineCanceled) return@launch
                        val list = loadArts(mCurrentBaseFilter)
                        if (list != null) {
                            artChars = list.toMutableList()
                            updateAdapterList(currentPage)
                        }
                        pgAdminArtCharsState.visibility = View.GONE
                        // setArts chooses between the grid and the empty message, even when the
                        // load failed and list is null.
                        setArts()
                    }
                } else {
                    showArtsView()
                    setArts()
                }
                setupAdapter()
            }
            FormState.DualPane -> showTwoPaneView()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        // Cancels pending loads together with their scope.
        coroutineContext.cancel()
    }

    /**
     * Stores the filter, shows the loading state, and reloads the list; a null filter loads the
     * whole current category. In DualPane the tree stays visible.
     */
    override fun updateContent(baseFilter: BaseFilter?) {
        mCurrentBaseFilter = baseFilter
        if (currentFormState != FormState.DualPane) {
            showArtsView()
            checkStatusBar()
        }
        pgAdminArtCharsState.visibility = View.VISIBLE
        tvAdminArtCharsState.visibility = View.VISIBLE
        rvFragmentArtChars.visibility = View.GONE
        tvAdminArtCharsState.text = Utils.getResourcesString(R.string.res_state_get_art_chars_in_category)

        launch {
            val list = loadArts(mCurrentBaseFilter)
            if (list != null) {
                // The page resets to 1 only for a filtered load; an unfiltered reload keeps the
                // current page count.
                if (mCurrentBaseFilter != null) {
                    currentPage = 1
                }
                // The adapter is attached before artChars is replaced, so updateAdapterList has a
                // target.
                setupAdapter()
                artChars = list.toMutableList()
                updateAdapterList(currentPage)
            }
            pgAdminArtCharsState.visibility = View.GONE
            setArts()
        }
    }
    override fun updateContent() { updateContent(null) }

    /**
     * position is an adapter position and indexes artChars directly, because the adapter holds a
     * prefix of that list. In complex mode the card opens for choosing into the complex of
     * complexArtCharParentID for this order detail. Otherwise it opens with the form's view type.
     */
    open fun openArtCard(position: Int) {

        if (complexArtCharParentID > 0) { //Добавляем в комплекс
            FragmentViewArt.openChoiceComplex(parentActivity!!, artChars!![position].first.getArtServerID(), artChars!![position].first.getServerID(), orderDetailID, complexArtCharParentID)
        } else {
            FragmentViewArt.open(parentActivity!!, artChars!![position].first.getArtServerID(), artChars!![position].first.getServerID(), currentViewType)
        }
    }



    /**
     * Both panes become visible and categories are reloaded. The current category's goods are
     * loaded too, when one is set, since setArtCategory ignores null.
     */
    private fun showTwoPaneView() {

        currentFormState = FormState.DualPane

        llRootViewCategories.visibility = View.VISIBLE
        llRootViewArts.visibility = View.VISIBLE
        pgAdminArtCharsState.visibility = View.GONE

        updateCategories()
        setArtCategory(currentCategory)
        checkStatusBar()
    }
    /**
     * Clearing currentCategory makes the toolbar show the generic title. The tree is filled from
     * cached categories when it is empty, or categories are loaded when neither exists.
     */
    fun showArtCategoriesView() {

        currentFormState = FormState.ShowCategories
        currentCategory = null

        if (treeViewCategories.rootItems == null && treeViewCategories != null && categories != null) {
            treeViewCategories.setContext(context)
            treeViewCategories.setItems(categories)
        } else if (categories == null && treeViewCategories.rootItems == null) {
            updateCategories()
        }

        llRootViewCategories.visibility = View.VISIBLE
        llRootViewArts.visibility = View.GONE
        checkStatusBar()
    }
    private fun showArtsView() {
        currentFormState = FormState.ShowArts
        llRootViewCategories.visibility = View.GONE
        llRootViewArts.visibility = View.VISIBLE
        checkStatusBar()
    }


    /**
     * Shows the category spinner, loads the tree on IO, and fills it. On failure categories
     * becomes null and the tree keeps its previous items.
     */
    private fun updateCategories() {
        pgFragmentCategoriesState.visibility = View.VISIBLE
        launch {
            categories = loadCategories()
            pgFragmentCategoriesState.visibility = View.GONE
            setCategories()
        }
    }
    /**
     * Can be called repeatedly: the adapter and grid layout manager are created once and then
     * reused. The column count is read from Settings.ARTS_VIEW_TYPE only when the layout manager
     * is first created.
     */
    private fun setupAdapter() {

        if (adapter == null) {
            adapter = AdapterArtCharsNew().apply {
                setOnItemClickListener { _, position ->
                    openArtCard(position)
                }
            }
        }

        rvFragmentArtChars.adapter = adapter
        if (rvFragmentArtChars.layoutManager == null) {
            rvFragmentArtChars.layoutManager = GridLayoutManager(
                parentActivity,
                Settings.ARTS_VIEW_TYPE.getColumnCount()
            )
        }
        layoutManager = rvFragmentArtChars.layoutManager as GridLayoutManager

    }



    /**
     * A null category is only stored, and nothing is shown. Otherwise the grid is shown with a
     * spinner (unless in DualPane), and the category's goods are loaded without a search filter.
     */
    private fun setArtCategory(mCategory: Category?) {
        currentCategory = mCategory
        if (currentCategory != null) {
            if (currentFormState != FormState.DualPane) {
                showArtsView()
                checkStatusBar()
            }
            setupAdapter()
            setUpLoadMoreListener()
            pgAdminArtCharsState.visibility = View.VISIBLE
            tvAdminArtCharsState.visibility = View.VISIBLE
            rvFragmentArtChars.visibility = View.GONE
            tvAdminArtCharsState.text = Utils.getResourcesString(R.string.res_state_get_art_chars_in_category)
            launch {
                val list = loadArts()
                if (list != null) {
                    artChars = list.toMutableList()
                    updateAdapterList(currentPage)
                }
                pgAdminArtCharsState.visibility = View.GONE
                setArts()
            }
        }
    }
    /**
     * A null or empty list leaves the tree's previous items in place.
     */
    private fun setCategories() {
        try {
            if (categories != null) {
                if (!categories!!.isNullOrEmpty()) {
                    treeViewCategories.setItems(categories)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(
                Utils.getResourcesString(R.string.res_error_set_content), e.message
            )
        }
    }
    /**
     * Shows the grid when artChars has items. Otherwise it shows an empty message whose text tells
     * an empty category apart from an empty search result.
     */
    private fun setArts() {
        try {
            setUpLoadMoreListener()
            if (artChars == null || artChars!!.isEmpty()) {
                lldminArtCharsState.visibility = View.VISIBLE
                tvAdminArtCharsState.visibility = View.VISIBLE
                rvFragmentArtChars.visibility = View.GONE
                if (currentCategory != null) {
                    tvAdminArtCharsState.text =
                        Utils.getResourcesString(R.string.res_state_art_chars_in_category_is_empty)
                } else {
                    tvAdminArtCharsState.text =
                        Utils.getResourcesString(R.string.res_state_art_chars_search_empty)
                }
            } else {
                rvFragmentArtChars.visibility = View.VISIBLE
                tvAdminArtCharsState.visibility = View.GONE
                lldminArtCharsState.visibility = View.GONE
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_set_content), e.message)
        }
    }


    private fun setUpLoadMoreListener() {
        // Removing earlier listeners first keeps repeated calls from stacking several paging
        // listeners on the grid.
        rvFragmentArtChars.clearOnScrollListeners()
        rvFragmentArtChars.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = layoutManager!!.childCount
                val totalCount = layoutManager!!.itemCount
                val firstVisibleItems = layoutManager!!.findFirstVisibleItemPosition()
                // Position just past the last laid-out child; it reaches the item count when the
                // end of the grid is on screen.
                val firstVis = firstVisibleItems + visibleItemCount
                val triggerLoadThreshold = totalCount - pageLimit / 100 * 50
                val isScrolling = dy > 0

                // Requires a downward scroll and no page in flight. The exact equality fires the
                // load only on the scroll step that lands on the threshold.
                if (firstVis == triggerLoadThreshold && !isLoading && isScrolling) {
                    currentPage += 1
                    updateAdapterList(currentPage)

                }
            }
        })
    }
    /**
     * Hands the adapter the first page * pageLimit items, capped at the list size. With 120 items,
     * page 2 gives 100 and page 3 gives all 120. Each call passes the whole prefix, not only the
     * new page.
     */
    private fun updateAdapterList(page: Int) {
        isLoading = true
        adapter?.showLoading(true)
        val listSize = artChars?.size ?: 0
        val toIndex = if (listSize < page * pageLimit) listSize else page * pageLimit
        // subList is a view over artChars; toList below gives the adapter its own copy.
        loadedArtCharList = artChars?.subList(0, toIndex) ?: mutableListOf()
        adapter?.addItems(loadedArtCharList.toList()) {
            isLoading = false
            adapter?.showLoading(false)
        }
    }


    /**
     * Runs on the IO dispatcher and returns the goods of currentCategory, or of id 0 when none is
     * chosen. Each item is paired with its decoded main image, or null. Any exception is reported
     * and yields null, which callers treat as nothing loaded.
     */
    private suspend fun loadArts(baseFilter: BaseFilter? = null): List<Pair<ArtChar, Bitmap?>>? = withContext(
        Dispatchers.IO)
    {
        var result: List<Pair<ArtChar, Bitmap?>>? = null
        try {

            // Single quotes are doubled so the search text stays inside the SQL string literal
            result = interactor.getArtCharList(
                currentCategory?.getServerID() ?: 0,
                if (baseFilter != null) " ac.Name like '%${baseFilter.value?.replace("'", "''")}%'" else null,
                complexArtCharParentID > 0,
                complexArtCharParentID
            ).map { Pair(it, it.getMainImage()?.toBitmap()) }

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.sql_error_get_art_chars), e.message)
        }
        result

    }
    /**
     * Loads the category tree on IO; errors are only printed and yield null.
     */
    private suspend fun loadCategories(): MutableList<out TreeItem>? = withContext(Dispatchers.IO) {
        var result: MutableList<out TreeItem>? = null
        try {
            result = interactor.getItemStructuredCategories(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        result
    }

    /**
     * Saves only the category and form state; the filter and loaded list are not kept.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.putParcelable("CurrentCategory", currentCategory)
        outState?.putSerializable("CurrentFormState", currentFormState)
        super.onSaveInstanceState(outState)
    }
    /**
     * Returns true when it consumes back: from the grid it returns to the tree, except in complex
     * mode. In the other states false lets the host handle back.
     */
    override fun onBackPressed(): Boolean {

        if (currentFormState == FormState.ShowArts && complexArtCharParentID <= 0) {
            showArtCategoriesView()
            return true
        }
        return false
    }

    /**
     * In Choice mode the back arrow is always shown. Otherwise the grid gets the back arrow, and
     * the tree and dual pane get the menu icon. The title is the category name, except in DualPane
     * or when no category is set.
     */
    private fun checkStatusBar() {
        if (currentViewType == DMEnums.ViewArtsType.Choice) {
            parentActivity!!.setToolbarNavigationIcon(R.mipmap.ic_back_white)
        } else {
            if (currentFormState == FormState.ShowArts) {
                parentActivity!!.setToolbarNavigationIcon(R.mipmap.ic_back_white)
            } else {
                parentActivity!!.setToolbarNavigationIcon(R.mipmap.ic_menu_white)
            }
        }

        if (currentFormState == FormState.DualPane) {
            parentActivity!!.setToolbarText(
                Utils.getResourcesString(R.string.admin_sidebar_directories_arts), null
            )
        } else {
            if (currentCategory != null) {
                parentActivity!!.setToolbarText(
                    currentCategory!!.getName(), null
                )
            } else {
                parentActivity!!.setToolbarText(
                    Utils.getResourcesString(R.string.admin_sidebar_directories_arts), null
                )
            }
        }
    }

}
