package nl.brileto.designtest.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Date
import java.util.UUID

import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.MenuController
import nl.brileto.designtest.R
import nl.brileto.designtest.callbacks.AlmanCallback
import nl.brileto.designtest.chat.models.ChatMessage
import nl.brileto.designtest.chat.models.ChatThread
import nl.brileto.designtest.chat.models.ChatThreadPersonal
import nl.brileto.designtest.chat.utilites.ChatAdapter
import nl.brileto.designtest.chat.utilites.ChatBuilder
import nl.brileto.designtest.chat.utilites.ListnerKiller
import nl.brileto.designtest.chat.utilites.OnlineStatusTimer
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getParentNode
import nl.brileto.designtest.extensions.getSomeObject
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

/**
 * A chat conversation (started with ChatThread.startChatActivityForThread): messages, text field, photo upload
 */
class ChatScreenActivity : BaseActivity() {

    private lateinit var chatThread: ChatThread
    private lateinit var menuController: MenuController
    private val listenerKiller = ListnerKiller()
    private val onlineStatusTimer = OnlineStatusTimer()

    fun getChatThread(): ChatThread = chatThread

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val thread = intent.getSomeObject() as? ChatThread
        if (thread == null) {
            finish()
            return
        }
        chatThread = thread
        setContentView(R.layout.chat_screen)

        menuController = MenuController(findViewById(R.id.chat_screen_root), this)
        intent.getParentNode()?.let { menuController.setColors(it) }
        menuController.update(menuController.current.copy(leftIconAction = object : AlmanCallback<View> {
            override fun onAction(value: View) = finish()
        }))

        val messages = findViewById<RecyclerView>(R.id.chat_messages)
        messages.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }

        val chatbox = findViewById<EditText>(R.id.edittext_chatbox)
        findViewById<ImageHolder>(R.id.chat_send_button).setIcon("md-send", 24, AppColor.grey())
        findViewById<ImageHolder>(R.id.chat_photo_button).setIcon("md-photo-camera", 24, AppColor.grey())

        ChatBuilder.getDatabase {
            it.success { (database, _) ->
                val adapter = ChatAdapter(this, database, chatThread)
                messages.adapter = adapter
                chatThread.getMessages(database, listenerKiller) { result ->
                    result.success { list ->
                        adapter.updateList(list)
                        if (list.isNotEmpty()) messages.scrollToPosition(list.size - 1)
                    }.fail { AlmaLog.e(it) }
                }

                chatThread.getTitle(database) { title, _ ->
                    menuController.update(menuController.current.copy(_title_entered = title))
                }
                (chatThread as? ChatThreadPersonal)?.getOtherUser(database, ChatScreenActivityUpdateTitleClosure2(database, menuController, listenerKiller))

                findViewById<ImageHolder>(R.id.chat_send_button).setOnClickListener {
                    val text = chatbox.text.toString()
                    if (text.isNotBlank()) {
                        val message = ChatMessage(text, chatThread.fromId, false, "text", null, null, Date().time)
                        chatThread.commitNewMessage(database, message) { sent ->
                            sent.success { chatbox.setText("") }.fail { e ->
                                Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
            }.fail { e ->
                AlmaLog.e(e)
                Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
            }
        }

        findViewById<ImageHolder>(R.id.chat_photo_button).setOnClickListener {
            val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            startActivityForResult(pick, PICK_IMAGE_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == PICK_IMAGE_CODE && resultCode == Activity.RESULT_OK && uri != null) {
            uploadImage(uri)
        }
    }

    private fun uploadImage(filePath: Uri) {
        val progressDialog = ProgressDialog(this)
        progressDialog.setTitle(getString(R.string.app_loading))
        progressDialog.show()
        val reference = ChatBuilder.getStorage().reference.child("images/${chatThread.id}/${UUID.randomUUID()}")
        reference.putFile(filePath)
                .addOnSuccessListener(ChatScreenActivityUploadImageClosure(this, reference, progressDialog, filePath))
                .addOnFailureListener(ChatScreenActivityUploadImageClosure2(progressDialog))
                .addOnProgressListener(ChatScreenActivityUploadImageClosure3(progressDialog))
    }

    /** Width and height of the image at uri, read without decoding it */
    fun getSizes(uri: Uri): Pair<Int, Int>? {
        return try {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            if (options.outWidth > 0 && options.outHeight > 0) Pair(options.outWidth, options.outHeight) else null
        } catch (e: Exception) {
            AlmaLog.e(e)
            null
        }
    }

    override fun onResume() {
        super.onResume()
        onlineStatusTimer.start()
    }

    override fun onPause() {
        super.onPause()
        onlineStatusTimer.stop()
    }

    override fun onDestroy() {
        listenerKiller.onDestroy()
        super.onDestroy()
    }

    companion object {
        const val PICK_IMAGE_CODE = 4811
    }
}
