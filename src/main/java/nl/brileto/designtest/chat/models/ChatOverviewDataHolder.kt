/*
 * Holds the chat overview thread items wrapped in the project's Try type.
 */
package nl.brileto.designtest.chat.models

import nl.brileto.designtest.eiwidgets.EIChatOverviewWidget
import nl.brileto.designtest.utilities.Try

class ChatOverviewDataHolder(val contents: Try<List<EIChatOverviewWidget.ChatThreadItem>>)
