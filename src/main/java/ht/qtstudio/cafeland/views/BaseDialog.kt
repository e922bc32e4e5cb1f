/*
 * Base for full-screen, untitled, cancelable dialogs opened from MainActivity: the constructor
 * configures the window before any content exists, and onCreate then creates a main-thread handler
 * for subclasses to post work to.
 */
package ht.qtstudio.cafeland.views

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import ht.qtstudio.cafeland.MainActivity
import ht.qtstudio.cafeland.R

open class BaseDialog(protected var mContext : Context) : Dialog(mContext){
    protected var mainHandler: Handler? = null
        private set
    protected var mActivity : MainActivity

    init{
        // The cast throws ClassCastException for any other context, so these dialogs can only be
        // built from MainActivity.
        mActivity = mContext as MainActivity
        // A window feature must be requested before content is set, which is why it is done here
        // rather than in a subclass's onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.window!!.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(mContext, R.color.cmn_transparent)))
        this.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        this.window!!.attributes.windowAnimations = R.style.DialogAnimation
        this.setCancelable(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mainHandler stays null until onCreate runs on the first show, so subclasses must not use
        // it earlier.
        mainHandler = Handler(Looper.getMainLooper())
    }

}
