package com.quavero.utilizr

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object GetText {

    /**
     * The app's translator. English is the source language: texts are looked up as written in
     * the code, and a text with no translation for the current language comes back unchanged.
     * Catalogs come from GNU gettext .mo files (indexMoFile) and from the account API
     * (addCustomTranslation), which wins over the .mo text.
     */
    object L {
        private const val SOURCE_LANGUAGE = "en"

        /** language tag -> original text -> translated forms (one, or several for plurals) */
        private val catalogs = ConcurrentHashMap<String, MutableMap<String, List<String>>>()
        private val customTranslations = ConcurrentHashMap<String, MutableMap<String, String>>()

        data class Language(val ietfLanguageTag: String, val name: String, val nativeName: String)

        /** A text whose translation is read when it is shown. */
        class Translatable(val text: String) {
            val translation: String
                get() = t(text)
        }

        @Volatile
        private var language = SOURCE_LANGUAGE

        val currentLanguage: String
            @JvmName("currentLanguageTag") get() = language

        fun getCurrentLanguage(): String = language

        /** English plus every language a .mo file was indexed for, sorted by English name. */
        val supportedLanguagesSorted: List<Language>
            @JvmName("supportedLanguages") get() = (catalogs.keys + SOURCE_LANGUAGE).map { tag ->
                val locale = Locale.forLanguageTag(tag)
                Language(
                    tag,
                    locale.getDisplayLanguage(Locale.ENGLISH),
                    locale.getDisplayLanguage(locale).replaceFirstChar { it.titlecase(locale) }
                )
            }.sortedBy { it.name }

        fun getSupportedLanguagesSorted(): List<Language> = supportedLanguagesSorted

        fun setLanguage(ietfLanguageTag: String) {
            language = ietfLanguageTag
        }

        /** Translates [text] and puts args[n] in place of each {n}. */
        fun t(text: String, vararg args: Any?): String =
            format(customTranslations[language]?.get(text)
                ?: catalogs[language]?.get(text)?.firstOrNull()?.takeIf { it.isNotEmpty() }
                ?: text, args)

        fun i(text: String): Translatable = Translatable(text)

        /** Picks the singular form for a count of 1 and the plural form otherwise. */
        fun p(singular: String, plural: String, count: Int, vararg args: Any?): String {
            val index = if (count == 1) 0 else 1
            val forms = catalogs[language]?.get(singular)
            val text = forms?.getOrNull(index)?.takeIf { it.isNotEmpty() }
                ?: if (index == 0) singular else plural
            return format(text, args)
        }

        fun addCustomTranslation(text: String, ietfLanguageTag: String, translation: String) {
            customTranslations.getOrPut(ietfLanguageTag) { ConcurrentHashMap() }[text] = translation
        }

        /**
         * Reads a GNU gettext .mo file (either byte order) and adds its translations to the
         * catalog of [locale]. The header entry (empty original) is skipped; for a plural entry
         * the key is the singular original and the forms are kept in order.
         */
        fun indexMoFile(locale: String, data: ByteArray) {
            val buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)
            when (buffer.getInt(0)) {
                0x950412de.toInt() -> {}
                0xde120495.toInt() -> buffer.order(ByteOrder.BIG_ENDIAN)
                else -> throw IllegalArgumentException("Not a .mo file")
            }
            val count = buffer.getInt(8)
            val originals = buffer.getInt(12)
            val translations = buffer.getInt(16)
            val catalog = catalogs.getOrPut(locale) { ConcurrentHashMap() }

            fun string(table: Int, index: Int): String {
                val length = buffer.getInt(table + index * 8)
                val offset = buffer.getInt(table + index * 8 + 4)
                return String(data, offset, length, Charsets.UTF_8)
            }

            for (index in 0 until count) {
                val original = string(originals, index).substringBefore('\u0000')
                if (original.isEmpty()) continue
                catalog[original] = string(translations, index).split('\u0000')
            }
        }

        private fun format(text: String, args: Array<out Any?>): String {
            var result = text
            args.forEachIndexed { index, arg -> result = result.replace("{$index}", arg.toString()) }
            return result
        }
    }
}
