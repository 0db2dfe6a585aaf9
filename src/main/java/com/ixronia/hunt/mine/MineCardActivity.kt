/*
 * Shows the card screen: a back button, a record link that opens MineGiveActivity, and a body
 * filled by CardRevealFragment. The card list request starts from initData on a CardViewMode
 * scoped to this activity.
 */
package com.ixronia.hunt.mine

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.module.lemlin.base.BaseAbstractActivity
import com.module.lemlin.base.BaseApplication
import com.module.lemlin.mode.ViewModeActivity
import com.ixronia.hunt.R
import com.ixronia.hunt.mode.CardViewMode

class MineCardActivity : ViewModeActivity<CardViewMode>() {
    override fun viewModel(): CardViewMode {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(
            CardViewMode::class.java
        )
    }

    /**
     * Passes the same colour for both colour arguments and uses flMineCardBar as the bar view.
     */
    override fun stateBar(): BaseAbstractActivity.StatusBar {
        return BaseAbstractActivity.StatusBar(
            false, R.color.FF_020027, R.color.FF_020027,
            findViewById<FrameLayout>(R.id.flMineCardBar)
        )
    }

    override fun initView() {
        findViewById<ImageView>(R.id.ivMineCardBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvMineCardRecord).setOnClickListener {
            MineGiveActivity.open(this)
        }
        // replace puts in a fresh fragment each time initView runs. commit is asynchronous, so the
        // fragment attaches after this method returns.
        supportFragmentManager.beginTransaction().apply {
            replace(
                R.id.flMineCardBody,
                CardRevealFragment.newInstance()
            )
            commit()
        }
    }

    /**
     * This only starts the request, and this activity does not observe the result itself.
     */
    override fun initData() {
        viewModel.cardList()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_mine_card
    }

    companion object {
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, MineCardActivity::class.java))
        }
    }
}
