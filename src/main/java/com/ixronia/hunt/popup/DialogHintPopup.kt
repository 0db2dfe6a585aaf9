/*
 * A reusable hint dialog with a title, a message and confirm and cancel buttons, shown with a
 * blurred background and a fade in and out. Callers chain the setters, each of which writes into
 * the inflated layout and returns the same popup. The Type tag stored by setType is handed to both
 * click callbacks, so one pair of handlers can tell which prompt was answered. Clicking a button
 * does not dismiss the popup, so the callbacks must do that themselves.
 */
package com.ixronia.hunt.popup

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import com.ixronia.hunt.R

import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AlphaConfig
import razerdp.util.animation.AnimationHelper

@SuppressLint("InflateParams")
class DialogHintPopup(context: Context,
                      val onConfirm: (View, Type) -> Unit,
                      val onCancel: (View, Type) -> Unit) : BasePopupWindow(context) {


    /**
     * Read each time a button is clicked rather than when the listener is attached, so a setType
     * call made after show still reaches the next click; without a setType call it stays
     * SHOW_NULL.
     */
    private var type = Type.SHOW_NULL

    init {
        setBlurBackgroundEnable(true)
    }

    init {
        // The setters below look views up through contentView, so this layout must be set before
        // any of them runs; doing it in init at construction time guarantees that.
        setContentView(R.layout.popup_dialog_hint)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        // The lambdas capture the popup, not the current value, so each click passes whatever type
        // holds at that moment.
        contentView.findViewById<TextView>(R.id.tvDialogHintConfirm).setOnClickListener { onConfirm.invoke(it, type) }
        contentView.findViewById<TextView>(R.id.tvDialogHintCancel).setOnClickListener { onCancel.invoke(it, type) }
    }

    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.IN).toShow()
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation().withAlpha(AlphaConfig.OUT).toDismiss()
    }

    /** 设置标题 */
    fun setTextTitle(text: String): DialogHintPopup {
        contentView.findViewById<TextView>(R.id.tvDialogHintTitle).text = text
        return this
    }

    /** 设置消息内容 */
    fun setTextMessage(text: String): DialogHintPopup {
        contentView.findViewById<TextView>(R.id.tvDialogHintMessage).text = text
        return this
    }

    /** 设置确认文字 */
    fun setTextConfirm(text: String): DialogHintPopup {
        contentView.findViewById<TextView>(R.id.tvDialogHintConfirm).text = text
        return this
    }

    /** 设置取消文字 */
    fun setTextCancel(text: String): DialogHintPopup {
        contentView.findViewById<TextView>(R.id.tvDialogHintCancel).text = text
        return this
    }

    fun setType(type: Type): DialogHintPopup {
        this.type = type
        return this
    }

    /** 设置不显示取消 */
    fun setGoneTextCancel(isGone: Boolean = true): DialogHintPopup {
        // The divider is hidden together with the cancel button so no separator is left next to a
        // lone confirm button; passing false shows both again.
        contentView.findViewById<TextView>(R.id.tvDialogHintCancel).visibility = if (isGone) View.GONE else View.VISIBLE
        contentView.findViewById<View>(R.id.divider).visibility = if (isGone) View.GONE else View.VISIBLE
        return this
    }

    /** 设置文字 */
    fun setText(textTitle: String, textMessage: String, textConfirm: String, textCancel: String): DialogHintPopup {
        // Equivalent to calling the four single-text setters in turn, and like them it overwrites
        // any text set earlier.
        contentView.findViewById<TextView>(R.id.tvDialogHintTitle).text = textTitle
        contentView.findViewById<TextView>(R.id.tvDialogHintMessage).text = textMessage
        contentView.findViewById<TextView>(R.id.tvDialogHintConfirm).text = textConfirm
        contentView.findViewById<TextView>(R.id.tvDialogHintCancel).text = textCancel
        return this
    }

    /**
     * Each constant carries an int code, from 0 for SHOW_NULL up to 5 for SHOW_UPDATE.
     */
    enum class Type(var type: Int) {
        /** 显示类型 空 */
        SHOW_NULL(0),
        /** 显示类型 手机 */
        SHOW_PHONE(1),
        /** 显示类型 合成 */
        SHOW_SYNTHESIS(2),
        /** 显示类型 寻宝 */
        SHOW_HUNT(3),
        /** 显示类型 错误 */
        SHOW_ERROR(4),
        /** 显示类型 更新 */
        SHOW_UPDATE(5)
    }

}
