/*
 * Exercises the Websites tab of the allow list, both through the screen and through
 * WhiteListViewModel directly. Each test starts from three preset domains. It checks both the rows
 * shown and allowListRules, the newline-joined string that edits are stored in. Adding, editing in
 * place and blanking a row to delete it are driven by typing into fields and then clicking after
 * them. Adding a domain that has a predefined list is checked against customFilteringRules: the
 * download fills it in and removing the domain empties it.
 */
package com.av.adblocker.allowlist

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.av.adblocker.App
import com.av.adblocker.filters.Ui
import com.av.adblocker.testing.Accounts
import com.av.adblocker.testing.Screen
import com.av.adblocker.ui.whitelist.WhiteListViewModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class AllowListWebsitesTest {

	/** The domains the Websites tab lists. */
	private fun domains(main: Activity) = Screen.texts(main).let { it.subList(it.indexOf("Apps") + 2, it.indexOf("Add a domain")) }

	/**
	 * Opens the add field by clicking before the Add a domain label, types into the field with the
	 * e.g example.com hint, and saves. The new domain goes last, both on screen and in the stored
	 * rules.
	 */
	private fun add(main: Activity, domain: String) {
		Ui.clickBefore(main, "Add a domain")
		Screen.type(main, "e.g example.com", domain)
		Ui.tap(main, "Save")
	}

	@Test
	fun addEditAndBlankToDeleteADomain() {
		Ui.signIn(paid = false)
		val main = Ui.main("Allow Lists")
		val prefs = App.preferences
		assertEquals(listOf("vas.samsungapps.com", "dropbox.com", "whatsapp.net"), domains(main))
		// Finds the editable field that holds the second preset domain. A row laid out with zero
		// height would still pass the text checks, but it fails here.
		val row = Screen.nodes(main).first { it.config.getOrNull(SemanticsProperties.EditableText)?.text == "dropbox.com" }
		assertTrue("the row's field is laid out with a height", row.size.height > 0)

		add(main, "news.example")
		assertEquals(listOf("vas.samsungapps.com", "dropbox.com", "whatsapp.net", "news.example"), domains(main))
		assertEquals("vas.samsungapps.com\ndropbox.com\nwhatsapp.net\nnews.example", prefs.allowListRules)

		Screen.type(main, "dropbox.com", "dropbox.example")
		Ui.clickAfterField(main, 1)
		// The edited row keeps its place on screen, but in the stored rules the old entry is
		// removed and the new one appended. With rows a, b, c, d and b edited to b', the screen
		// shows a, b', c, d and the store holds a, c, d, b'.
		assertEquals(listOf("vas.samsungapps.com", "dropbox.example", "whatsapp.net", "news.example"), domains(main))
		assertEquals("vas.samsungapps.com\nwhatsapp.net\nnews.example\ndropbox.example", prefs.allowListRules)

		// Blanking the first row removes it from both the screen and the stored rules;
		// clickAfterField takes the row index, here 0.
		Screen.type(main, "vas.samsungapps.com", "")
		Ui.clickAfterField(main, 0)
		assertEquals(listOf("dropbox.example", "whatsapp.net", "news.example"), domains(main))
		assertEquals("whatsapp.net\nnews.example\ndropbox.example", prefs.allowListRules)
	}

	@Test
	fun taboolaBringsInThePredefinedListAndItsRemovalTakesItOut() {
		Ui.signIn(paid = false)
		val main = Ui.main("Allow Lists")
		val prefs = App.preferences
		add(main, "taboola.com")
		// Waits because the predefined rules arrive after the save returns. They must equal the
		// served file up to the marker line, so nothing after that marker ends up in
		// customFilteringRules.
		Accounts.waitUntil("predefined list") { prefs.customFilteringRules == File("stubs/server/filters/1000.txt").readText().substringBefore("! Custom selector exclusion rules for taboola") }
		assertTrue(prefs.allowListRules.lines().contains("taboola.com"))

		val row = domains(main).indexOf("taboola.com")
		// A single space counts as blank, so this removes the row just as an empty string does.
		Screen.type(main, "taboola.com", " ")
		Ui.clickAfterField(main, row)
		Accounts.waitUntil("predefined list removed") { prefs.customFilteringRules == "" }
		// Only the three presets remain, in their original stored order.
		assertEquals("vas.samsungapps.com\ndropbox.com\nwhatsapp.net", prefs.allowListRules)
		assertFalse(domains(main).contains("taboola.com"))
	}

	@Test
	fun editingBranches() {
		val prefs = App.preferences
		// Built without any screen, so only the view model's state and the stored rules are
		// checked.
		val list = WhiteListViewModel(App.instance)
		fun shown() = list.uiState.whiteList

		// Adding a domain that is there moves it to the end.
		list.addNewDomain("vas.samsungapps.com")
		assertEquals(listOf("dropbox.com", "whatsapp.net", "vas.samsungapps.com"), shown())
		assertEquals("dropbox.com\nwhatsapp.net\nvas.samsungapps.com", prefs.allowListRules)

		// Unchanged text and a row that is not there change nothing.
		list.handleDomainChangeOnList("dropbox.com", "dropbox.com", 0)
		// Index 3 is one past the last of the three rows and -1 is before the first. Both are
		// ignored: no row is added and nothing is thrown.
		list.handleDomainChangeOnList("dropbox.com", "x.example", 3)
		list.handleDomainChangeOnList("dropbox.com", "x.example", -1)
		assertEquals(listOf("dropbox.com", "whatsapp.net", "vas.samsungapps.com"), shown())
		assertEquals("dropbox.com\nwhatsapp.net\nvas.samsungapps.com", prefs.allowListRules)
	}
}
