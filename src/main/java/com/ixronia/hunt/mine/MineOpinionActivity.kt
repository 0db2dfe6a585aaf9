/*
 * Collects user feedback: a type chosen in a popup and the typed text are checked, then sent
 * through the view model's otherAddFeedback. The shared baseLiveData then drives a loading dialog,
 * an error toast or a success popup. mOpinionType is the state shared between the type popup,
 * which writes it, and the submit click, which reads it.
 */
package com.ixronia.hunt.mine

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.module.lemlin.LoadingDialog
import com.module.lemlin.base.BaseAbstractActivity
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.mode.ViewModeActivity
import com.module.lemlin.rxhttp.HttpServiceData
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getMsg
import com.ixronia.hunt.R
import com.ixronia.hunt.mode.OtherViewMode
import com.ixronia.hunt.popup.DialogFeedPopup
import com.ixronia.hunt.popup.DialogHintPopup

/**
 * 意见反馈
 */
class MineOpinionActivity : ViewModeActivity<OtherViewMode>() {

    companion object {
        /**
         * No extras are passed, so every visit starts with the type unset.
         */
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, MineOpinionActivity::class.java))
        }
    }

    //意见类型 0:未设置 1:bug反馈 其他:产品建议
    private var mOpinionType: Int = 0

    override fun viewModel(): OtherViewMode {
        // The view model is scoped to this activity and built with the application-wide
        // AndroidViewModel factory.
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)).get(OtherViewMode::class.java)
    }

    override fun stateBar(): BaseAbstractActivity.StatusBar = BaseAbstractActivity.StatusBar(false, color = R.color.FF_020027, view = findViewById<FrameLayout>(R.id.flMineOpinionBar))

    override fun initView() {

        findViewById<ImageView>(R.id.ivMineOpinionBack).setOnClickListener { finish() }

        findViewById<TextView>(R.id.tvOpinionType).setOnClickListener { feedPopup.showPopupWindow() }

        findViewById<TextView>(R.id.tvOpinionConfirm).setOnClickListener {

            // The type is checked before the content, so when both are missing only the type
            // prompt shows.
            if (mOpinionType == 0) {
                toast("请选择建议类型")
                return@setOnClickListener
            }

            val text = findViewById<EditText>(R.id.etOpinionContent).text.toString()
            // Only a zero-length string is rejected, so text made only of spaces is still sent.
            if (text.isEmpty()) {
                toast("请输入反馈内容")
                return@setOnClickListener
            }

            // Nothing is read back here; the outcome arrives through baseLiveData, observed in
            // initViewMode.
            viewModel.otherAddFeedback(text, mOpinionType)

        }

    }

    override fun initViewMode() {
        viewModel.baseLiveData.observe(this, Observer<HttpServiceResponse<HttpServiceData>> { response ->
            if (response.status == Status.START) {
                LoadingDialog.show(this, R.layout.dialog_load_style_1)
            } else if (response.status == Status.FAILURE) {
                LoadingDialog.dismiss()
                toast(response.throwable?.getMsg() ?: "未知错误")
            }
            if (response.status != Status.SUCCESS) return@Observer
            LoadingDialog.dismiss()
            // Outside taps and back presses are disabled, so the popup stays until a button is
            // used, and its confirm button finishes the activity.
            hintPopup.setGoneTextCancel(true).setText("意见反馈", "提交成功", "确认", "取消").setOutSideDismiss(false).setBackPressEnable(false).showPopupWindow()
        })
    }

    override fun getLayoutResId(): Int = R.layout.activity_mine_opinion

    /**
     * 反馈类型弹窗
     */
    private val feedPopup: DialogFeedPopup by lazy {
        // A feedType of 1 is labelled as a bug report and any other value as product advice, which
        // matches how mOpinionType is read.
        DialogFeedPopup(this, onConfirm = { _, feedType ->
            mOpinionType = feedType
            val textView = findViewById<TextView>(R.id.tvOpinionType)
            textView.text = if (feedType == 1) "BUG反馈" else "产品建议"
        })
    }


    /**
     * 提示弹窗
     */
    private val hintPopup: DialogHintPopup by lazy {
        DialogHintPopup(
            context = this,
            onConfirm = { _, _ ->
                hintPopup.dismiss()
                finish()
            },
            onCancel = { _, _ ->
                hintPopup.dismiss()
            },
        )
    }

}
