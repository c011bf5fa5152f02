/*
 * Describes one data breach and makes it Parcelable by hand so it can be passed in a Parcel.
 * writeToParcel and CREATOR.createFromParcel must agree field for field. Each value is written and
 * read back in the same order, with dates as Serializable and the enum as its name.
 */
package com.ts.sscore

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class DataBreach(
    val logoPath: String,
    val breachDate: Date,
    val addedDate: Date,
    val title: String = "",
    val description: String = "",
    val dataClasses: List<String> = emptyList(),
    val pwnCount: Long = 0,
    val breachType: DataBreachType,
    val domain: String?,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here is the contract createFromParcel relies on, so adding or reordering a field
     * means changing both methods.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(logoPath)
        parcel.writeSerializable(breachDate)
        parcel.writeSerializable(addedDate)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeStringList(dataClasses)
        parcel.writeLong(pwnCount)
        parcel.writeString(breachType.name) // Convert enum to string name
        parcel.writeString(domain)
    }

    companion object CREATOR : Parcelable.Creator<DataBreach> {
        override fun createFromParcel(parcel: Parcel): DataBreach {
            // Non-null fields are read with !!, while domain can come back null because it was
            // written as a possibly null string.
            return DataBreach(
                parcel.readString()!!,
                parcel.readSerializable() as Date,
                parcel.readSerializable() as Date,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.readLong(),
                DataBreachType.valueOf(parcel.readString()!!), // Convert string name back to enum
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<DataBreach?> {
            return arrayOfNulls(size)
        }
    }
}
