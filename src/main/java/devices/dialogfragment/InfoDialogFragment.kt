/*
 * Shows one block of body text, full width and centred, in a Compose dialog with an empty title.
 * The text lives only in a field that newInstance sets, and the public MainContent passes it to
 * the private overload that lays it out.
 */
package devices.dialogfragment

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import commondialogs.BaseComposeDialogFragment

class InfoDialogFragment : BaseComposeDialogFragment() {
    /**
     * lateinit, so composing before newInstance has set it throws.
     */
    private lateinit var text: String

    companion object {
        fun newInstance(text: String): InfoDialogFragment {
            val fragment = InfoDialogFragment()
            fragment.text = text
            return fragment
        }
    }

    @Composable
    override fun MainContent() {
        MainContent(text)
    }

    @Composable
    private fun MainContent(text: String) {
        Column(
            modifier = Modifier.wrapContentHeight().fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = text,
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.body1,
            )
        }
    }

    override fun getDialogTitle(context: Context): String {
        // Returns no title text, leaving the body text to carry the whole message.
        return ""
    }
}
