/*
 * View bindings for the e-signature views: a signer row, a title row, and a layout holding a
 * WebView. The two row bindings inflate into a required parent and treat that parent as their
 * root. The web view binding passes its attach flag through to inflate.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.velmeria.vault.mobile.limited.R

// The e-signature views' bindings, written by hand.

/** ESignatureView's layout (e_signature_view). */
class ESignatureViewBinding(private val rootView: ViewGroup, val name: TextView, val username: TextView, val date: TextView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup) = inflater.inflate(R.layout.e_signature_view, parent).let {
            // The two-argument inflate with a non-null parent attaches the layout and returns the
            // parent, so it is the parent; root and the lookups for name, username and date are
            // the parent's.
            ESignatureViewBinding(parent, it.findViewById(R.id.name), it.findViewById(R.id.username), it.findViewById(R.id.date))
        }
    }
}

/** ESignatureTitleView's layout (e_signature_title_view). */
class ESignatureTitleViewBinding(
    private val rootView: ViewGroup,
    val name: TextView,
    val email: TextView,
    val icEsignature: ImageView,
    val linearLayout: LinearLayout,
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup) = inflater.inflate(R.layout.e_signature_title_view, parent).let {
            // As above, the parent is both the root and the tree searched for name, email, the
            // icon and linear_layout.
            ESignatureTitleViewBinding(parent, it.findViewById(R.id.name), it.findViewById(R.id.email), it.findViewById(R.id.ic_esignature), it.findViewById(R.id.linear_layout))
        }
    }
}

class EsignatureSamlLayoutBinding(private val rootView: View, val webView: WebView) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        /**
         * With attach true and a non-null parent, the root is the parent; otherwise it is the
         * layout's own top view, in which web_view is found.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            inflater.inflate(R.layout.esignature_saml_layout, parent, attach).let { EsignatureSamlLayoutBinding(it, it.findViewById(R.id.web_view)) }
    }
}
