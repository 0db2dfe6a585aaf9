/*
 * Edits the user's nickname. The current name arrives as an intent extra and prefills the field. A
 * non-blank trimmed entry goes to the view model's userProfile. The shared baseLiveData is then
 * watched to toast the outcome and to close the screen on success.
 */
package com.ixronia.hunt.mine

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.module.lemlin.base.BaseAbstractActivity
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.mode.ViewModeActivity
import com.module.lemlin.rxhttp.Status
import com.module.lemlin.rxhttp.getMsg
import com.ixronia.hunt.R
import com.ixronia.hunt.mode.UserViewMode

/**
 * 修改昵称: saves through userProfile and closes; MineInfoActivity reloads the profile on resume.
 */
class MineInfoUpdateActivity : ViewModeActivity<UserViewMode>() {

    companion object {
        /**
         * Key used both by open to write the extra and by initView to read it back.
         */
        private const val EXTRA_NAME_NICKNAME = "EXTRA_NAME_NICKNAME"

        /**
         * A null nickname is allowed; initView then starts with an empty field.
         */
        fun open(activity: Activity, nickname: String?) {
            val intent = Intent(activity, MineInfoUpdateActivity::class.java)
            intent.putExtra(EXTRA_NAME_NICKNAME, nickname)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_mine_info_update

    /**
     * Provider is owned by this activity, so the view model lives as long as the screen and
     * survives rotation.
     */
    override fun viewModel(): UserViewMode = ViewModelProvider(
        this,
        ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
    ).get(UserViewMode::class.java)

    override fun stateBar(): BaseAbstractActivity.StatusBar = BaseAbstractActivity.StatusBar(
        false, color = R.color.FF_020027, view = findViewById<FrameLayout>(R.id.flMineInfoUpdateBar)
    )

    override fun initView() {
        val etNickname = findViewById<EditText>(R.id.etMineInfoUpdateNickname)
        etNickname.setText(intent.getStringExtra(EXTRA_NAME_NICKNAME) ?: "")
        // Puts the cursor after the prefilled text, so typing appends to the name.
        etNickname.setSelection(etNickname.text.length)
        findViewById<ImageView>(R.id.ivMineInfoUpdateBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvMineInfoUpdateSave).setOnClickListener {
            // Trimmed before the check, so a name of only spaces counts as empty, is refused with
            // a toast and sends no request.
            val nickname = etNickname.text.toString().trim()
            if (nickname.isEmpty()) {
                toast("请输入昵称")
                return@setOnClickListener
            }
            viewModel.userProfile(nickname)
        }
    }

    override fun initViewMode() {
        // Only FAILURE shows a toast and only SUCCESS closes; any other status is ignored. A
        // failure without a message shows the fallback text instead.
        viewModel.baseLiveData.observe(this, { response ->
            if (response.status == Status.FAILURE) toast(response.throwable?.getMsg() ?: "未知错误")
            if (response.status != Status.SUCCESS) return@observe
            toast("修改成功")
            finish()
        })
    }
}
