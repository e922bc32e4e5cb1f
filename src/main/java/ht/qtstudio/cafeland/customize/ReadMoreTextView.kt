package ht.qtstudio.cafeland.customize

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shows the first lines of its text, ending in an ellipsis; a tap shows the whole text, and another
 * tap folds it again.
 */
class ReadMoreTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var collapsed = true

    init {
        maxLines = COLLAPSED_LINES
        ellipsize = TextUtils.TruncateAt.END
        setOnClickListener {
            collapsed = !collapsed
            maxLines = if (collapsed) COLLAPSED_LINES else Int.MAX_VALUE
        }
    }

    companion object {
        private const val COLLAPSED_LINES = 4
    }
}
