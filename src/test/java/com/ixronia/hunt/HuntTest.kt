/*
 * Drives the hunt tab's two tiers of chest opening through MainActivity, checking the open
 * animation and its timing, the reward popup and the remaining count reloaded afterwards. tier()
 * launches the main screen, selects the hunt tab and a tier, and waits for the expected count.
 * open() performs one full open and dismisses the reward, leaving the fragment ready for the next
 * step. The tests then cover winning a chance by video, refusal at zero and each tier's rules
 * page.
 */
package com.ixronia.hunt

import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPStaticUtils
import com.google.android.material.tabs.TabLayout
import com.ixronia.hunt.hunt.HuntGradeFragment
import com.ixronia.hunt.main.MainActivity
import com.ixronia.hunt.main.MainHuntFragment
import com.ixronia.hunt.mine.MineConfigActivity
import com.ixronia.hunt.popup.DialogFlopPopup
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HuntTest : AppTest() {

    /**
     * Kept from tier() so that rules() and the tab checks can read the main activity.
     */
    private lateinit var main: MainActivity

    /** The hunt tab on tier [i] (0 ordinary, 1 luxury), showing its remaining count [num]. */
    private fun tier(i: Int, num: Int): HuntGradeFragment {
        SPStaticUtils.put("KEY_NAME_GUIDE", true)
        main = launch()
        main.findViewById<TabLayout>(R.id.tab_view_main).getTabAt(1)!!.select()
        val hunt = main.supportFragmentManager.fragments.filterIsInstance<MainHuntFragment>().single()
        val labels = hunt.requireView().findViewById<TabLayout>(R.id.tlMainHuntLabel)
        assertEquals(listOf("普通寻宝", "豪华寻宝"), (0..1).map { labels.getTabAt(it)!!.text.toString() })
        labels.getTabAt(i)!!.select()
        idle()
        // The pager keeps both tier fragments, so the resumed one is the one on screen.
        val f = hunt.childFragmentManager.fragments.filterIsInstance<HuntGradeFragment>().single { it.isResumed }
        // Waiting for the count text confirms the tier's data loaded before any click.
        waitFor { text(f, R.id.tvHuntGradeRemainNum) == "剩余次数：$num" }
        return f
    }

    private fun text(f: HuntGradeFragment, id: Int) = f.requireView().findViewById<TextView>(id).text.toString()

    private fun view(f: HuntGradeFragment, id: Int) = f.requireView().findViewById<View>(id)

    /** Opens the box: animation at once, the chest after its delay, reward popup, count reloaded to [left]. */
    private fun open(f: HuntGradeFragment, left: Int): DialogFlopPopup {
        val t0 = System.currentTimeMillis()
        click(f.requireView(), R.id.tvHuntGradeOpenBox)
        // Right after the click the animated box shows, the opened chest stays hidden and the
        // button is disabled, which blocks a second open.
        assertEquals(View.VISIBLE, view(f, R.id.ivHuntGradeBox).visibility)
        assertEquals(View.INVISIBLE, view(f, R.id.ivHuntGradeBox2).visibility)
        assertFalse(view(f, R.id.tvHuntGradeOpenBox).isEnabled)
        val flop: DialogFlopPopup = prop(f, "flopPopup")
        waitFor { flop.isShowing && text(f, R.id.tvHuntGradeRemainNum) == "剩余次数：$left" }
        // The reward must not appear sooner than 4000 ms after the click.
        assertTrue(System.currentTimeMillis() - t0 >= 4000)
        assertTrue(view(f, R.id.tvHuntGradeOpenBox).isEnabled)
        assertTrue(flop.contentView.findViewById<TextView>(R.id.tvDialogFlopText).text.isNotBlank())
        flop.dismiss()
        waitFor { !flop.isShowing }
        // Dismissing the reward reveals the opened chest.
        assertEquals(View.VISIBLE, view(f, R.id.ivHuntGradeBox2).visibility)
        return flop
    }

    private fun rules(f: HuntGradeFragment): String? {
        click(f.requireView(), R.id.ivHuntGradeHelp)
        // The help icon opens MineConfigActivity, and its EXTRA_KEY_NAME names the rules page.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(MineConfigActivity::class.java.name, next.component!!.className)
        return next.getStringExtra("EXTRA_KEY_NAME")
    }

    /** Job 13: ordinary tier: open a box, win a chance by a reward video (reported once, even to a new view), rules page. */
    @Test
    fun ordinaryBoxOpensAndVideoAddsChance() {
        val f = tier(0, 3)
        val flop = open(f, 2)
        // The video reward shows in the same flop popup and raises the count from 2 back to 3.
        click(f.requireView(), R.id.tvHuntGradeGetNum)
        waitFor { flop.isShowing && text(f, R.id.tvHuntGradeRemainNum) == "剩余次数：3" }
        assertEquals("普通寻宝次数x1", flop.contentView.findViewById<TextView>(R.id.tvDialogFlopText).text.toString())
        flop.dismiss(); idle()
        // Detaching and attaching rebuilds the view; after four seconds there must be no repeated
        // report toast and no extra chance.
        f.requireFragmentManager().beginTransaction().detach(f).commitNow()
        f.requireFragmentManager().beginTransaction().attach(f).commitNow()
        idle(4000)
        assertTrue(toast() != "奖励已领取")
        assertEquals("剩余次数：3", text(f, R.id.tvHuntGradeRemainNum))
        assertEquals("ordinary_video_rule", rules(f))
    }

    /** Hunt rules: a zero count refuses to open; luxury chances come from the task tab; its own rules page. */
    @Test
    fun luxuryRefusesAtZeroAndSendsToTasks() {
        val f = tier(1, 1)
        open(f, 0)
        // With 0 left the click only toasts: the opened chest stays and the button stays enabled,
        // so no animation began.
        click(f.requireView(), R.id.tvHuntGradeOpenBox)
        assertEquals("开宝箱次数不够！", toast())
        assertEquals(View.VISIBLE, view(f, R.id.ivHuntGradeBox2).visibility)
        assertTrue(view(f, R.id.tvHuntGradeOpenBox).isEnabled)
        // Luxury chances are not won here; the button sends the user to main tab 2, the tasks.
        click(f.requireView(), R.id.tvHuntGradeGetNum)
        waitFor { main.findViewById<TabLayout>(R.id.tab_view_main).selectedTabPosition == 2 }
        assertEquals("luxury_video_rule", rules(f))
    }
}
