/*
 * Walks the seller's order through the art chooser: catalogue entries are first put on the test
 * server, then the order's toolbar action starts the chooser, which is built from the started
 * intent. In the chooser a category tap lists goods, and the art card shows the server's stock,
 * the properties and the picture. The quantity chosen there comes back into the order. The chooser
 * and the order are built as separate activities, so the chooser's result intent is handed to the
 * order by hand with receiveResult.
 */
package com.galnodex.datamobile.trade.seller

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.forms.common.ActivityChoiceArtChar
import com.galnodex.datamobile.trade.forms.common.ActivityShowFullImage
import com.galnodex.datamobile.trade.forms.seller.SellerFragmentViewArt
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The seller's catalogue and art card (stock, properties, picture full size), chosen goods back to the order. */
class CatalogueTest : SellerTest() {

    /**
     * The JSON text is parsed before it reaches the server, so a malformed string or one that is
     * not an object throws here rather than inside the test.
     */
    private fun put(entity: String, json: String) = server.putCatalogue(entity, JsonParser.parseString(json).asJsonObject)

    @Test
    fun searchOpensTheCardWithServerStockAndReturnsTheChoice() {
        // the server's property and picture of the chocolate (203)
        put("Properties", """{"ID":951,"Name":"Страна","Parent_ID":0,"IsSelectable":false}""")
        // Ties value 961 to art 203 and to property 951 put just above; this pair is what the
        // card's property table must show later.
        put("PropertyValues", """{"serverID":961,"value":"Россия","artCharServerID":203,"property":{"ID":951},"parentProperty":{"ID":0}}""")
        // The picture belongs to art 203, so the full-size intent path checked below ends with the
        // art id and then the file name.
        put("Images", """{"ID":971,"ArtChar_ID":203,"Name":"shok.png","Extension":"png","ImageBase64":"$PNG"}""")
        // Stock checking is on and a current shop is set, so the card asks for this shop's stock
        // and can show the "(30 шт)" checked below.
        val order = newOrder("CHECK_RESTS" to true, "CURRENT_SHOP" to """{"Id":501,"Name":"Магазин на Ленина","Address":"ул. Ленина, 1"}""")
        toolbarAction(order, R.id.tbSellerOrder, R.id.seller_toolbar_order_add_char)
        val pick = startedBy(order)!!
        val choice = Robolectric.buildActivity(ActivityChoiceArtChar::class.java, pick).setup().get()
        idleUntil(1000) { false }
        // the category tree: a tap on a category without subcategories lists its goods
        val tree = choice.findViewById<View>(R.id.treeViewCategories)
        // Depth-first search for a TextView whose text matches exactly; firstNotNullOfOrNull stops
        // at the first hit, and the result is null when nothing matches.
        fun named(v: View, text: String): View? = if (v is TextView && v.text == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { named(g.getChildAt(it), text) } }
        assertTrue(idleUntil { named(tree, "Кондитерские изделия") != null })
        // The label itself need not be clickable, so the walk goes up its parents to the first one
        // with a click listener; first throws if there is none.
        generateSequence(named(tree, "Кондитерские изделия")) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val arts = choice.findViewById<RecyclerView>(R.id.rvFragmentArtChars)
        assertTrue(idleUntil { arts.adapter?.itemCount == 1 })
        row(arts, 0).performClick()
        assertTrue(idleUntil { choice.getCurrentFragment() is SellerFragmentViewArt })
        val stock = choice.findViewById<TextView>(R.id.tvViewArtAviableInfo)
        assertTrue(idleUntil { stock.text.contains("(30 шт)") }) // the shop's stock the server gives
        val props = choice.findViewById<ViewGroup>(R.id.tlViewArtProperties)
        assertTrue(named(props, "Страна") != null && named(props, "Россия") != null)
        // the picture, and a tap on it shows it full size
        val picture = choice.findViewById<ImageView>(R.id.ivViewArtCurrentImage)
        assertTrue(idleUntil { picture.drawable != null })
        picture.performClick()
        val full = startedBy(choice)!!
        assertTrue(full.getStringExtra(Core.INTENT_IMAGE_PATH)!!.endsWith("/203/shok.png"))
        val image = Robolectric.buildActivity(ActivityShowFullImage::class.java, full).setup().get()
        assertTrue(idleUntil { image.findViewById<ImageView>(R.id.ivShowFullImage).drawable != null })
        image.finish()
        // Two taps on plus give quantity 2, the "2" expected in the order's detail row.
        repeat(2) { choice.findViewById<Button>(R.id.plvBtnPlus).performClick() }
        choice.findViewById<Button>(R.id.btnViewArtAction).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(choice).resultCode)
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(choice).resultIntent)
        // One line of art 203 with quantity 2 shows 159.0, which is 79.5 a piece.
        assertTrue(shows(order, 159.0))
        assertEquals(listOf(listOf("203", "2")), rows("SELECT ArtChar_ServerID, Qty FROM OrderDetails"))
    }

    private companion object {
        /** A 2×2 red PNG. */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg=="
    }
}
