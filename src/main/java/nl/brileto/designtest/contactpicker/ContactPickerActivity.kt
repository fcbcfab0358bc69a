package nl.brileto.designtest.contactpicker

import android.Manifest
import android.app.ProgressDialog
import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.karumi.dexter.Dexter

import eu.davidea.flexibleadapter.FlexibleAdapter

import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.extensions.getLink
import nl.brileto.designtest.extensions.getWidget
import nl.brileto.designtest.support.FormData

import org.json.JSONArray
import org.json.JSONObject

/**
 * Lets the user pick contacts (extern-contact-invite); the picked ones are sent with the link as
 * submit_name = [{name, phone: [...], email: [...]}]
 */
class ContactPickerActivity : BaseActivity() {

    var adapter: FlexibleAdapter<ContactAbstractItem>? = null
    var contacts: List<ContactAbstractItem> = emptyList()
    private val selected = mutableListOf<Contact>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_picker)
        findViewById<RecyclerView>(R.id.contact_list).layoutManager = LinearLayoutManager(this)
        setSearchButton()
        findViewById<Button>(R.id.contact_submit_button).setOnClickListener { submit() }
        requestPermissions()
    }

    fun requestPermissions() {
        val progress = ProgressDialog.show(this, null, getString(R.string.app_loading))
        Dexter.checkPermission(ContactPickerActivityRequestPermissionsClosure(this, progress), Manifest.permission.READ_CONTACTS)
    }

    /** Shows the contacts, grouped under their first letter */
    fun showContacts(list: List<Contact>) {
        contacts = list.sortedBy { it.name.lowercase() }
                .groupBy { it.name.take(1).uppercase() }
                .flatMap { (letter, group) -> listOf<ContactAbstractItem>(ContactHeader(letter)) + group.map { ContactItem(it, this) } }
        val flexibleAdapter = FlexibleAdapter(contacts)
        adapter = flexibleAdapter
        findViewById<RecyclerView>(R.id.contact_list).adapter = flexibleAdapter
    }

    private fun setSearchButton() {
        val search = findViewById<EditText>(R.id.header_search)
        findViewById<Button>(R.id.clear_search_button).setOnClickListener { search.setText("") }
        search.addTextChangedListener(ContactPickerActivitySetSearchButtonClosure2(this))
    }

    fun selectItem(contact: Contact, selected: Boolean) {
        if (selected) this.selected.add(contact) else this.selected.remove(contact)
    }

    private fun submit() {
        val link = intent.getLink()
        val json = JSONArray(selected.map {
            JSONObject().put("name", it.name).put("phone", JSONArray(it.phone)).put("email", JSONArray(it.email))
        })
        link.parameters.put(submitName(), json.toString())
        intent.getWidget()?.openLink(link)
        finish()
    }

    private fun submitName(): String = intent.getStringExtra("submit_name") ?: ""

    /** Tells the server that the contacts could not be read */
    fun submitNoRights() {
        val link = intent.getLink()
        val data = FormData()
        data.put(submitName(), "[]")
        data.put("no_rights", "true")
        RestClient.defaultConnection.post(link.url, data, ContactPickerActivitySubmitNoRightsClosure())
    }
}
