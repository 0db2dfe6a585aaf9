/*
 * Runs a step-by-step overlay guide built from six stacked layers, includeGuide1 to includeGuide6,
 * and shows one layer at a time. Each step's tap target switches visibility to the next layer, and
 * most targets then pass the tapped view to onClick so the screen behind can react. The sequence
 * is: bottom1 shows layer 2, bottom2 shows layer 3, bottom3 shows layer 4, the task target shows
 * layer 5, and bottom4 shows layer 6. The card target only forwards its tap. Nothing here
 * dismisses the popup, so closing it is up to its owner.
 */
package com.ixronia.hunt.popup

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.BarUtils
import com.ixronia.hunt.R

import razerdp.basepopup.BasePopupWindow

class DialogGuidePopup(
    context: Context,
    val onClick: (View) -> Unit
) : BasePopupWindow(context) {

    /**
     * Outside taps and the back key are both disabled, so the user can move on only through the
     * guide's own targets.
     */
    init {
        setOutSideDismiss(false)
        setBackPressEnable(false)
        setOverlayNavigationBar(false)
        setBackground(0)
    }

    init {
        setContentView(R.layout.popup_dialog_guide)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)

        // Pushes this hint block down by the status bar height so the bar does not cover it.
        BarUtils.addMarginTopEqualStatusBarHeight(contentView.findViewById<ConstraintLayout>(R.id.clDialogGuideHint6))

        // The layers are switched before onClick runs, so the caller already sees the next step's
        // layer.
        contentView.findViewById<LinearLayout>(R.id.llDialogGuideBottom1).setOnClickListener {
            setDialogGuideBottom1Click()
            onClick.invoke(it)
        }

        contentView.findViewById<LinearLayout>(R.id.llDialogGuideBottom2).setOnClickListener {
            setDialogGuideBottom2Click()
            onClick.invoke(it)
        }

        contentView.findViewById<LinearLayout>(R.id.llDialogGuideBottom3).setOnClickListener {
            // Unlike the other step targets, this one does not call onClick, so the caller is not
            // told about this step.
            setDialogGuideBottom3Click()
        }

        contentView.findViewById<View>(R.id.flDialogGuideTask).setOnClickListener {
            setDialogGuideTaskClick()
            onClick.invoke(it)
        }

        contentView.findViewById<LinearLayout>(R.id.llDialogGuideBottom4).setOnClickListener {
            setDialogGuideBottom4Click()
            onClick.invoke(it)
        }

        // Changes no layer; the tap is only passed on.
        contentView.findViewById<FrameLayout>(R.id.flDialogGuideCard).setOnClickListener {
            onClick.invoke(it)
        }
    }


    /**
     * 引导第一步，只显示第二个引导层
     */
    private fun setDialogGuideBottom1Click() {
        // All six layers are set each time, so the result does not depend on which layer was
        // showing before. INVISIBLE keeps each layer's space in the layout, unlike GONE.
        contentView.findViewById<View>(R.id.includeGuide1).setVisibility(View.INVISIBLE)
        contentView.findViewById<View>(R.id.includeGuide2).setVisibility(View.VISIBLE)
        contentView.findViewById<View>(R.id.includeGuide3).setVisibility(View.INVISIBLE)
        contentView.findViewById<View>(R.id.includeGuide4).setVisibility(View.INVISIBLE)
        contentView.findViewById<View>(R.id.includeGuide5).setVisibility(View.INVISIBLE)
        contentView.findViewById<View>(R.id.includeGuide6).setVisibility(View.INVISIBLE)
    }

    /**
     * 引导第二步，只显示第三个引导层
     */
    private fun setDialogGuideBottom2Click() {
        contentView.findViewById<View>(R.id.includeGuide1).visibility = View.INVISIBLE
        contentView.findViewById<View>(R.id.includeGuide2).visibility = View.INVISIBLE
        contentView.findViewById<View>(R.id.includeGuide3).visibility = View.VISIBLE
        contentView.findViewById<View>(R.id.includeGuide4).visibility = View.INVISIBLE
        contentView.findViewById<View>(R.id.includeGuide5).visibility = View.INVISIBLE
        contentView.findViewById<View>(R.id.includeGuide6).visibility = View.INVISIBLE
    }

    /**
     * 引导第三步，只显示第四个引导层
     */
    private fun setDialogGuideBottom3Click() {
        contentView.findViewById<View>(R.id.includeGuide1).setVisibility(View.INVISIBLE)
        contentView.findViewById<View>(R.id.includeGuide2).setVisibility(View.INVISIBLE)
        contentView.findViewById<View>(R.id.includeGuide3).setVisibility(View.INVISIBLE)
        contentView.findViewById<View>(R.id.includeGuide4).setVisibility(View.VISIBLE)
        contentView.findViewById<View>(R.id.includeGuide5).setVisibility(View.INVISIBLE)
        contentView.findViewById<View>(R.id.includeGuide6).setVisibility(View.INVISIBLE)
    }

    /**
     * 引导第四步，只显示第五个引导层
     */
    private fun setDialogGuideTaskClick() {
        // Reached from the flDialogGuideTask tap rather than from a bottom item.
        contentView.findViewById<View>(R.id.includeGuide1).setVisibility(View.INVISIBLE)
        contentView.findViewById<View>(R.id.includeGuide2).setVisibility(View.INVISIBLE)
        contentView.findViewById<View>(R.id.includeGuide3).setVisibility(View.INVISIBLE)
        contentView.findViewById<View>(R.id.includeGuide4).setVisibility(View.INVISIBLE)
        contentView.findViewById<View>(R.id.includeGuide5).setVisibility(View.VISIBLE)
        contentView.findViewById<View>(R.id.includeGuide6).setVisibility(View.INVISIBLE)
    }

    /**
     * 引导第五步，只显示第六个引导层
     */
    private fun setDialogGuideBottom4Click() {
        // Last layer in the sequence; no later handler here hides it.
        contentView.findViewById<View>(R.id.includeGuide1).setVisibility(View.INVISIBLE)
        contentView.findViewById<View>(R.id.includeGuide2).setVisibility(View.INVISIBLE)
        contentView.findViewById<View>(R.id.includeGuide3).setVisibility(View.INVISIBLE)
        contentView.findViewById<View>(R.id.includeGuide4).setVisibility(View.INVISIBLE)
        contentView.findViewById<View>(R.id.includeGuide5).setVisibility(View.INVISIBLE)
        contentView.findViewById<View>(R.id.includeGuide6).setVisibility(View.VISIBLE)
    }
}
