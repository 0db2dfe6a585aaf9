/*
 * Shows a blurred, scale-animated sign-in popup with a row of day cells. The caller constructs it
 * with a click callback, then calls setFillData, which stores the sign count and signed flag, sets
 * the main button's text and background, picks which action button is visible, and hands the day
 * list to the adapter. The adapter reads those two stored fields while binding rows, so the day
 * badges follow whatever setFillData last stored. Closing is done inside the popup, while signing
 * and doubling go to the caller's callback.
 */
package com.ixronia.hunt.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.module.lemlin.base.loadCropImage
import com.ixronia.hunt.R
import com.ixronia.hunt.entity.SignList
import com.ixronia.hunt.entity.TaskSign
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.ScaleConfig

/**
 * @desc 签到
 */
class DialogSignPopup(context: Context, val onConfirm: (View) -> Unit) :
    BasePopupWindow(context) {

    /**
     * Day index taken from sign_num, defaulting to 0; it selects the list entry whose
     * double_switch is checked and is compared with each row's position when drawing badges.
     */
    private var signNum = 0
    /**
     * Set from is_sign; 1 means already signed, and it changes both the main button's click and
     * the badge on the current day's row.
     */
    private var isSign = 0

    init {
        setBlurBackgroundEnable(true)
    }

    init {
        setContentView(R.layout.popup_dialog_sign)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        // Once signed, the main button only closes the popup; otherwise the click goes to the
        // caller.
        contentView.findViewById<TextView>(R.id.tvDialogSign).setOnClickListener {
            if (isSign == 1) {
                dismiss()
            }else{
                onConfirm(it)
            }
        }
        // The doubled button always reports to the caller, with no check of isSign.
        contentView.findViewById<TextView>(R.id.tvDialogDoubled).setOnClickListener {
            onConfirm(it)
        }
        contentView.findViewById<ImageView>(R.id.rvDialogSignClose).setOnClickListener {
            dismiss()
        }
    }

    override fun onCreateShowAnimation(): Animation {
        return AnimationHelper.asAnimation().withScale(ScaleConfig.CENTER).toShow()
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimationHelper.asAnimation().withScale(ScaleConfig.CENTER).toDismiss()
    }

    /**
     * Returns this so it can be chained before showing; the fields must be set before the adapter
     * receives the list, because binding reads them.
     */
    fun setFillData(sign: TaskSign): DialogSignPopup {
        signNum = sign.sign_num ?: 0
        isSign = sign.is_sign
        if (sign.is_sign == 1) {
            getContentView().findViewById<TextView>(R.id.tvDialogSign).text = "已签到"
            getContentView().findViewById<TextView>(R.id.tvDialogSign)
                .setBackgroundResource(R.mipmap.ic_23288)
            // With no days there is no entry to check for doubling, so the plain signed button
            // stays visible.
            if (sign.list.isNullOrEmpty()) {
                getContentView().findViewById<TextView>(R.id.tvDialogSign).visibility = View.VISIBLE
                getContentView().findViewById<TextView>(R.id.tvDialogDoubled).visibility =
                    View.GONE
            } else {
                // For example, sign_num 2 with list[2].double_switch 1 hides the main button and
                // shows the doubled one instead.
                if (sign.list.get(signNum).double_switch == 1) {
                    getContentView().findViewById<TextView>(R.id.tvDialogSign).visibility =
                        View.GONE
                    getContentView().findViewById<TextView>(R.id.tvDialogDoubled).visibility =
                        View.VISIBLE
                } else {
                    getContentView().findViewById<TextView>(R.id.tvDialogSign).visibility =
                        View.VISIBLE
                    getContentView().findViewById<TextView>(R.id.tvDialogDoubled).visibility =
                        View.GONE
                }
            }

        } else {
            // The unsigned state never offers doubling.
            getContentView().findViewById<TextView>(R.id.tvDialogSign).text = "签到"
            getContentView().findViewById<TextView>(R.id.tvDialogSign)
                .setBackgroundResource(R.mipmap.ic_20426)
            getContentView().findViewById<TextView>(R.id.tvDialogDoubled).visibility = View.GONE
        }

        // The same adapter instance is reattached each call, and setNewInstance replaces its rows
        // with the new list.
        getContentView().findViewById<RecyclerView>(R.id.rvDialogSignBody).apply {
            signAdapter.setNewInstance(sign.list)
            adapter = signAdapter
        }
        return this
    }

    private val signAdapter =
        object : BaseQuickAdapter<SignList, BaseViewHolder>(R.layout.item_goods_sign) {

            private val signDayImage = mutableListOf(
                R.mipmap.ic_sign_day_1,
                R.mipmap.ic_sign_day_2,
                R.mipmap.ic_sign_day_3,
                R.mipmap.ic_sign_day_4,
                R.mipmap.ic_sign_day_5,
                R.mipmap.ic_sign_day_6,
                R.mipmap.ic_sign_day_7
            )

            override fun convert(holder: BaseViewHolder, item: SignList) {
                holder.setText(R.id.tvSignTitle, item.title)
                // relative image paths get the server host prepended
                holder.getView<ImageView>(R.id.ivSignIcon).loadCropImage(
                    (if (item.image.orEmpty().take(5)
                            .contains("http") || item.image.orEmpty().take(5)
                            .contains("https")
                    ) "" else "http://media.example") + item.image
                )
                // The badge image is chosen by row position, so each row gets the picture for that
                // day.
                holder.getView<ImageView>(R.id.ivSignAngle)
                    .setImageResource(signDayImage[holder.layoutPosition])
                // Rows before signNum always show the badge, later rows hide it, and row signNum
                // shows it only when isSign is nonzero; for example, with signNum 3 and isSign 0,
                // rows 0 to 2 show it.
                if (signNum > holder.layoutPosition) {
                    holder.setGone(R.id.ivSignAngle, false)
                } else if (signNum == holder.layoutPosition) {
                    holder.setGone(R.id.ivSignAngle, isSign == 0)
                } else {
                    holder.setGone(R.id.ivSignAngle, true)
                }
            }
        }

}
