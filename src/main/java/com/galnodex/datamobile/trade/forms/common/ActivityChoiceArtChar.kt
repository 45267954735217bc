/*
 * Hosts the catalogue for choosing an article characteristic. onCreate reads the app mode, an
 * article filter, the kit parent id and the order line id from the intent, then passes them in a
 * Bundle to a catalogue fragment chosen by mode. A scanned barcode takes another path: a coroutine
 * looks it up through the interactor on the IO dispatcher, then opens the article card in choice
 * mode, or the kit-choice card when a kit parent id is set. The coroutine scope lives as long as
 * the activity and is cancelled, along with a flag, in onDestroy.
 */
package com.galnodex.datamobile.trade.forms.common

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.DMBaseActivity
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMToolbar
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.DMEnums.SoundType
import com.galnodex.datamobile.trade.common.helpers.SoundInstruments
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.forms.seller.SellerFragmentArtsWithCategories
import com.galnodex.datamobile.trade.interactors.seller.ActivityChoiceArtCharInteractor

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Выбор товара (характеристики) из каталога для добавления в заказ.
 * Результат (ArtCharObject и CountOfArtChar, для комплекта - ИД характеристик) возвращает
 * карточка товара в режиме выбора через setResult этой активности.
 */
class ActivityChoiceArtChar : DMBaseActivity(), CoroutineScope {

    /**
     * Coroutines start on the main thread. The scope is cancelled in onDestroy.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * Set in onDestroy, so a scan coroutine that starts afterwards returns at once without
     * touching the activity.
     */
    private var isCoroutineCanceled = false
    private val interactor = ActivityChoiceArtCharInteractor()

    /**
     * The defaults mean a plain choice: UNKNOWN mode picks FragmentArtsWithCategories, the filter
     * is empty, and 0 ids mean no kit is being put together.
     */
    private var mode = DMEnums.CurrentAppMode.UNKNOWN
    private var artFilter = ""
    private var complexArtCharParentID = 0 // ИД характеристики, к которой подбирается комплект
    private var orderDetailID = 0 // ИД строки заказа (при подборе комплекта)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.seller_activity_choice_art_char)

        // Any extra that is missing keeps the default set above.
        if (intent != null) {
            mode = intent.getSerializableExtra(Core.INTENT_CURRENT_MODE) as DMEnums.CurrentAppMode?
                ?: DMEnums.CurrentAppMode.UNKNOWN
            artFilter = intent.getStringExtra("ART_FILTER") ?: ""
            complexArtCharParentID = intent.getIntExtra(Core.BUNDLE_COMPLEX_ARTCHAR_PARENT_ID, 0)
            orderDetailID = intent.getIntExtra(Core.BUNDLE_ORDER_DETAIL_ID, 0)
        }

        setToolbarNavigationOnClickListener {
            finish()
        }

        setToolbar(findViewById<View>(R.id.tbChoiceArtChar) as DMToolbar)
        setCurrentFrame(findViewById<View>(R.id.flChoiceArtChar) as FrameLayout)

        // A fragment restored under TAG_FRAGMENT is reused, so the catalogue is not added twice.
        setCurrentFragment(supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) as DMBaseFragment?)
        if (getCurrentFragment() == null) {
            val bundle = Bundle().apply {
                putSerializable(Core.BUNDLE_VIEW_ARTS_TYPE, DMEnums.ViewArtsType.Choice)
                putInt(Core.BUNDLE_COMPLEX_ARTCHAR_PARENT_ID, complexArtCharParentID)
                putInt(Core.BUNDLE_ORDER_DETAIL_ID, orderDetailID)
                putString("ART_FILTER", artFilter)
            }
            // Only SELLER mode gets the seller catalogue, and every other mode, UNKNOWN included,
            // gets the common one.
            val fragment = when (mode) {
                DMEnums.CurrentAppMode.SELLER -> SellerFragmentArtsWithCategories()
                else -> FragmentArtsWithCategories()
            }
            setFragment(fragment, bundle, TAG_FRAGMENT, false)
        }
    }

    /**
     * Отсканированный штрихкод открывает карточку найденной характеристики в режиме выбора.
     */
    override fun onBarcodeScanned(args: BarcodeArgs) {
        launch {
            if (isCoroutineCanceled)
                return@launch

            // The lookup runs on the IO dispatcher, and the coroutine then resumes on Main, so the
            // UI calls below run on the main thread.
            val artChar = withContext(Dispatchers.IO) {
                interactor.getArtCharByBarcode(args.barcode)
            }

            // When nothing matches, the snackbar names the scanned code, the unknown-barcode sound
            // plays and nothing opens.
            if (artChar == null) {
                Utils.showSnackbarWithDetails(
                    this@ActivityChoiceArtChar,
                    getString(R.string.res_error_barcode_not_found),
                    String.format(getString(R.string.res_art_char_not_found_by_barcode), args.barcode)
                )
                SoundInstruments.getInstance().play(SoundType.UnknownBC)
                return@launch
            }

            // A positive kit parent id routes to the kit card, which also gets the order line id,
            // while 0 or below opens the ordinary card with the current mode. For example, parent
            // id 15 calls openChoiceComplex even when the mode is SELLER.
            if (complexArtCharParentID > 0) {
                FragmentViewArt.openChoiceComplex(
                    this@ActivityChoiceArtChar, artChar.artServerID, artChar.serverID, orderDetailID, complexArtCharParentID
                )
            } else {
                FragmentViewArt.open(
                    this@ActivityChoiceArtChar, artChar.artServerID, artChar.serverID, DMEnums.ViewArtsType.Choice, mode
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is set before the scope is cancelled, so a coroutine that checks it after this
        // point treats the activity as gone.
        isCoroutineCanceled = true
        coroutineContext.cancel()
    }
}
