/*
 * Turns a parsed link into a launch of LoginActivity, passing the URL of the link held in dep
 * under the "qr" extra.
 */
package nl.brileto.designtest.link

import android.content.Intent
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.LoginActivity
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

class InternLoginQrCode(json: JSONObject) : Link(json), SelfContainedLinkInterface {

    override fun run(dep: ActionHandler.DepInjection) {
        val intent = Intent(dep.activity, LoginActivity::class.java)
        intent.putExtra("qr", dep.link.url)
        // With these flags, the activity's existing task is cleared, so LoginActivity starts as
        // the task's only activity.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        dep.activity.startActivity(intent)
    }
}
