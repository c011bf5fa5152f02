/*
 * Turns a breach JSON object into a DataBreach, parsing both dates with one shared English-locale
 * formatter. logoPath, breachDate and addedDate are read directly, while the other fields fall
 * back to defaults when absent.
 */
package com.ts.sscore

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Locale

// Custom Deserializer that parses breach dates in the "d MMMM yyyy" format
class DataBreachAdapter : JsonDeserializer<DataBreach> {
    /**
     * SimpleDateFormat is not thread-safe and uses the English locale, so month names must be in
     * English.
     */
    private val dateFormat = SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH)

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): DataBreach {
        val jsonObject = json.asJsonObject
        val logoPath = jsonObject.get("logoPath").asString
        // A value such as "7 March 2019" is parsed with the day, full month name and year pattern.
        val breachDate =
            dateFormat.parse(jsonObject.get("breachDate").asString) ?: throw IllegalArgumentException(
                "Invalid date format"
            )
        val addedDate =
            dateFormat.parse(jsonObject.get("addedDate").asString) ?: throw IllegalArgumentException(
                "Invalid date format"
            )
        val title = jsonObject.get("title")?.asString ?: ""
        val description = jsonObject.get("description")?.asString ?: ""
        // A missing dataClasses array yields an empty list, and each element is read as a string.
        val dataClasses =
            jsonObject.getAsJsonArray("dataClasses")?.map { it.asString } ?: emptyList()
        val pwnCount = jsonObject.get("pwnCount")?.asLong ?: 0
        // A missing or JSON-null type becomes UNKNOWN, while a name that matches no constant makes
        // valueOf throw IllegalArgumentException.
        val breachType =
            jsonObject.get("breachType")?.takeUnless { it.isJsonNull }?.asString
                ?.let { DataBreachType.valueOf(it) }
                ?: DataBreachType.UNKNOWN
        // Missing, JSON-null or blank domains, such as "  ", all become null.
        val domain =
            jsonObject.get("domain")?.takeUnless { it.isJsonNull }?.asString?.takeIf { it.isNotBlank() }

        return DataBreach(
            logoPath,
            breachDate,
            addedDate,
            title,
            description,
            dataClasses,
            pwnCount,
            breachType,
            domain
        )
    }
}
