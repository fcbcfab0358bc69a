package nl.brileto.designtest.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.loginfragments.EventInsightContainerFragment
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.ContainerAppData

/**
 * Searches the container apps (environments/search); a tap opens the app
 */
class EventInsightContainerSearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.eventinsight_container_search)

        val adapter = EventInsightContainerFragment.EventAdapter { ContainerAppData.openApp(this, it) }
        val list = findViewById<RecyclerView>(R.id.search_results)
        list.layoutManager = GridLayoutManager(this, 2)
        list.adapter = adapter

        findViewById<EditText>(R.id.search_field).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val query = s?.toString().orEmpty()
                ContainerAppData.instance.getSearchResult(query, object : ContainerAppData.Result<List<ContainerAppData.App>> {
                    override fun success(done: List<ContainerAppData.App>) {
                        list.post { adapter.update(done) }
                    }

                    override fun fail(error: Throwable) {
                        AlmaLog.e(error)
                    }
                })
            }
        })
    }
}
