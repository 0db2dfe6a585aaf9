/*
 * Drives a search screen where a typed query or a tapped history tag shows a goods fragment in a
 * results container above the history list. History is a string set in shared preferences under
 * "searchRecord". It is read when the view is built, extended and rewritten on each search, and
 * removed by the delete icon. After each change the tag adapter's list is replaced. Back first
 * hides the results container and only closes the screen once it is hidden.
 */
package com.ixronia.hunt.main

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.module.lemlin.base.BaseAbstractActivity
import com.ixronia.hunt.R
import com.ixronia.hunt.goods.GoodsHomeFragment

class MainSearchActivity : BaseAbstractActivity() {
    companion object {
        fun open(activity: Activity) {
            val intent = Intent(activity, MainSearchActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Backs the history list; each change swaps its whole list with setNewInstance rather than
     * editing items.
     */
    private val tagAdapter = SearchTagAdapter(R.layout.item_search_record)

    override fun stateBar(): StatusBar {

        return StatusBar(false, bottomColor = R.color.FF_020027, view = findViewById<FrameLayout>(R.id.flSearchBar))
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_search
    }

    override fun initView() {

        findViewById<ImageView>(R.id.ivSearchBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<RecyclerView>(R.id.rvSearchRecordBody).apply {
            // Row direction with wrap lays tags out left to right and breaks onto new lines when a
            // row fills.
            val layoutManager = FlexboxLayoutManager(this@MainSearchActivity, FlexDirection.ROW, FlexWrap.WRAP)
            this.layoutManager = layoutManager
            // The empty default gives an empty list when no history has been saved yet.
            tagAdapter.setNewInstance(SPStaticUtils.getStringSet("searchRecord", LinkedHashSet()).toMutableList())
            adapter = tagAdapter
        }
        // A tapped tag is searched but not saved again, since it is already in history.
        tagAdapter.setOnItemChildClickListener { adapter, view, position ->
            tagAdapter.getItem(position).let { text ->
                findViewById<EditText>(R.id.edSearchContent).setText(Editable.Factory.getInstance().newEditable(text))
                findViewById<FrameLayout>(R.id.flSearchBody).visibility = View.VISIBLE
                FragmentUtils.replace(supportFragmentManager, GoodsHomeFragment.newInstance(text), R.id.flSearchBody)
            }

        }
        findViewById<ImageView>(R.id.ivSearchRecordDelete)


            .setOnClickListener {
                // Both the stored key and the shown list are cleared, so they stay in step.
                SPStaticUtils.remove("searchRecord")
                tagAdapter.setNewInstance(ArrayList())
            }
        findViewById<EditText>(R.id.edSearchContent).setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val text = findViewById<EditText>(R.id.edSearchContent).text.toString()
                // An empty query is consumed, so nothing is stored or searched and the keyboard
                // action does nothing further.
                if (text.isEmpty()) {
                    return@setOnEditorActionListener true
                }

                val searchRecord = SPStaticUtils.getStringSet("searchRecord", LinkedHashSet<String>()).toMutableList()
                searchRecord.add(text)
                // Converting to a set drops repeats: with history {a, b}, searching "a" gives [a,
                // b, a] and then {a, b}, so history is unchanged.
                val records = searchRecord.toSet()
                SPStaticUtils.put("searchRecord", records)
                tagAdapter.setNewInstance(records.toMutableList())
                findViewById<FrameLayout>(R.id.flSearchBody).visibility = View.VISIBLE
                // Replace swaps out any earlier results fragment, so the container holds one
                // search at a time.
                FragmentUtils.replace(supportFragmentManager, GoodsHomeFragment.newInstance(text), R.id.flSearchBody)
                return@setOnEditorActionListener true
            }

            // Other keyboard actions return false so they keep their default handling.
            return@setOnEditorActionListener false
        }

    }

    override fun onBackPressed() {
        val flSearchBody = findViewById<FrameLayout>(R.id.flSearchBody)
        if (flSearchBody.visibility == View.VISIBLE) {
            // INVISIBLE hides the results, but the fragment stays in the container until the next
            // search replaces it.
            flSearchBody.visibility = View.INVISIBLE
        } else {
            super.onBackPressed()
        }
    }
}
