/*
 * Checks the app's gettext translations: a bundled language with its fallback to English, and a
 * .mo catalogue built in memory, with plural forms, added to German.
 */
package com.av.adblocker.translation

import com.quavero.utilizr.GetText.L
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class TranslationTest {

	/**
	 * Resets L's language so the next test starts in English.
	 */
	@After
	fun english() = L.setLanguage("en")

	@Test
	fun languageFromTheAssetsTranslatesKnownTextsAndLeavesOthersInEnglish() {
		assertTrue(L.supportedLanguagesSorted.map { it.ietfLanguageTag }.containsAll(listOf("en", "de", "es")))
		L.setLanguage("es")
		assertEquals("Ajustes", L.t("Settings"))
		// A text missing from the catalogue comes back as given, with {0} filled in.
		assertEquals("Not in any catalogue: 3", L.t("Not in any catalogue: {0}", 3))
	}

	/** A GNU gettext .mo file: header, offset tables, then the strings. */
	private fun mo(entries: List<Pair<String, String>>): ByteArray {
		val strings = entries.flatMap { listOf(it.first, it.second) }.map { it.toByteArray() }
		// Size is the 28-byte header, plus two 8-byte records per entry (one in each table), plus
		// each string with its NUL; three entries put the first string at 76.
		val data = ByteBuffer.allocate(28 + 16 * entries.size + strings.sumOf { it.size + 1 }).order(ByteOrder.LITTLE_ENDIAN)
		data.putInt(0x950412de.toInt()).putInt(0).putInt(entries.size).putInt(28).putInt(28 + 8 * entries.size).putInt(0).putInt(0)
		var offset = 28 + 16 * entries.size
		// Table 0 holds the originals (even indices of strings) and table 1 the translations; the
		// record writes are absolute and leave the buffer position alone.
		for (table in 0..1) for (i in entries.indices) {
			val s = strings[2 * i + table]
			data.putInt(28 + 8 * entries.size * table + 8 * i, s.size).putInt(28 + 8 * entries.size * table + 8 * i + 4, offset)
			data.position(offset); data.put(s).put(0)
			offset += s.size + 1
		}
		return data.array()
	}

	@Test
	fun moFileWithPluralsIsRead() {
		val entries = listOf("" to "Language: xx\n", "Hello {0}" to "Hallo {0}", "{0} file\u0000{0} files" to "{0} Datei\u0000{0} Dateien")
		// Added to the catalogue App indexed (texts the app does not use), so no language is added.
		L.indexMoFile("de", mo(entries))
		L.setLanguage("de")
		assertEquals("Hallo Ana", L.t("Hello {0}", "Ana"))
		assertEquals("1 Datei", L.p("{0} file", "{0} files", 1, 1))
		assertEquals("4 Dateien", L.p("{0} file", "{0} files", 4, 4))
		assertEquals("", L.t(""))
		// A header-sized buffer of zeros lacks the magic number and is rejected.
		assertThrows(IllegalArgumentException::class.java) { L.indexMoFile("de", ByteArray(28)) }
	}
}
