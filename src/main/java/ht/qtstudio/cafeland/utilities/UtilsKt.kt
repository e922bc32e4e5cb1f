@file:JvmName("UtilsKt")

package ht.qtstudio.cafeland.utilities

import android.view.View
import android.view.ViewGroup

fun View.setMarginExtensionFunction(left:Int, top:Int, right:Int, bottom:Int) {
    // Throws if layoutParams is null or lacks margins.
    val param = this.layoutParams as ViewGroup.MarginLayoutParams
    param.setMargins(left, top, right, bottom)
    // Reassigning triggers a layout request so the new margins apply.
    this.layoutParams = param
}
