/*
 * Builds the picker's contact list from the Android contacts provider.
 */
package nl.brileto.designtest.contactpicker

import android.content.ContentResolver
import android.provider.ContactsContract
import nl.brileto.designtest.utilities.AlmaLog

/**
 * Returns early when the contacts table is empty. Otherwise it queries the data table for phone,
 * email and nickname rows, sorted by contact id. It then reads each row lazily into a DataContain
 * and groups the rows by id. Each group becomes one Contact with a joined name, deduplicated
 * emails and phones, and a photo.
 */
fun getContactList(cr: ContentResolver): List<Contact> {

    // One data row of a contact; rows of the same contact share the id
    data class DataContain(
        val id: Long,
        val name: String,
        val photo: String,
        val mime: String,
        val data: String
    )

    AlmaLog.d("Tick: before all")
    // fetch current contact list - no filtering yet
    val cursor = cr.query(
        ContactsContract.Contacts.CONTENT_URI,
        null, null, null, null
    )

    if (cursor.count <= 0) {
        return emptyList()
    }


    cursor.close()

    AlmaLog.d("Tick: before query")

    val emailQuery = cr.query(
        ContactsContract.Data.CONTENT_URI,
        null, "(mimetype=? OR mimetype=? OR mimetype=?)", arrayOf(
            ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE), ContactsContract.Data.CONTACT_ID
    )

    AlmaLog.d("Tick: before fetch")

    // The sequence yields the same cursor object each time, moved to its next row. Each element
    // must be read before the next is pulled, which the map below does per row.
    val nullableContactData = generateSequence {
        if (emailQuery.moveToNext())
            emailQuery
        else
            null
    }


    AlmaLog.d("Tick: before dataifiy")

    // Any column that is null in the row becomes "", so later filters and joins never see null.
    val dataList = nullableContactData.map {
        val id = it.getLong(it.getColumnIndex(ContactsContract.Data.CONTACT_ID))

        val name =
            it.getString(it.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)) ?: ""

        val photo = it.getString(
            it.getColumnIndex(ContactsContract.Data.PHOTO_THUMBNAIL_URI)
        ) ?: ""

        val mime = it.getString(
            it.getColumnIndex(ContactsContract.Data.MIMETYPE)
        ) ?: ""

        val data =
            it.getString(it.getColumnIndex(ContactsContract.Data.DATA1)) ?: ""

        DataContain(id, name, photo, mime, data)
    }

    AlmaLog.d("Tick: before group")

    // The sequence is lazy: the cursor is read while grouping, so it is closed afterwards
    val groupedData = dataList.groupBy {
        it.id
    }.entries

    // Must stay after groupBy; closing sooner would end the cursor before the lazy sequence has
    // read it.
    emailQuery.close()

    AlmaLog.d("Tick: before newcontact")

    val contactList = groupedData.map {

        val fetchData: List<DataContain> = it.value

        // toSet drops exact duplicates only: the same number stored twice gives one entry, but
        // "0612" and "06 12" stay separate.
        val phone = fetchData.filter {
            it.mime == ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
        }.map {
            it.data
        }.toSet()


        val email = fetchData.filter {
            it.mime == ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
        }.map {
            it.data
        }.toSet()


        // Blank nicknames are skipped; duplicates are kept.
        val nicknames = fetchData.filter {
            it.mime == ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE
        }.filter {
            it.data.isNotBlank()
        }.map {
            it.data
        }

        // Every group has at least one row, so first() cannot fail. For example, name "Ann" with
        // nickname "Annie" gives "Ann, Annie".
        val names = (listOf(fetchData.first().name) + nicknames)
            .joinToString(", ")


        // The photo is the first row's thumbnail URI, or "" when that row has none.
        Contact(
            names,
            email.toMutableList(),
            fetchData.first().photo,

            phone.toMutableList()
        )
    }

    AlmaLog.d("Tick: before sort")

    AlmaLog.d("Tick: before adapter")

    AlmaLog.d("Tick: Tock")
    return contactList
}
