/*
 * Tests the daily task list and the flop, grid, invite and wheel screens under Robolectric against
 * BackendServer. The task-tab tests start with taskTab, which opens MainActivity on the task tab
 * and fills the main and task fields that tap and the popup reads need. tap then finds a task's
 * row by task_type, scrolls it into view and clicks a button in it. Rewards are read from the flop
 * popup. Countdown cases are driven by setting view-model live data directly, and one test checks
 * the grid layout on a bare adapter.
 */
package com.ixronia.hunt

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPStaticUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.ixronia.hunt.entity.LuckyFlop
import com.ixronia.hunt.entity.LuckyNum
import com.ixronia.hunt.entity.LuckyNumResponse
import com.ixronia.hunt.entity.TaskDay
import com.ixronia.hunt.main.MainActivity
import com.ixronia.hunt.main.MainTaskFragment
import com.ixronia.hunt.mine.MineBuddyActivity
import com.ixronia.hunt.popup.DialogFlopPopup
import com.ixronia.hunt.popup.DialogSharePopup
import com.ixronia.hunt.task.GridAdapter
import com.ixronia.hunt.task.GridPrizePoolFragment
import com.ixronia.hunt.task.GridSpanSizeLookup
import com.ixronia.hunt.task.TaskFlopActivity
import com.ixronia.hunt.task.TaskGridActivity
import com.ixronia.hunt.task.TaskInviteActivity
import com.ixronia.hunt.task.TaskLuckyActivity
import com.module.lemlin.rxhttp.HttpServiceResponse
import com.module.lemlin.rxhttp.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import io.reactivex.rxjava3.disposables.Disposable
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class TaskTest : AppTest() {

    /**
     * Set only by taskTab; tests that use tap or the task-tab popups must call taskTab first.
     */
    private lateinit var main: MainActivity
    private lateinit var task: MainTaskFragment

    /** MainActivity past the guide, on the task tab, with the day's tasks listed. */
    private fun taskTab(): BaseQuickAdapter<TaskDay, *> {
        // Set before launch so MainActivity opens without the guide.
        SPStaticUtils.put("KEY_NAME_GUIDE", true)
        main = launch()
        // Index 2 is the task tab.
        main.findViewById<TabLayout>(R.id.tab_view_main).getTabAt(2)!!.select()
        task = main.supportFragmentManager.fragments.filterIsInstance<MainTaskFragment>().single()
        val a: BaseQuickAdapter<TaskDay, *> = prop(task, "taskAdapter")
        // All eight daily tasks must be listed before any row is tapped.
        waitFor { a.data.size == 8 }
        idle()
        return a
    }

    /** Taps view [id] in the row of the task of [type]. */
    private fun tap(a: BaseQuickAdapter<TaskDay, *>, type: Int, id: Int = R.id.tvTaskDayCompleteWith) {
        val rv = task.requireView().findViewById<RecyclerView>(R.id.rvMainTaskBody)
        // Rows are found by task_type, not by position, so the tests do not depend on the server's
        // task order.
        val pos = a.data.indexOfFirst { it.task_type == type }
        // Scrolling and a short idle make the row laid out, since the RecyclerView has holders
        // only for laid-out rows.
        rv.scrollToPosition(pos)
        idle(100)
        click(rv.findViewHolderForAdapterPosition(pos)!!.itemView, id)
    }

    /**
     * first throws when no task of that type is listed.
     */
    private fun status(a: BaseQuickAdapter<TaskDay, *>, type: Int) = a.data.first { it.task_type == type }.status
    private fun text(p: DialogFlopPopup) = p.contentView.findViewById<TextView>(R.id.tvDialogFlopText).text.toString()
    private fun qqInstalled() = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
    /**
     * Waits until the activity has started something and returns that intent, taking it off the
     * queue.
     */
    private fun started(a: android.app.Activity): Intent { var i: Intent? = null; waitFor { i = shadowOf(a).nextStartedActivity; i != null }; return i!! }

    /** Job 14: each task's button acts by task_type; a finished task is claimed with a reward popup. */
    @Test
    fun dailyTasksActByTypeAndClaim() {
        val a = taskTab()
        // Empty image paths on the first task check that its row still binds; idle lets the rebind
        // run.
        a.setData(0, a.data[0].copy(image = "", reward_content = a.data[0].reward_content.copy(image = ""))); idle() // short image paths bind
        val tabs = main.findViewById<TabLayout>(R.id.tab_view_main)
        // Task type 3 switches the main screen to tab 1 and type 8 to tab 0; the task tab is
        // selected again before the next taps.
        tap(a, 3); idle()
        assertEquals(1, tabs.selectedTabPosition)
        tap(a, 8); idle()
        assertEquals(0, tabs.selectedTabPosition)
        tabs.getTabAt(2)!!.select(); idle()
        // Each of these three types starts its own screen.
        for ((type, cls) in listOf(4 to TaskFlopActivity::class, 6 to TaskGridActivity::class, 7 to TaskInviteActivity::class)) {
            tap(a, type)
            assertEquals(cls.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        // Type 2 opens the share popup and type 5 the sign popup; both are closed before the claim
        // steps.
        tap(a, 2)
        assertTrue(prop<DialogSharePopup>(task, "sharePopup").isShowing)
        prop<DialogSharePopup>(task, "sharePopup").dismiss()
        tap(a, 5)
        waitFor { task.viewModel.signPopup.isShowing }
        task.viewModel.signPopup.dismiss()
        val flop: DialogFlopPopup = prop(task, "flopPopup")
        // Each of the three taps on type 1 raises completion_times by one and shows a reward
        // popup; dismiss(false) closes it for the next tap.
        for (i in 1..3) {
            tap(a, 1)
            waitFor { flop.isShowing && a.data[0].completion_times == i }
            flop.dismiss(false)
        }
        // After three completions the task's status is 2.
        assertEquals(2, status(a, 1))
        // Claiming uses the other button, which moves the status to 3 and shows the reward.
        tap(a, 1, R.id.tvTaskDayCompleteWait)
        waitFor { flop.isShowing && status(a, 1) == 3 }
        assertEquals("豪华寻宝次数x1", text(flop))
    }

    /** Job 15: the share task sends the downloaded share image to QQ and reports the share. */
    @Test
    fun shareTaskSendsImageToQQ() {
        // QQ is installed before the share so its intent can start.
        qqInstalled()
        val a = taskTab()
        tap(a, 2)
        click(prop<DialogSharePopup>(task, "sharePopup").contentView, R.id.tvDialogShareQQ)
        val qq = started(main)
        assertEquals("com.tencent.mobileqq", qq.`package`)
        // The intent carries the local image path, and that file must exist with content.
        val path = qq.getStringExtra("imageLocalUrl")!!
        assertTrue(path.endsWith("task_share.png") && File(path).length() > 0)
        // Reporting the share moves the task to status 2.
        waitFor { status(a, 2) == 2 }
    }

    /** Job 16: signing plays a video and sends its log id; the reward is doubled through a second video. */
    @Test
    fun signThroughVideoThenDouble() {
        val a = taskTab()
        tap(a, 5)
        // The sign popup is held by the task fragment's view model.
        val sign = task.viewModel.signPopup
        waitFor { sign.isShowing }
        click(sign.contentView, R.id.tvDialogSign)
        val flop: DialogFlopPopup = prop(task, "flopPopup")
        val double = flop.contentView.findViewById<View>(R.id.tvDialogFlopDouble)
        // Signing closes the sign popup and opens the reward popup.
        waitFor { flop.isShowing && !sign.isShowing }
        assertEquals("幸运值x5", text(flop))
        // The double button is offered with a sign reward.
        assertTrue(double.isShown)
        double.performClick()
        // the popup closes for the video and is filled with the doubled reward (shown once it has closed);
        // for a second the clock stands, so a video that ended at once would find the popup still closing
        repeat(100) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // After the doubling video, the double button is gone and the popup shows again with its
        // reward text.
        waitFor { flop.isShowing && double.visibility == View.GONE && text(flop) == "幸运值x5" }
        tap(a, 5)
        waitFor { sign.isShowing }
        val signed = sign.contentView.findViewById<TextView>(R.id.tvDialogSign)
        // Opened again, the sign popup shows the signed text, and the doubled marker stays hidden.
        assertEquals("已签到" to View.VISIBLE, signed.text.toString() to signed.visibility)
        assertFalse(sign.contentView.findViewById<View>(R.id.tvDialogDoubled).isShown)
    }

    /** Job 17: one card is picked and flopped, all are revealed; again resets; chances by video; rules. */
    @Test
    fun flopRevealsPickedCard() {
        val f = launch<TaskFlopActivity>()
        val root = f.window.decorView
        val num = f.findViewById<TextView>(R.id.tvTaskFlopNum)
        val rv = f.findViewById<RecyclerView>(R.id.rvTaskFlopBody)
        val cards: BaseQuickAdapter<LuckyFlop, *> = prop(f, "flopAdapter")
        val pop: DialogFlopPopup = prop(f, "flopPopup")
        // One chance must be shown before flopping.
        waitFor { num.text == "还有 1 次翻牌机会" }
        click(root, R.id.tvTaskFlopAway)
        // Flopping with no card selected is refused with a toast.
        waitFor { toast() == "请选择卡片" }
        // Selects the card at adapter position 4.
        rv.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        click(root, R.id.tvTaskFlopAway)
        waitFor { pop.isShowing && num.text == "还有 0 次翻牌机会" }
        // All six cards are revealed with non-zero ids; the picked card is flagged and its title
        // is shown.
        assertTrue(cards.data.size == 6 && cards.data.all { it.id != 0 })
        assertEquals(1, cards.data[4].is_select)
        assertEquals(cards.data[4].title, text(pop))
        pop.dismiss(false)
        // Again resets every card to id 0 and shows the flop button.
        click(root, R.id.tvTaskFlopAgain); idle()
        assertTrue(cards.data.all { it.id == 0 } && f.findViewById<View>(R.id.tvTaskFlopAway).isShown)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        click(root, R.id.tvTaskFlopAway)
        // With no chance left, the flop is refused.
        waitFor { toast() == "翻牌次数不够！" }
        // The video grants one chance and shows the reward popup.
        click(root, R.id.tvTaskFlopGetNum)
        waitFor { pop.isShowing && num.text == "还有 1 次翻牌机会" }
        // An empty image path on the first card checks that its item still binds.
        cards.setData(0, cards.data[0].copy(image = "")); idle() // a short image path binds
        click(root, R.id.tvTaskFlopRule)
        // The rule button opens the config page named lucky_video_rule.
        assertEquals("lucky_video_rule", started(f).getStringExtra("EXTRA_KEY_NAME"))
    }

    /** Job 18: prizes in server order round the grid, a spin moves the highlight to the prize, stamina and its countdown. */
    @Test
    fun gridSpinsToPrize() {
        val g = launch<TaskGridActivity>()
        val root = g.window.decorView
        val power = g.findViewById<TextView>(R.id.tvTaskGridPhysicalStrength)
        val down = g.findViewById<TextView>(R.id.tvTaskGridDownTime)
        val grid = g.gridAdapter
        // Eighteen prizes and full stamina must be shown first.
        waitFor { grid.data.size == 18 && power.text == "体力100/100" }
        val list = g.viewModel.luckyGridListLiveData.value!!.httpData!!.data.list
        // reversePosition maps server index k to its adapter slot, so reading every slot back must
        // give the server list in its order.
        assertEquals(list, (0 until 18).map { grid.getItem(grid.reversePosition(it)) })
        // The countdown stays at zero while stamina is full.
        assertEquals("00:00:00", down.text.toString())
        val lucky = g.findViewById<TextView>(R.id.tvTaskGridLucky)
        lucky.performClick()
        // The spin button is disabled at once and is enabled again when the prize popup shows.
        assertFalse(lucky.isEnabled)
        waitFor { g.flopPopup.isShowing }
        val won = g.viewModel.luckyGridLiveData.value!!.httpData!!.data
        // The highlight stops on the slot of the won prize's point.
        assertEquals(grid.reversePosition(won.point), grid.selectedPosition)
        assertEquals(won.title, text(g.flopPopup))
        assertTrue(lucky.isEnabled)
        // The spin uses stamina, so the value drops and the countdown starts.
        waitFor { power.text != "体力100/100" && down.text != "00:00:00" }
        g.flopPopup.dismiss(false)
        // Adding stamina gives a reward of 20.
        click(root, R.id.tvTaskGridPhysicalStrengthAdd)
        waitFor { g.flopPopup.isShowing && text(g.flopPopup) == "体力x20" }
        val tabs = g.findViewById<TabLayout>(R.id.tlTaskRankingLabel)
        assertEquals(listOf("今日奖池", "今日排行"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        val pool = g.supportFragmentManager.fragments.filterIsInstance<GridPrizePoolFragment>().single()
        // The prize pool fragment's image request must succeed before the tabs are switched.
        waitFor { pool.viewModel.otherImageLiveData.value?.status == Status.SUCCESS }
        tabs.getTabAt(1)!!.select()
        // The ranking tab shows the empty message when there is no ranking.
        waitFor { g.findViewById<TextView>(R.id.tvEmptyMessage)?.text == "暂无数据~" }
        click(root, R.id.tvTaskGridRule)
        assertEquals("turntable_video_rule", started(g).getStringExtra("EXTRA_KEY_NAME"))
    }

    /** Job 19: the invite image goes to WeChat (not installed here: nothing opens) or QQ; friends list. */
    @Test
    fun inviteSharesImageAndOpensFriends() {
        qqInstalled()
        val i = launch<TaskInviteActivity>()
        val root = i.window.decorView
        val share: DialogSharePopup = prop(i, "sharePopup")
        click(root, R.id.tvTaskInviteStart)
        assertTrue(share.isShowing)
        click(share.contentView, R.id.tvDialogShareQQ)
        val qq = started(i)
        assertEquals("com.tencent.mobileqq", qq.`package`)
        // The QQ intent carries the invite image saved as share.png.
        assertTrue(qq.getStringExtra("imageLocalUrl")!!.endsWith("share.png"))
        click(root, R.id.tvTaskInviteStart)
        click(share.contentView, R.id.tvDialogShareWX)
        // With no WeChat package installed, a second and a half passes without any start.
        idle(1500)
        assertNull(shadowOf(i).nextStartedActivity)
        click(root, R.id.tvTaskInviteBuddy)
        assertEquals(MineBuddyActivity::class.java.name, started(i).component!!.className)
    }

    /** Job 20: eight prize slots round the wheel; start spins the pointer, tapping it stops. */
    @Test
    fun luckyWheelSpinsAndStops() {
        val l = launch<TaskLuckyActivity>()
        val body = l.findViewById<FrameLayout>(R.id.flTaskLuckyBody)
        val pointer = l.findViewById<View>(R.id.flTaskLuckyPointer)
        // Children 1 to 8 of the wheel body are rotated in 45-degree steps, from 45 for child 1 to
        // 360 for child 8; child 0 is not checked.
        assertEquals((1..8).map { it * 45f }, (1..8).map { body.getChildAt(it).rotation })
        click(l.window.decorView, R.id.tvTaskLuckyStart)
        // Start attaches a rotation animation to the pointer, and tapping the pointer clears it.
        assertTrue(pointer.animation != null)
        pointer.performClick()
        assertNull(pointer.animation)
    }

    /** Rule: server index k sits on the k-th cell clockwise round the 5x6 border, from the top-left. */
    @Test
    fun gridRingRunsClockwise() {
        // The adapter and the span lookup are built without any screen, so only their position
        // arithmetic is tested.
        val a = GridAdapter(R.layout.item_task_grid)
        val spans = GridSpanSizeLookup()
        val cells = (0 until 18).map { k ->
            val slot = a.reversePosition(k)
            // currentPosition must undo reversePosition for every index.
            assertEquals(k, a.currentPosition(slot))
            // Each slot's row and column, with 5 spans per row.
            spans.getSpanGroupIndex(slot, 5) to spans.getSpanIndex(slot, 5)
        }
        // The expected ring is the top row 0 over columns 0 to 4, then the right column over rows
        // 1 to 4, then the bottom row 5 from column 4 back to 0, then the left column from row 4
        // back to 1. That is 18 cells, so for example k=5 is row 1 column 4 and k=9 is row 5
        // column 4.
        val ring = (0..4).map { 0 to it } + (1..4).map { it to 4 } + (4 downTo 0).map { 5 to it } + (4 downTo 1).map { it to 0 }
        assertEquals(ring, cells)
    }

    /** Rule: the stamina countdown reads hh:mm:ss, stays at zero when full, reloads stamina when it ends, and stops with its screen when that is recreated. */
    @Test
    fun gridCountdownText() {
        // Built through a controller so the screen can be recreated at the end.
        val screen = Robolectric.buildActivity(TaskGridActivity::class.java).setup()
        val g = screen.get()
        val power = g.findViewById<TextView>(R.id.tvTaskGridPhysicalStrength)
        val down = g.findViewById<TextView>(R.id.tvTaskGridDownTime)
        waitFor { power.text == "体力100/100" }
        // Replaces the stamina response in the view model, which restarts the countdown with the
        // given stamina and seconds.
        fun show(num: Int, seconds: Long) {
            g.viewModel.luckyNumLiveData.value = HttpServiceResponse<LuckyNumResponse>().apply {
                status = Status.SUCCESS
                httpData = LuckyNumResponse(LuckyNum(num, seconds, 100, 5, 10))
            }
        }
        // The text reached is one second under the given value. For example, 3726 s shows 01:02:05
        // because 3725 = 3600 + 2*60 + 5, and 60 s shows 00:00:59; 36001 s checks two-digit hours.
        for ((seconds, shown) in listOf(3726L to "01:02:05", 3601L to "01:00:00", 60L to "00:00:59", 36001L to "10:00:00")) {
            show(50, seconds)
            waitFor { down.text == shown }
        }
        // At full stamina the countdown stays at zero, even with seconds left.
        show(100, 300)
        idle(1500)
        assertEquals("00:00:00", down.text.toString())
        // A one-second countdown ends, and its end reloads stamina from the server, which reports
        // 100/100.
        show(50, 1)
        waitFor { power.text == "体力100/100" }
        show(50, 60)
        // Recreating the screen must dispose the old instance's countdown.
        screen.recreate()
        assertTrue(prop<Disposable>(g, "mCountDownDisposable").isDisposed)
    }
}
